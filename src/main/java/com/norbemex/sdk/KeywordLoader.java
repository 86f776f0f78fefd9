package com.norbemex.sdk;

import android.content.Context;

/**
 * 关键词的查询. Looks up the ad symbol of a word. The keyword server is not part of this build, so
 * every word answers without a symbol.
 */
class KeywordLoader {

    interface Callback {
        /**
         * symbol is null or empty when the word has no ads.
         */
        void onKeyword(String keyword, String symbol);
    }

    private KeywordLoader() {}

    static void load(Context context, String keyword, Callback callback) {
        if (callback != null) {
            callback.onKeyword(keyword, null);
        }
    }
}
