package com.sydalor.momentdiary.auopenapi.auth;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydalor.momentdiary.pref.Preferences;

import auservice.AuOpenApi;

/**
 * Sign-in to the au Open API: the au sign-in page in a web view, then the trade of its code for
 * tokens, which are kept in Preferences.
 */
public final class AuthClient {

    /** Hears how the sign-in page ended. */
    public interface AuthorizeListener {
        void onAuthorized();

        void onAuthorizeFailed();
    }

    /** Hears whether tokens were given. */
    public interface AccessTokenListener {
        void onAccessTokenReceived();

        void onAccessTokenFailed();
    }

    private static String authorizationCode;

    private AuthClient() {
    }

    /**
     * Shows the au sign-in page in webView. The page's redirect carries the code ("code" query
     * parameter) that requestAccessToken trades.
     */
    public static void authorize(Activity activity, final WebView webView, final AuthorizeListener listener) {
        String url = AuOpenApi.getAuthorizationUrl();
        if (url == null) {
            listener.onAuthorizeFailed();
            return;
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loading) {
                String code = Uri.parse(loading).getQueryParameter("code");
                if (code == null) {
                    return false;
                }
                authorizationCode = code;
                listener.onAuthorized();
                return true;
            }
        });
        webView.loadUrl(url);
    }

    public static void requestAccessToken(Activity activity, AccessTokenListener listener) {
        String[] tokens = authorizationCode != null ? AuOpenApi.requestAccessToken(authorizationCode) : null;
        if (tokens == null) {
            listener.onAccessTokenFailed();
            return;
        }
        Preferences pref = Preferences.getInstance();
        pref.setOAuthAccessToken(tokens[0]);
        pref.setOAuthRefreshToken(tokens[1]);
        pref.setOAuthSecretKey(tokens[2]);
        listener.onAccessTokenReceived();
    }

    /** The access token of the last sign-in, or null. */
    public static String getAccessToken() {
        return Preferences.getInstance().getOAuthAccessToken();
    }
}
