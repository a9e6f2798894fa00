/*
 * Runs one-time startup work off the main thread. It opens and releases the word repository, then
 * creates the stats database singleton, reporting 50 and then 100 percent progress to the caller's
 * InitListener. A static flag turns repeated initialize calls into no-ops until the task either
 * delivers its result or fails; both paths clear the flag. Success reaches the listener as
 * onInitFinished(null), and an exception arrives through onFailure.
 */
package unnamed;

import android.content.Context;

@SuppressWarnings("WeakerAccess")
public class Initializer {
    /**
     * Cleared only by deliverResult and onFailure. If neither runs, every later initialize call is
     * ignored.
     */
    private static boolean initializing = false;
    public interface InitListener {
        void onInitProgress(int progress);
        void onInitFinished(Exception exception);

        Context getContext();
    }
    public static void initialize(InitListener listener) {
        if (initializing)
            return;

        initializing = true;
        new InitTask(listener).execute();
    }
    static class InitTask extends BackgroundTask<Void, Integer, Boolean> {
        private final InitListener listener;
        public InitTask(InitListener listener) {
            this.listener = listener;
        }
        public Boolean initInBackground(Void... nothing) {
            WordRepository repository = WordRepository.getInstance(listener.getContext());
            repository.acquire();
            WordRepository.getInstance(null).release();

            publishProgress(50);

            // Must run before the LearningStateStore tasks, because they ask
            // StatsDatabase.getInstance for the instance with a null Context.
            StatsDatabase.getInstance(listener.getContext()); // Creates the instance

            publishProgress(100);

            return true;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            return initInBackground(params);
        }

        public void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
            this.listener.onInitProgress(values[0]);
        }
        @Override
        public void onProgressUpdate(Integer... values) { reportProgress(values); }

        public void deliverResult(Boolean result) {
            super.onPostExecute(result);
            this.listener.onInitFinished(
                    result ? null : new RuntimeException("Initialization failed"));
            initializing = false;
        }
        @Override
        public void onPostExecute(Boolean result) {
            deliverResult(result);
        }

        @Override
        public void onFailure(Exception exception) {
            super.onFailure(exception);
            if(this.listener != null)
                this.listener.onInitFinished(exception);
            else exception.printStackTrace();
            initializing = false;
        }
    }
}
