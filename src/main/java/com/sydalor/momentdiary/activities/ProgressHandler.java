package com.sydalor.momentdiary.activities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Polls a progress screen's service: message 1 starts polling (twice a second), 256 stops it.
 * The screen shows each value and closes at 100. -1 (not bound yet) keeps polling.
 */
class ProgressHandler extends Handler {

    static final int MSG_POLL = 1;
    static final int MSG_STOP = 256;
    private static final long INTERVAL_MS = 500;

    private final BaseProgressActivity activity;

    ProgressHandler(BaseProgressActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_POLL:
                removeMessages(MSG_POLL);
                int progress = activity.getProgress();
                if (progress >= 0) {
                    activity.showProgress(progress);
                }
                if (progress >= 100) {
                    activity.finish();
                } else {
                    sendEmptyMessageDelayed(MSG_POLL, INTERVAL_MS);
                }
                break;
            case MSG_STOP:
                removeMessages(MSG_POLL);
                break;
            default:
                break;
        }
    }
}
