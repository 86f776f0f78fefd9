package com.sydalor.momentdiary.activities;

import android.view.View;
import android.widget.Toast;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.auopenapi.auth.AuthClient;

/**
 * End of the au sign-in page: on success the tokens are asked for; otherwise the screen closes.
 */
class AuthorizeCallback implements AuthClient.AuthorizeListener {

    private final AuOpenAPIActivity activity;

    AuthorizeCallback(AuOpenAPIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthorized() {
        activity.webView.setVisibility(View.GONE);
        activity.requestAccessToken();
    }

    @Override
    public void onAuthorizeFailed() {
        Toast.makeText(activity, R.string.toast_au_sign_in_unavailable, Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
