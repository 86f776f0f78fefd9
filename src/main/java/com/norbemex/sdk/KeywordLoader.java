package com.norbemex.sdk;

import android.content.Context;

import com.zenvovan.keyboard.sdk.http.HttpConnectionCallback;
import com.zenvovan.keyboard.sdk.http.HttpResponse;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 关键词的查询. Asks the ad server (API keyword) for the ad symbol of a word; the server answers
 * {"symbol":"N"}, or nothing when it has no ads for the word.
 */
class KeywordLoader {

    interface Callback {
        /**
         * symbol is null or empty when the word has no ads, or when the server gave no answer.
         * Called on the main thread.
         */
        void onKeyword(String keyword, String symbol);
    }

    private KeywordLoader() {}

    static void load(Context context, final String keyword, final Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        SdkManager.getInstance(context).request("keyword", params, new HttpConnectionCallback() {
            @Override
            public void onComplete(HttpResponse response) {
                JSONObject body = response.isSuccess() ? response.parseJsonObject() : null;
                if (callback != null) {
                    callback.onKeyword(keyword, body == null ? null : body.optString("symbol", null));
                }
            }
        });
    }
}
