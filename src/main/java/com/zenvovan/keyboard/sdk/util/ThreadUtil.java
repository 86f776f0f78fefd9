/*
 * Runs work off the main thread and hands results back on it. callInBackground wraps a Task in an
 * AsyncTask on a shared ten-thread pool, where call runs on a pool thread and onSuccess or
 * onFailure then runs on the main thread. callDelayed and callInMainThread post Runnables to one
 * Handler bound to the main looper.
 */
package com.zenvovan.keyboard.sdk.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadUtil {
    public interface Task<TResult> {

        TResult call() throws Exception;

        void onFailure(Exception exception);

        void onSuccess(TResult result);
    }

    private static class BackgroundCall<TResult> extends AsyncTask<Void, Void, TResult> {
        private final Task<TResult> task;
        private Exception error;

        BackgroundCall(Task<TResult> task) {
            this.task = task;
        }

        @Override
        protected TResult doInBackground(Void... voids) {
            TResult result = null;
            try {
                result = task.call();
            } catch (Exception e) {
                // Keep the failure so onCancelled can report it
                error = e;
                // Cancelling makes AsyncTask invoke onCancelled instead of onPostExecute, so a
                // throwing task reports through onFailure rather than onSuccess with null.
                cancel(true);
            }
            return result;
        }

        @Override
        protected void onPostExecute(TResult result) {
            task.onSuccess(result);
        }

        @Override
        protected void onCancelled() {
            task.onFailure(error);
        }
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most ten tasks run at once; later ones queue until a thread frees.
     */
    private static final Executor threadPool = Executors.newFixedThreadPool(10);

    public static <TResult> AsyncTask<Void, Void, TResult> callInBackground(@NonNull Task<TResult> task) {
        AsyncTask<Void, Void, TResult> asyncTask = new BackgroundCall<>(task);
        return asyncTask.executeOnExecutor(threadPool);
    }

    public static void callDelayed(Runnable runnable, long delayMillis) {
        // The runnable runs on the main thread once delayMillis of uptime has passed.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void callInMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

}
