package com.sydalor.momentdiary.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter of the tag field. A tag is written into the diary as " #tag " and read back as the
 * run after '#' up to the next space, ideographic space or line break, so those characters and '#'
 * are dropped as they are typed.
 */
public class TagFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder(end - start);
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c == ' ' || c == '\u3000' || c == '\n' || c == '#') {
                changed = true;
            } else {
                kept.append(c);
            }
        }
        // null keeps the typed text as it is.
        return changed ? kept : null;
    }
}
