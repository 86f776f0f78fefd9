package com.sydalor.momentdiary.diary;

import java.util.ArrayList;
import java.util.List;

/**
 * Diaries whose text contains every word of the keyword. Words are split at spaces (ASCII and
 * ideographic) and matched literally, so % and _ are no wildcards. An empty or null keyword
 * matches every diary.
 */
public class KeywordFilter implements DiaryFilter {

    private final List<String> words = new ArrayList<>();

    public KeywordFilter(String keyword) {
        if (keyword != null) {
            for (String word : keyword.split("[\\s\u3000]+")) {
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
        }
    }

    @Override
    public String getCondition() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < words.size(); i++) {
            if (i > 0) {
                sb.append(" AND ");
            }
            sb.append("diary_txt LIKE ? ESCAPE '\\'");
        }
        return sb.toString();
    }

    @Override
    public String[] getArgs() {
        String[] args = new String[words.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = "%" + escapeLike(words.get(i)) + "%";
        }
        return args;
    }

    static String escapeLike(String text) {
        return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }
}
