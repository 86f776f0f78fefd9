package com.norbemex.sdk;

/**
 * 推荐关键词. Two keywords with the same word are equal.
 */
class Keyword {
    private final String word;
    private final boolean displayable;

    Keyword(String word, boolean displayable) {
        this.word = word;
        this.displayable = displayable;
    }

    String getWord() {
        return word;
    }

    /**
     * Only displayable keywords report an impression.
     */
    boolean isDisplayable() {
        return displayable;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Keyword && word.equals(((Keyword) o).word);
    }

    @Override
    public int hashCode() {
        return word.hashCode();
    }
}
