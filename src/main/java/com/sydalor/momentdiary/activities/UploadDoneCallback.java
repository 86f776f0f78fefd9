package com.sydalor.momentdiary.activities;

import android.view.View;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.auopenapi.auth.AuthClient;

/**
 * MediaUploadTask counted the waiting pictures: the count is shown, then either the upload button
 * (signed in) or the au sign-in page.
 */
class UploadDoneCallback {

    private final AuOpenAPIActivity activity;

    UploadDoneCallback(AuOpenAPIActivity activity) {
        this.activity = activity;
    }

    void onCounted(int count) {
        activity.progressBar.setVisibility(View.GONE);
        activity.mediaUploadText.setText(activity.getResources()
                .getQuantityString(R.plurals.au_open_api_media_count, count, count));
        if (AuthClient.getAccessToken() == null) {
            activity.showAuthorizationPage();
        } else {
            activity.startUploadButton.setVisibility(View.VISIBLE);
            activity.startUploadButton.setEnabled(count > 0);
        }
    }
}
