/*
 * Calls CloudSyncRequests.signIn off the main thread and routes its status to the callback.
 */
package com.sydalor.momentdiary.cloudsync;

import android.content.Context;
import android.os.AsyncTask;

import com.sydalor.momentdiary.cloudapi.CloudApiClient;

/**
 * execute(cloudId, password): signs in.
 */
public class CloudSignInTask extends AsyncTask<String, Void, Integer> {

    private final CloudSignInCallback callback;

    public CloudSignInTask(Context context, CloudSignInCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return CloudSyncRequests.signIn(params[0], params[1]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A 0 status goes to onRequestError, whose default turns it back into onSignInResult(0);
        // every other status, e.g. 401, goes straight to onSignInResult.
        if (result == CloudApiClient.NO_CONNECTION) {
            callback.onRequestError();
        } else {
            callback.onSignInResult(result);
        }
    }
}
