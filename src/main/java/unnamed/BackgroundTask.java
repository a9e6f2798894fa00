/*
 * Runs subclass work away from the calling thread and delivers the outcome through one static
 * handler. execute marks the task running, stores its parameters on the callable and hands the
 * FutureTask to a shared pool, and the callable lowers thread priority and calls doInBackground.
 * When the future completes, done() turns the result, a failure or a cancellation into a handler
 * message, and InternalHandler routes it to onPostExecute, onFailure or the cancel hook.
 * publishProgress sends progress the same way, and each instance can be executed only once.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs its work on a shared thread pool and posts results, progress and failures through a handler.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    //#region fields
    private static final int CORE_POOL_SIZE = 4;
    /**
     * The pool keeps 4 core threads and grows toward 32 only after the queue, which also holds 32,
     * is full.
     */
    private static final int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE * 8;
    /**
     * With a zero keep-alive, any thread above the core count ends as soon as it finds no queued
     * work.
     */
    private static final int KEEP_ALIVE_TIME = 0;

    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<Runnable>(MAXIMUM_POOL_SIZE);
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "felTask #" + this.counter.getAndIncrement());
        }

    };
    /**
     * When all 32 threads are busy and 32 tasks are queued, DiscardOldestPolicy drops the oldest
     * queued future; that future never runs, so its done() never fires and its task gets no
     * callback.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, WORK_QUEUE, THREAD_FACTORY, new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * Handler's no-argument constructor binds it to the looper of the thread that first
     * initializes this class. That thread must have a looper, and every callback runs on it.
     */
    private static final InternalHandler HANDLER = new InternalHandler();

    /**
     * Volatile because execute writes it on the caller's thread while getStatus may read it from
     * other threads. Only a posted result sets FINISHED, so after a failure or a cancel the status
     * stays RUNNING and execute still refuses to run the task again.
     */
    private volatile Status2 status = Status2.PENDING;

    private final ParamsCallable<Params, Result> worker = new ParamsCallable<Params, Result>() {
        @Override
        public Result call() throws Exception {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            return doInBackground(params);
        }

    };
    private final FutureTask<Result> future = new FutureTask<Result>(worker) {
        @Override
        protected void done() {
            Result result = null;
            try {
                // The future has already completed when done() runs, so get() returns or throws at
                // once without blocking.
                result = get();
            } catch (InterruptedException ex) {
                // nothing to do
            } catch (ExecutionException e) {
                // onFailure receives a new ExecutionException whose cause is whatever
                // doInBackground threw.
                ExecutionException exx = new ExecutionException(e.getCause());
                HANDLER
                        .obtainMessage(InternalHandler.MESSAGE_FAILURE, new TaskResult<Exception>(BackgroundTask.this, exx))
                        .sendToTarget();
                return;
            } catch (CancellationException e) {
                // A cancelled task posts a TaskResult whose data array is null, and only the
                // cancel branch of the handler receives it.
                HANDLER.obtainMessage(
                        InternalHandler.MESSAGE_CANCELED, new TaskResult<Result>(BackgroundTask.this, ((Result[]) null))
                ).sendToTarget();
                return;
            } catch (Throwable t) {
                HANDLER.obtainMessage(
                        InternalHandler.MESSAGE_FAILURE, new TaskResult<Exception>(BackgroundTask.this, new RuntimeException(t))
                ).sendToTarget();
                return;
            }

            // An interrupt falls through to this point and posts a null result. Varargs wraps the
            // single result in a one-element array, which the handler reads back as data[0].
            HANDLER.obtainMessage(InternalHandler.MESSAGE_POST_RESULT, new TaskResult<Result>(BackgroundTask.this, (result)))
                    .sendToTarget();
        }

    };
    //#endregion

    /**
     * Indicates the current status of the task.
     * Each status will be set only once during the lifetime of a task.
     */
    public enum Status2 {

        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,

        /**
         * Indicates that the task is running.
         */
        RUNNING,

        /**
         * Indicates that the task has finished.
         */
        FINISHED,

    }

    /**
     * Returns the current status of this task
     */
    public final Status2 getStatus() {
        return status;
    }

    /**
     * Performs the task's work on a pool thread.
     */
    public abstract Result doInBackground(final Params... params);

    /**
     * Runs on the handler's thread after doInBackground(Params...)
     */
    public void onPostExecute(Result result) {
    }

    /**
     * Runs on the handler's thread after publishProgress
     */
    public void onProgressUpdate(Progress... values) {
    }

    /**
     * Runs on the handler's thread after a failure in doInBackground(Params...)
     */
    public void onFailure(Exception e) {
        cancel(true);
    }


    public final boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    //#region Worker
    private void getContext2() {
    }

    /**
     * onPostExecute runs before the status turns FINISHED, so getStatus still reports RUNNING
     * inside it.
     */
    private void finish2(Result result) {
        onPostExecute(result);
        status = Status2.FINISHED;
    }

    private void onCancelled() {
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        if (status != Status2.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed "
                            + "(a task can be executed only once)");
                case PENDING:
                    break;
            }
        }

        status = Status2.RUNNING;
        getContext2();

        // params must be stored before the future reaches the pool, and handing it to the executor
        // makes this write visible to the pool thread that calls doInBackground.
        worker.params = params;
        EXECUTOR.execute(future);

        return this;
    }

    @SafeVarargs
    protected final void publishProgress(Progress... values) {
        // Can be called from doInBackground on the pool thread, and the values array reaches
        // onProgressUpdate on the handler's thread.
        HANDLER.obtainMessage(InternalHandler.MESSAGE_PROGRESS_UPDATE, new TaskResult<Progress>(this, values))
                .sendToTarget();
    }

    static class InternalHandler extends Handler {

        private static final int MESSAGE_POST_RESULT = 0x1;
        private static final int MESSAGE_PROGRESS_UPDATE = 0x2;
        private static final int MESSAGE_CANCELED = 0x3;
        private static final int MESSAGE_FAILURE = 0x4;

        private InternalHandler() {
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void handleMessage(Message msg) {
            // Each message carries a TaskResult naming the task to call back, so one static
            // handler serves every task.
            TaskResult result = (TaskResult) msg.obj;

            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    result.task.finish2(result.data[0]);
                    break;

                case MESSAGE_PROGRESS_UPDATE:
                    result.task.onProgressUpdate(result.data);
                    break;

                case MESSAGE_CANCELED:
                    result.task.onCancelled();
                    break;

                case MESSAGE_FAILURE:
                    result.task.onFailure((Exception) result.data[0]);
                    break;

            }
        }

    }

    abstract static class ParamsCallable<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    static class TaskResult<Data> {

        final BackgroundTask task;
        final Data[] data;

        @SafeVarargs
        TaskResult(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }

    }
    //#endregion

}
