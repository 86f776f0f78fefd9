/*
 * Each call's exception is rethrown as IllegalStateException on the worker thread. When that
 * happens, nothing is posted for it.
 */
package com.sydalor.momentdiary.cloudapi;

import android.os.Handler;
import android.os.Looper;

import com.sydalor.momentdiary.utils.Callback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs server calls one after another on a background thread and hands each result to its
 * callback on the main thread.
 */
public final class CloudAsync {

    /**
     * One shared thread runs all calls in submission order. It is a daemon, so it never keeps the
     * process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(work -> {
        Thread thread = new Thread(work, "CloudAsync");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private CloudAsync() {
    }

    public static <T> void run(final Callable<T> work, final Callback<T> callback) {
        EXECUTOR.execute(() -> {
            T result;
            try {
                result = work.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            final T value = result;
            // Posting to the main looper lets the callback touch views. It runs after the work has
            // finished.
            MAIN.post(() -> callback.execute(value));
        });
    }
}
