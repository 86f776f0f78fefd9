package com.sydalor.momentdiary.dialog;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The tips of NotificationManager.getTipsDialogOption() in their stored order, so an index into
 * this list names the same tip everywhere. Each tip gets a button listener for every button it
 * has a text for; the listeners report to the OnTipsDialogsButtonClick set later.
 */
public class NotificationItemList {

    public interface OnTipsDialogsButtonClick {
        void onPositiveButtonClick();

        void onNegativeButtonClick();

        void onNeutralButtonClick();
    }

    private OnTipsDialogsButtonClick onButtonClick;

    private final List<NotificationItem> itemList;

    public NotificationItemList() {
        NotificationOption option = NotificationManager.getTipsDialogOption();
        if (option == null || option.getTipsDialogOptionItems() == null) {
            itemList = null;
            return;
        }
        itemList = new ArrayList<>();
        View.OnClickListener positive = v -> {
            if (onButtonClick != null) onButtonClick.onPositiveButtonClick();
        };
        View.OnClickListener negative = v -> {
            if (onButtonClick != null) onButtonClick.onNegativeButtonClick();
        };
        View.OnClickListener neutral = v -> {
            if (onButtonClick != null) onButtonClick.onNeutralButtonClick();
        };
        for (NotificationOption.NotificationDialogOptionItem optionItem : option.getTipsDialogOptionItems()) {
            itemList.add(new NotificationItem(optionItem,
                    hasText(optionItem.getPositiveTextJp(), optionItem.getPositiveTextKo(), optionItem.getPositiveTextEn()) ? positive : null,
                    hasText(optionItem.getNegativeTextJp(), optionItem.getNegativeTextKo(), optionItem.getNegativeTextEn()) ? negative : null,
                    hasText(optionItem.getNeutralTextJp(), optionItem.getNeutralTextKo(), optionItem.getNeutralTextEn()) ? neutral : null));
        }
    }

    private static boolean hasText(String... texts) {
        for (String text : texts) {
            if (text != null && !text.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public void setOnButtonClick(OnTipsDialogsButtonClick onButtonClick) {
        this.onButtonClick = onButtonClick;
    }

    /**
     * null when no tips could be read.
     */
    public List<NotificationItem> getItemList() {
        return itemList;
    }
}
