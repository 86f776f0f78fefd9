package com.sydalor.momentdiary.b;

import android.content.Context;
import android.os.AsyncTask;

import com.sydalor.momentdiary.cloudsync.CloudSyncRequests;

/**
 * execute(): whether the cloud server supports this app version.
 */
public class CloudVersionCheckTask extends AsyncTask<Void, Void, Boolean> {

    private final CloudCheckListener listener;

    public CloudVersionCheckTask(Context context, CloudCheckListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return CloudSyncRequests.checkVersion();
    }

    @Override
    protected void onPostExecute(Boolean isOK) {
        listener.onCloudVersionChecked(isOK);
    }

    @Override
    protected void onCancelled() {
        listener.onCloudCancelled();
    }
}
