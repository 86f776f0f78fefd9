/*
 * Parses the tips JSON into the option that NotificationManager reads once and keeps. fromJson
 * reads the array under tipsDialogOption in order and hands each object to
 * NotificationDialogOptionItem.fromJson. That method fills every field through opt calls, so a
 * missing key takes a default instead of failing. A body that is not a JSON object, lacks the
 * tipsDialogOption array or holds a non-object element throws JSONException. NotificationManager
 * logs that and keeps the option null.
 */
package com.sydalor.momentdiary.dialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tips the app can show, read from JSON of the form
 * {"tipsDialogOption": [{"id": 1, "displayType": 0, "maxCount": 0, ...}, ...]}.
 * Each object's fields carry the names of the getters of NotificationDialogOptionItem.
 */
public class NotificationOption {

    /**
     * Kept in JSON order, which NotificationItemList keeps when it builds its items, so an index
     * means the same tip in both.
     */
    private final List<NotificationDialogOptionItem> tipsDialogOptionItems;

    public NotificationOption(List<NotificationDialogOptionItem> tipsDialogOptionItems) {
        this.tipsDialogOptionItems = tipsDialogOptionItems;
    }

    public List<NotificationDialogOptionItem> getTipsDialogOptionItems() {
        return tipsDialogOptionItems;
    }

    /**
     * getJSONArray and getJSONObject throw on a missing or wrongly typed value, so one bad element
     * fails the whole parse instead of being skipped. An empty array gives an option with an empty
     * list, not null, and NotificationItemList then builds an empty item list.
     */
    public static NotificationOption fromJson(String json) throws JSONException {
        JSONArray array = new JSONObject(json).getJSONArray("tipsDialogOption");
        List<NotificationDialogOptionItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(NotificationDialogOptionItem.fromJson(array.getJSONObject(i)));
        }
        return new NotificationOption(items);
    }

    /**
     * One tip. displayType is one of NotificationUtils.NOTIFICATION_DISPLAY_TYPE's values; maxCount
     * is the diary or picture count (or the days since the first launch) from which it shows.
     * Texts come in Japanese (Jp), Korean (Kr/Ko) and other languages (Others/En).
     */
    public static class NotificationDialogOptionItem {
        /**
         * -1 when the JSON has no id. NotificationManager stores ids as text in the never-display
         * list and checks them there.
         */
        private int id;
        private int displayType;
        private int maxCount;
        private String imageType;
        private boolean showCheckBox;
        private String urlType;
        private String url;
        private String jpTitle;
        private String jpMessage;
        private String krTitle;
        private String krMessage;
        private String othersTitle;
        private String othersMessage;
        private String positiveTextJp;
        private String positiveTextKo;
        private String positiveTextEn;
        private String negativeTextJp;
        private String negativeTextKo;
        private String negativeTextEn;
        private String neutralTextJp;
        private String neutralTextKo;
        private String neutralTextEn;
        private String imageLinkJp;
        private String imageLinkKr;
        private String imageLinkOthers;

        /**
         * Never throws: each key is read with a default, so a tip with only some fields still
         * parses and the rest take their defaults.
         */
        static NotificationDialogOptionItem fromJson(JSONObject object) {
            NotificationDialogOptionItem item = new NotificationDialogOptionItem();
            // displayType -1 (NIL) keeps an item without a type from being shown.
            item.id = object.optInt("id", -1);
            item.displayType = object.optInt("displayType", -1);
            item.maxCount = object.optInt("maxCount", 0);
            // Every string defaults to "" rather than null. Because of that,
            // NotificationItemList's hasText treats a missing button text as absent and leaves
            // that button's listener null.
            item.imageType = object.optString("imageType", "");
            // false unless the JSON gives true.
            item.showCheckBox = object.optBoolean("showCheckBox", false);
            item.urlType = object.optString("urlType", "");
            item.url = object.optString("url", "");
            item.jpTitle = object.optString("jpTitle", "");
            item.jpMessage = object.optString("jpMessage", "");
            item.krTitle = object.optString("krTitle", "");
            item.krMessage = object.optString("krMessage", "");
            item.othersTitle = object.optString("othersTitle", "");
            item.othersMessage = object.optString("othersMessage", "");
            item.positiveTextJp = object.optString("positiveTextJp", "");
            item.positiveTextKo = object.optString("positiveTextKo", "");
            item.positiveTextEn = object.optString("positiveTextEn", "");
            item.negativeTextJp = object.optString("negativeTextJp", "");
            item.negativeTextKo = object.optString("negativeTextKo", "");
            item.negativeTextEn = object.optString("negativeTextEn", "");
            item.neutralTextJp = object.optString("neutralTextJp", "");
            item.neutralTextKo = object.optString("neutralTextKo", "");
            item.neutralTextEn = object.optString("neutralTextEn", "");
            item.imageLinkJp = object.optString("imageLinkJp", "");
            item.imageLinkKr = object.optString("imageLinkKr", "");
            item.imageLinkOthers = object.optString("imageLinkOthers", "");
            return item;
        }

        /**
         * The class has no setters and its fields are private, so only fromJson sets these values.
         */
        public int getId() {
            return id;
        }

        public int getDisplayType() {
            return displayType;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public String getImageType() {
            return imageType;
        }

        public boolean isShowCheckBox() {
            return showCheckBox;
        }

        public String getUrlType() {
            return urlType;
        }

        public String getUrl() {
            return url;
        }

        public String getJpTitle() {
            return jpTitle;
        }

        public String getJpMessage() {
            return jpMessage;
        }

        public String getKrTitle() {
            return krTitle;
        }

        public String getKrMessage() {
            return krMessage;
        }

        public String getOthersTitle() {
            return othersTitle;
        }

        public String getOthersMessage() {
            return othersMessage;
        }

        public String getPositiveTextJp() {
            return positiveTextJp;
        }

        public String getPositiveTextKo() {
            return positiveTextKo;
        }

        public String getPositiveTextEn() {
            return positiveTextEn;
        }

        public String getNegativeTextJp() {
            return negativeTextJp;
        }

        public String getNegativeTextKo() {
            return negativeTextKo;
        }

        public String getNegativeTextEn() {
            return negativeTextEn;
        }

        public String getNeutralTextJp() {
            return neutralTextJp;
        }

        public String getNeutralTextKo() {
            return neutralTextKo;
        }

        public String getNeutralTextEn() {
            return neutralTextEn;
        }

        public String getImageLinkJp() {
            return imageLinkJp;
        }

        public String getImageLinkKr() {
            return imageLinkKr;
        }

        public String getImageLinkOthers() {
            return imageLinkOthers;
        }
    }
}
