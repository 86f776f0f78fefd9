// Stand-in for the Mozc input engine's keyboard model, which no registry serves: a few fixed key
// layouts, each a list of rows of keys. A key is either the characters it types (the first on a
// tap, the others by toggling or flicking) or one of the function names below.
package com.zenvovan.keyboard.sdk.mozc.keyboard;

import java.util.Arrays;
import java.util.List;

public class Keyboard {
    public static final String DELETE = "DELETE";
    public static final String SPACE = "SPACE";
    public static final String ENTER = "ENTER";
    /** Switches between the kana layout and the alphabet layout. */
    public static final String MODE = "MODE";
    public static final String SHIFT = "SHIFT";
    /** Cycles the character before the cursor through its voiced and small forms. */
    public static final String MODIFIER = "MODIFIER";
    public static final String STAMP = "STAMP";

    public enum KeyboardSpecification {
        TWELVE_KEY_FLICK_KANA(
                new String[]{STAMP, "あいうえお", "かきくけこ", "さしすせそ", DELETE},
                new String[]{MODE, "たちつてと", "なにぬねの", "はひふへほ", SPACE},
                new String[]{"ー～…・", "まみむめも", "やゆよ「」", "らりるれろ", ENTER},
                new String[]{MODIFIER, "゛゜", "わをんー", "、。？！", "…"}),
        TWELVE_KEY_FLICK_ALPHABET(
                new String[]{STAMP, "@#/&_", "abc", "def", DELETE},
                new String[]{MODE, "ghi", "jkl", "mno", SPACE},
                new String[]{SHIFT, "pqrs", "tuv", "wxyz", ENTER},
                new String[]{"12345", "67890", "'\"()", ".,?!-", ":;"}),
        QWERTY_ALPHABET(
                new String[]{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
                new String[]{"a", "s", "d", "f", "g", "h", "j", "k", "l"},
                new String[]{SHIFT, "z", "x", "c", "v", "b", "n", "m", DELETE},
                new String[]{MODE, STAMP, ",", SPACE, ".", ENTER}),
        GODAN_KANA(
                new String[]{STAMP, "a", "k", "h", "y", DELETE},
                new String[]{MODE, "i", "s", "m", "r", SPACE},
                new String[]{"-", "u", "t", "w", "g", ENTER},
                new String[]{"、", "e", "n", "z", "d", "。"},
                new String[]{"?", "o", "b", "p", "x", "!"});

        private final List<String[]> rows;

        KeyboardSpecification(String[]... rows) {
            this.rows = Arrays.asList(rows);
        }

        public List<String[]> getRows() {
            return rows;
        }
    }

    private Keyboard() {}

    /**
     * Function keys are the names above: two or more of the letters A to Z.
     */
    public static boolean isFunctionKey(String key) {
        return key.length() > 1 && key.matches("[A-Z]+");
    }

    /**
     * What a key shows: its first character, or a short word for a function key.
     */
    public static String getLabel(String key, boolean shifted) {
        if (DELETE.equals(key)) return "⌫";
        if (SPACE.equals(key)) return "空白";
        if (ENTER.equals(key)) return "改行";
        if (MODE.equals(key)) return "あA";
        if (SHIFT.equals(key)) return "⇧";
        if (MODIFIER.equals(key)) return "小゛";
        if (STAMP.equals(key)) return "☺";
        if (key.length() == 0) return "";
        String label = key.length() <= 3 ? key : key.substring(0, 1);
        return shifted ? label.toUpperCase() : label;
    }
}
