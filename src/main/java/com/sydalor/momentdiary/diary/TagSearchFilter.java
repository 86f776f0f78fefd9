package com.sydalor.momentdiary.diary;

/**
 * Diaries carrying the tag: "#" + name followed by a space (ASCII or ideographic), a line break
 * or the end of the text, as TagUtility.TAG_REGEXP ends a tag. The tag may be given with or
 * without its "#".
 */
public class TagSearchFilter implements DiaryFilter {

    private static final String[] TAG_ENDS = {" ", "\u3000", "\n"};

    private final String tag;

    public TagSearchFilter(String tag) {
        if (tag == null) {
            tag = "";
        }
        this.tag = tag.startsWith("#") ? tag : "#" + tag;
    }

    @Override
    public String getCondition() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < TAG_ENDS.length; i++) {
            if (i > 0) {
                sb.append(" OR ");
            }
            // The text gets a trailing space so that a tag at the very end matches too.
            sb.append("(diary_txt || ' ') LIKE ? ESCAPE '\\'");
        }
        return sb.toString();
    }

    @Override
    public String[] getArgs() {
        String[] args = new String[TAG_ENDS.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = "%" + KeywordFilter.escapeLike(tag) + TAG_ENDS[i] + "%";
        }
        return args;
    }
}
