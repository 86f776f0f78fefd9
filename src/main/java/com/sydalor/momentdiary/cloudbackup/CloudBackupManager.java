package com.sydalor.momentdiary.cloudbackup;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells screens whether a backup is running and when it ends. Listeners are called on the main
 * thread and may unregister themselves from onComplete.
 */
public final class CloudBackupManager {

    public interface OnStatusChangeListener {
        /**
         * @param target     diaries the backup handled
         * @param errorCount of those, how many failed
         * @param success    true when nothing failed
         */
        void onComplete(int target, int errorCount, boolean success);
    }

    private static final List<OnStatusChangeListener> listeners = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile boolean running = false;

    private CloudBackupManager() {
    }

    public static void broadcastStatus(boolean isRunning) {
        running = isRunning;
    }

    public static boolean isRunning() {
        return running;
    }

    public static synchronized void registerListener(OnStatusChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregisterListener(OnStatusChangeListener listener) {
        listeners.remove(listener);
    }

    /** Ends the running backup and tells every listener, on the main thread. */
    public static void notifyComplete(final int target, final int errorCount, final boolean success) {
        MAIN.post(() -> {
            running = false;
            List<OnStatusChangeListener> copy;
            synchronized (CloudBackupManager.class) {
                copy = new ArrayList<>(listeners);
            }
            for (OnStatusChangeListener listener : copy) {
                listener.onComplete(target, errorCount, success);
            }
        });
    }
}
