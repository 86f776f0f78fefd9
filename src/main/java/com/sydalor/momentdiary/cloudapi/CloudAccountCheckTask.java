package com.sydalor.momentdiary.cloudapi;

import android.content.Context;
import android.os.AsyncTask;

import com.sydalor.momentdiary.cloudsync.CloudSyncRequests;

/**
 * execute(email): whether the server knows the account.
 */
public class CloudAccountCheckTask extends AsyncTask<String, Void, Integer> {

    private final CloudCheckCallback callback;

    public CloudAccountCheckTask(Context context, CloudCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return CloudSyncRequests.checkAccount(params[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == CloudApiClient.NO_CONNECTION) {
            callback.onRequestError();
        } else {
            callback.onCheckResponse(result);
        }
    }
}
