package com.sydalor.momentdiary.cloud;

import android.content.Context;
import android.os.AsyncTask;

import com.sydalor.momentdiary.cloudsync.CloudSyncRequests;

/**
 * execute(): whether the cloud server supports this app version.
 */
public class VersionCheckTask extends AsyncTask<Void, Void, Boolean> {

    private final CloudCheckListener listener;

    public VersionCheckTask(Context context, CloudCheckListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return CloudSyncRequests.checkVersion();
    }

    @Override
    protected void onPostExecute(Boolean versionOk) {
        listener.onVersionChecked(versionOk);
    }

    @Override
    protected void onCancelled() {
        listener.onCloudDismissed();
    }
}
