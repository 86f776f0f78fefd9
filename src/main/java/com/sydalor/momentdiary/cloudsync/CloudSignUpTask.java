/*
 * Calls CloudSyncRequests.signUp off the main thread and routes its status to the callback.
 */
package com.sydalor.momentdiary.cloudsync;

import android.content.Context;
import android.os.AsyncTask;

import com.sydalor.momentdiary.cloudapi.CloudApiClient;

/**
 * execute(account, cloudId, password): registers the account.
 */
public class CloudSignUpTask extends AsyncTask<String, Void, Integer> {

    private final CloudSignUpCallback callback;

    public CloudSignUpTask(Context context, CloudSignUpCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // The order is e-mail, id, password, as signUp expects.
        return CloudSyncRequests.signUp(params[0], params[1], params[2]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // No connection goes to onSignUpFailed, which by default calls onError; every other
        // status, including 409, goes to onSignUpResult.
        if (result == CloudApiClient.NO_CONNECTION) {
            callback.onSignUpFailed();
        } else {
            callback.onSignUpResult(result);
        }
    }
}
