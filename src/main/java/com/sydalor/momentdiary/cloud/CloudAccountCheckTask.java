package com.sydalor.momentdiary.cloud;

import android.content.Context;
import android.os.AsyncTask;

import com.sydalor.momentdiary.cloudsync.CloudSyncRequests;

/**
 * execute(accountId): whether the server knows the account.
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
        callback.onCloudAuthResult(result);
    }
}
