package com.norbemex.sdk;

import android.content.Context;
import android.view.ViewGroup;

import com.zenvovan.keyboard.sdk.http.HttpConnectionCallback;
import com.zenvovan.keyboard.sdk.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐关键词的加载 for Google Play mode. Asks the ad server (SdkManager.request) for the keywords
 * suggested for a text, and reports their impressions and clicks.
 */
class SuggestLoader {

    interface Callback {
        void onLoaded(List<Keyword> keywords);

        /**
         * network is the HTTP status, or 0 when no answer came.
         */
        void onFailed(int network, Exception error);

        void onFinished();
    }

    private static SuggestLoader instance;

    private final Context context;

    private SuggestLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    static SuggestLoader getInstance(Context context) {
        if (instance == null) {
            instance = new SuggestLoader(context);
        }
        return instance;
    }

    /**
     * API suggest with the text; the server answers [{"word","displayable"}...]. Answers on the
     * main thread.
     */
    void load(String text, final Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("text", text);
        SdkManager.getInstance(context).request("suggest", params, new HttpConnectionCallback() {
            @Override
            public void onComplete(HttpResponse response) {
                if (callback == null) {
                    return;
                }
                JSONArray items = response.parseJsonArray();
                if (response.isFailure() || items == null) {
                    callback.onFailed(response.getStatusCode(), new IOException("No suggestions: " + response.getStatusCode()));
                } else {
                    List<Keyword> keywords = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        if (item != null) {
                            keywords.add(new Keyword(item.optString("word"), item.optBoolean("displayable")));
                        }
                    }
                    callback.onLoaded(keywords);
                }
                callback.onFinished();
            }
        });
    }

    /**
     * Reports the impression of a shown keyword (API keyword_impression).
     */
    void showKeyword(ViewGroup webViewLayout, Keyword keyword) {
        report("keyword_impression", keyword);
    }

    /**
     * Reports the click on a keyword (API keyword_click).
     */
    void clickKeyword(ViewGroup webViewLayout, Keyword keyword) {
        report("keyword_click", keyword);
    }

    private void report(String api, Keyword keyword) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword.getWord());
        SdkManager.getInstance(context).request(api, params, null);
    }
}
