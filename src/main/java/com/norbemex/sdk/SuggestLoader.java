package com.norbemex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐关键词的加载 for Google Play mode. The suggestion server is not part of this build, so every
 * load answers an empty list and nothing is reported back.
 */
class SuggestLoader {

    interface Callback {
        void onLoaded(List<Keyword> keywords);

        void onFailed(int network, Exception error);

        void onFinished();
    }

    private static SuggestLoader instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SuggestLoader() {}

    static SuggestLoader getInstance(Context context) {
        if (instance == null) {
            instance = new SuggestLoader();
        }
        return instance;
    }

    /**
     * Answers on the main thread.
     */
    void load(String text, final Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLoaded(new ArrayList<Keyword>());
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * Would report the impression of a shown keyword; there is no server to report to.
     */
    void showKeyword(ViewGroup webViewLayout, Keyword keyword) {
    }

    /**
     * Would report the click on a keyword; there is no server to report to.
     */
    void clickKeyword(ViewGroup webViewLayout, Keyword keyword) {
    }
}
