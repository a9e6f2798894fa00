/*
 * Checks whether a host answers on a TCP port and reports the result to listeners. The static
 * methods forward to one shared ReachabilityTester, which holds listeners as weak references and
 * is itself the listener of each ReachabilityTestTask it starts. On the BackgroundTask pool, the
 * task gets a context from the tester, checks for an active connection, resolves the host from the
 * URL that MediaCheckHelper.serverUrl returns, and tries a socket connect. The result returns on
 * the handler's thread, where the tester notifies every listener and then empties the list.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ReachabilityChecker {

    private static final ReachabilityTester delegate = new ReachabilityTester();

    public static void startTest(ReachabilityListener listener, String host) {
        delegate.startTest(listener, host);
    }

    public static void addListener(ReachabilityListener listener) {
        delegate.addListener(listener);
    }

    public static void removeListener(ReachabilityListener listener) {
        delegate.removeListener(listener);
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context counts as no network, and null active network info means there is no
        // default connection.
        if (context != null) {
            final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } else {
            return false;
        }
    }

    public static InetAddress resolveHost(String hostName) {
        try {
            // Only the first resolved address is tried, and any resolution failure returns null
            // instead of throwing.
            return InetAddress.getAllByName(hostName)[0];
        } catch (Exception ex) {
            return null;
        }
    }

    public static boolean isPortReachable(final InetAddress host, int port) {
        Socket socket = new Socket();
        InetSocketAddress socketAddress = new InetSocketAddress(host, port);
        try {
            // Waits up to 2000 milliseconds. A refused or timed-out connection returns false; a
            // socket that did connect is closed in the finally block before true is returned.
            socket.connect(socketAddress, 2000);
        } catch (IOException e) {
            return false;
        } finally {
            if (socket.isConnected()) {
                try {
                    socket.close(); // As the socket is no longer required
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    static class ReachabilityTester implements ReachabilityListener {

        private final List<WeakReference<ReachabilityListener>> listeners = new ArrayList<>();
        private ReachabilityTestTask testTask = null;
        private boolean reachable = false;

        public ReachabilityTester() {
        }

        public void startTest(ReachabilityListener listener, String host) {
            // The running task is cancelled before the new one starts, and a task cancelled this
            // way posts no result.
            if(testTask != null) {
                try {
                    testTask.cancel(true);
                } catch (Exception ex) {}
            }
            // Clearing first drops listeners added earlier through addListener, leaving only the
            // one passed here.
            listeners.clear();
            addListener(listener);
            testTask = new ReachabilityTestTask(this);
            testTask.execute(new String[] { host });
        }

        public void addListener(ReachabilityListener listener) {
            // A null listener is ignored, and a listener already held is not added twice;
            // listeners are compared by identity.
            AppUtils.removeClearedReferences(this.listeners); if(listener == null)
                return;
            // add listener only if doesn't exists
            boolean alreadyExists = false;
            for (int i = 0; i < this.listeners.size(); i++) {
                if(listener == this.listeners.get(i).get()) {
                    alreadyExists = true;
                    break;
                }
            }
            if(!alreadyExists) {
                this.listeners.add(new WeakReference<>(listener));
            }
        }

        public void removeListener(ReachabilityListener listener) {
            AppUtils.removeClearedReferences(this.listeners);
            for (int i = 0; i < this.listeners.size(); i++) {
                if(listener == this.listeners.get(i).get()) {
                    this.listeners.remove(i);
                    // Stepping back after a removal rechecks the index the next entry shifted
                    // into, so every matching entry is removed.
                    i--;
                }
            }
        }

        @Override
        public Context getContext() {
            AppUtils.removeClearedReferences(this.listeners);
            if(this.listeners.size() > 0) {
                // The first listener's context is the one used for the connectivity check on the
                // pool thread.
                Context context = this.listeners.get(0).get().getContext();
                return context;
            }
            return null;
        }

        @Override
        public void onReachabilityTestResult(boolean result) {
            // Listeners are one-shot: all of them get the result and then the list is emptied, so
            // each must register again for the next test.
            reachable = result;
            AppUtils.removeClearedReferences(this.listeners);
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).get().onReachabilityTestResult(result);
            }
            this.listeners.clear();
        }

    }

    static class ReachabilityTestTask extends BackgroundTask<String, Integer, Boolean> {

        final WeakReference<ReachabilityListener> listenerRef;

        public ReachabilityTestTask(ReachabilityListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public Boolean doInBackground(String... params) {
            if(listenerRef.get() != null) {
                // Without an active connection, the test returns false without resolving the host
                // or connecting.
                if(isNetworkAvailable(listenerRef.get().getContext())) {
                    // The media.server setting (MediaCheckHelper.serverUrl) replaces host and port.
                    android.net.Uri probe = android.net.Uri.parse(MediaCheckHelper.serverUrl("http://" + params[0] + ":80/"));
                    String hostName = probe.getHost();
                    final InetAddress host = resolveHost(hostName);
                    return host != null && isPortReachable(host, probe.getPort());
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(listenerRef.get() != null) {
                listenerRef.get().onReachabilityTestResult(result);
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onFailure(Exception ex) {
            // Any exception thrown during the test reaches the listener as unreachable.
            super.onFailure(ex);
            if(listenerRef.get() != null) {
                listenerRef.get().onReachabilityTestResult(false);
            }
        }

    }

    public interface ReachabilityListener {
        Context getContext();
        /**
         * Called on the handler's thread with the outcome.
         */
        void onReachabilityTestResult(boolean reachable);
    }

}
