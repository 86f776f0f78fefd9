package com.sydalor.momentdiary.model;

/**
 * A diary as the older screens see it: id (the backup id), text, type (the category id: 1 to 3
 * picture, 4 voice memo) and its dates as "yyyy-MM-dd'T'HH:mm:ssZ" text.
 */
public class DiaryEntry {

    private String id;
    private String text = "";
    private int type;
    private String dateTime;
    private String createdAt;
    private String updatedAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * When the diary was written; null until set.
     */
    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
