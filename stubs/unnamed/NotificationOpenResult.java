// Stand-in for the push library's (OneSignal's) opened-push result, under the name the app uses:
// the opened message's payload with its launch URL and its additional data.
package unnamed;

import org.json.JSONObject;

public class NotificationOpenResult {
    public final Message message;

    public NotificationOpenResult(String url, JSONObject data) {
        message = new Message(new Payload(url, data));
    }

    public static class Message {
        public final Payload payload;

        Message(Payload payload) { this.payload = payload; }
    }

    public static class Payload {
        public final String url;
        public final JSONObject data;

        Payload(String url, JSONObject data) {
            this.url = url;
            this.data = data;
        }
    }
}
