package com.norbemex.sdk;

/**
 * 关键词的整理
 */
class KeywordUtils {

    private KeywordUtils() {}

    /**
     * Full-width spaces become spaces, runs of spaces become one, and the ends are trimmed. For
     * example "　東京  タワー " becomes "東京 タワー".
     */
    static String normalize(String word) {
        if (word == null) {
            return "";
        }
        return word.replace('\u3000', ' ').trim().replaceAll(" +", " ");
    }

    static boolean hasSpace(String word) {
        return word != null && word.indexOf(' ') >= 0;
    }
}
