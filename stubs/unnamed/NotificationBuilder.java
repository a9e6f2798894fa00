// Stand-in for the push library (OneSignal), under the name the app uses: it only keeps the handler
// the app registers for opened push notifications. No push ever arrives by itself; notificationOpened
// hands one opened push to that handler, as the library does when the user taps a push.
package unnamed;

public class NotificationBuilder {
    public interface OpenedHandler {
        void onNotificationOpened(NotificationOpenResult result);
    }

    private static OpenedHandler openedHandler;

    public static void setNotificationOpenedHandler(OpenedHandler handler) {
        openedHandler = handler;
    }

    public static void notificationOpened(NotificationOpenResult result) {
        if (openedHandler != null) openedHandler.onNotificationOpened(result);
    }
}
