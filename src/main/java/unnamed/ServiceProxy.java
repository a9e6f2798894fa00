/*
 * Wraps a bound Custom Tabs service object for warmup and session creation, turning a
 * RemoteException into false or null. newSession builds a binder callback stub that reposts every
 * incoming event to the main thread before calling the client's callback, registers the stub with
 * the service and returns a session wrapper. bindCustomTabsService starts the binding that
 * supplies the service, using the standard Custom Tabs action.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

/**
 * Provides access to a Custom Tabs service through a {@link BillingService}.
 */
public class ServiceProxy {
    private final ComponentName componentName;
    private final BillingService service;

    /**
     * Package-private, so instances are created by code in this package.
     */
    ServiceProxy(BillingService service, ComponentName componentName) {
        this.service = service;
        this.componentName = componentName;
    }

    public boolean warmup(long flags) {
        try {
            // A failing remote call reports false instead of throwing.
            return service.warmup(flags);
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Creates a new session. The client can set a {@link TabsCallback} to receive updates
     * for this particular session; the updates are posted to the main thread.
     *
     * @param callback The callback to be used with the current session.
     * @return The session wrapper to use for this connection, or null on failure.
     */
    public CustomTabsSessionWrapper newSession(final TabsCallback callback) {
        CustomTabsCallback.Stub wrapper = new CustomTabsCallback.Stub() {
            // Bound to the main looper, so callbacks run on the UI thread whichever thread created
            // the stub.
            private Handler handler = new Handler(Looper.getMainLooper());
            @Override
            public void onNavigationEvent(final int navigationEvent, final Bundle extras) {
                // Binder calls arrive on binder threads; with no client callback each event is
                // dropped, though the session is still created.
                if (callback == null) {
                    return;
                }
                // The parameters are final so the Runnable can capture them for the later
                // main-thread call.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNavigationEvent(navigationEvent, extras);
                    }
                });
            }

            @Override
            public void onExtraCallback(final String callbackName, final Bundle args)
                    throws RemoteException {
                if (callback == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onExtraCallback(callbackName, args);
                    }
                });
            }

            @Override
            public void onMessageChannelReady(final Bundle extras)
                    throws RemoteException {
                if (callback == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMessageChannelReady(extras);
                    }
                });
            }

            @Override
            public void onPostMessage(final String data, final Bundle extras)
                    throws RemoteException {
                if (callback == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPostMessage(data, extras);
                    }
                });
            }

            @Override
            public void onRelationshipValidationResult(final int relation,
                                                       final Uri requestedOrigin, final boolean result, final Bundle extras)
                    throws RemoteException {
                if (callback == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRelationshipValidationResult(relation, requestedOrigin,
                                result, extras);
                    }
                });
            }
        };
        boolean success;
        try {
            // A false return and a RemoteException are treated alike and lead to null.
            success = service.newSession(wrapper);
        } catch (RemoteException e) {
            success = false;
        }
        if (!success) return null;
        // The wrapper receives the service, the same stub registered above and the component name.
        return new CustomTabsSessionWrapper(service, wrapper, componentName);
    }

    public static boolean bindCustomTabsService(Context context, String packageName, ServiceBindingCallback callback) {
        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
        // A null or empty package name leaves the intent without a target package.
        if (!TextUtils.isEmpty(packageName)) intent.setPackage(packageName);
        // BIND_AUTO_CREATE starts the service if needed, and BIND_WAIVE_PRIORITY keeps the binding
        // from raising the service's process priority; the result tells whether binding was
        // started.
        return context.bindService(intent, callback, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
    }
}
