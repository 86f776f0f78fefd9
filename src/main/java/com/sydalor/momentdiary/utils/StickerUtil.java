package com.sydalor.momentdiary.utils;

import com.sydalor.momentdiary.shop.sticker.Sticker;
import com.sydalor.momentdiary.shop.sticker.StickerBizLogic;
import com.sydalor.momentdiary.tag.TagUtility;
import com.sydalor.momentdiary.utils.injection.Injection;

import java.util.regex.Matcher;

/**
 * Finds the tags of a diary text and the sticker they stand for.
 */
public final class StickerUtil {

    /** Out-parameter of parseSticker: whether the text has any tag. */
    public static class HasTag {
        public boolean value;
    }

    private StickerUtil() {
    }

    /**
     * The sticker of the first tag in the text that has one, or null. hasTag.value is set to whether
     * the text has any tag at all, with or without a sticker.
     */
    public static Sticker parseSticker(String text, HasTag hasTag) {
        hasTag.value = false;
        if (text == null) {
            return null;
        }
        StickerBizLogic stickerBizLogic = Injection.getBean(StickerBizLogic.class);
        Sticker sticker = null;
        Matcher matcher = TagUtility.TAG_REGEXP.matcher(text);
        while (matcher.find()) {
            hasTag.value = true;
            sticker = stickerBizLogic.findItem(matcher.group());
            if (sticker != null) {
                break;
            }
        }
        return sticker;
    }
}
