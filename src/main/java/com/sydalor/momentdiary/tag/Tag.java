package com.sydalor.momentdiary.tag;

import com.sydalor.momentdiary.R;

/**
 * A row of the tags table. icon names one of the tag icons ("default", "book", "carrot", "heart",
 * "steak", "suitcase"); the dates are text in TagDao's format.
 */
public class Tag {

    private int id;
    private String name;
    private String icon;
    private String lastUsed;
    private String created;
    private String updated;

    public Tag(int id, String name, String icon, String lastUsed, String created, String updated) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.lastUsed = lastUsed;
        this.created = created;
        this.updated = updated;
    }

    public Tag copy() {
        return new Tag(id, name, icon, lastUsed, created, updated);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLastUsed() {
        return lastUsed;
    }

    public String getCreated() {
        return created;
    }

    public String getUpdated() {
        return updated;
    }

    /**
     * The drawable of the icon; an empty or unknown icon gives the default one.
     */
    public int getIconResId() {
        if ("book".equals(icon)) {
            return R.drawable.tag_icon_book;
        } else if ("carrot".equals(icon)) {
            return R.drawable.tag_icon_carrot;
        } else if ("heart".equals(icon)) {
            return R.drawable.tag_icon_heart;
        } else if ("steak".equals(icon)) {
            return R.drawable.tag_icon_steak;
        } else if ("suitcase".equals(icon)) {
            return R.drawable.tag_icon_suitcase;
        }
        return R.drawable.tag_icon_default;
    }
}
