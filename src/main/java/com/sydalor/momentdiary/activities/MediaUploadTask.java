/*
 * Runs MediaUploadList.find() on a background thread and passes the size of its result to
 * UploadDoneCallback.
 */
package com.sydalor.momentdiary.activities;

import android.content.Context;
import android.os.AsyncTask;

import com.sydalor.momentdiary.auopenapi.MediaUploadList;

/**
 * Counts the pictures waiting for the au upload, off the main thread.
 */
class MediaUploadTask extends AsyncTask<Void, Void, Integer> {

    private final UploadDoneCallback callback;

    MediaUploadTask(Context context, AuOpenAPIActivity activity, UploadDoneCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return MediaUploadList.find().size();
    }

    @Override
    protected void onPostExecute(Integer count) {
        // onPostExecute runs on the main thread, so the callback may update views directly.
        callback.onCounted(count);
    }
}
