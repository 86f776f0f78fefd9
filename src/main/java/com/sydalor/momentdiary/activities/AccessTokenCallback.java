package com.sydalor.momentdiary.activities;

import android.view.View;
import android.widget.Toast;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.auopenapi.auth.AuthClient;

/**
 * Tokens of the au sign-in: with them the upload button is offered; without them the screen
 * closes.
 */
class AccessTokenCallback implements AuthClient.AccessTokenListener {

    private final AuOpenAPIActivity activity;

    AccessTokenCallback(AuOpenAPIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccessTokenReceived() {
        activity.startUploadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAccessTokenFailed() {
        Toast.makeText(activity, R.string.toast_au_sign_in_unavailable, Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
