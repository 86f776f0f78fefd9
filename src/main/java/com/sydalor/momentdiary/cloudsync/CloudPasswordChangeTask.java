/*
 * Calls CloudSyncRequests.changePassword off the main thread and reports its status, or the
 * cancellation, to the callback.
 */
package com.sydalor.momentdiary.cloudsync;

import android.content.Context;
import android.os.AsyncTask;

/**
 * execute(cloudId, oldPassword, newPassword): changes the password.
 */
public class CloudPasswordChangeTask extends AsyncTask<String, Void, Integer> {

    private final CloudResultCallback callback;

    public CloudPasswordChangeTask(Context context, CloudResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Arguments in order: id, old password, new password.
        return CloudSyncRequests.changePassword(params[0], params[1], params[2]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        callback.onPasswordChangeResult(result);
    }

    @Override
    protected void onCancelled() {
        // Once cancelled, AsyncTask calls this instead of onPostExecute, so the callback gets no
        // result code.
        callback.onCancelled();
    }
}
