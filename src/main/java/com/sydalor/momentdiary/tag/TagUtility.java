package com.sydalor.momentdiary.tag;

import java.util.regex.Pattern;

/**
 * A tag is "#" followed by the characters up to an ASCII space, an ideographic space (U+3000) or a
 * line break; group(1) is its name without the "#". "#walk #カレー\nok" holds "walk" and "カレー".
 */
public class TagUtility {

    public static final Pattern TAG_REGEXP = Pattern.compile("#([^ \u3000\n]+)");

    private TagUtility() {
    }
}
