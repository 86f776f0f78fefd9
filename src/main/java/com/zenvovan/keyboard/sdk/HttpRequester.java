/*
 * Builds URLs for SDK server APIs and sends each call through HttpConnection. The server base is
 * read once, in the constructor, from the default shared preferences. If that preference is
 * absent, the string resource is used instead. Calls made later reuse this base even if the
 * preference changes. getUrl appends an Api path to the base, and request passes that URL with the
 * parameters and callback to HttpConnection.
 */
package com.zenvovan.keyboard.sdk;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;

import com.zenvovan.keyboard.sdk.http.HttpConnection;
import com.zenvovan.keyboard.sdk.http.HttpConnectionCallback;
import com.zenvovan.keyboard.sdk.http.Method;

import java.util.Map;

/**
 * SDKサーバへのAPI呼び出し. サーバのアドレスは設定 keyboard_sdk_server_url (既定の設定値、なければ同名の文字列リソース) です.
 * 各APIはそのアドレスにAPI名を付けたURLへフォーム形式でPOSTします.
 */
public class HttpRequester {

    /**
     * Each constant's path is the last URL segment of its API.
     */
    public enum Api {
        CONFIG("config"),
        FIRST_ACTIVATE_KEYBOARD("first_activate_keyboard"),
        MOVIE_REWARD("movie_reward"),
        LOGIN_BONUS("login_bonus"),
        LOTTERY("lottery");

        private final String path;

        Api(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    private final String baseUrl;

    public HttpRequester(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("keyboard_sdk_server_url", context.getString(R.string.keyboard_sdk_server_url));
        // Adds a trailing slash only when it is missing. A base of "x" or "x/" therefore gives
        // "x/config" for CONFIG.
        this.baseUrl = url.endsWith("/") ? url : url + "/";
    }

    public String getUrl(Api api) {
        return baseUrl + api.getPath();
    }

    public void request(Api api, Map<String, Object> params, HttpConnectionCallback callback) {
        HttpConnection.connect(Method.POST, getUrl(api), params, null, callback);
    }
}
