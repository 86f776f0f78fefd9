package com.zenvovan.keyboard.sdk;

import android.content.Context;

import com.zenvovan.keyboard.sdk.http.HttpConnection;
import com.zenvovan.keyboard.sdk.http.HttpConnectionCallback;
import com.zenvovan.keyboard.sdk.http.Method;

import java.util.Map;

/**
 * SDKサーバへのAPI呼び出し. サーバのアドレスは文字列リソース keyboard_sdk_server_url で設定します.
 * 各APIはそのアドレスにAPI名を付けたURLへフォーム形式でPOSTします.
 */
public class HttpRequester {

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
        String url = context.getString(R.string.keyboard_sdk_server_url);
        this.baseUrl = url.endsWith("/") ? url : url + "/";
    }

    public String getUrl(Api api) {
        return baseUrl + api.getPath();
    }

    public void request(Api api, Map<String, Object> params, HttpConnectionCallback callback) {
        HttpConnection.connect(Method.POST, getUrl(api), params, null, callback);
    }
}
