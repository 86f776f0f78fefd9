package com.sydalor.momentdiary.entity;

/**
 * A diary of the first database generation, as services/UpdateService converts it: date and body
 * of the old row, its photo (mediaType 1 with photoId), and the fields of the converted diary
 * (ISO dateTime, UTC dateTime, media name, photo orientation, created and updated).
 */
public class Diary {

    private String date;
    private String body;
    private int mediaType;
    private String photoId;
    private String dateTime;
    private String utcDateTime;
    private String mediaName;
    private int photoOrientation;
    private String createdAt;
    private String updatedAt;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setUtcDateTime(String utcDateTime) {
        this.utcDateTime = utcDateTime;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    /**
     * 0: none, 1: portrait, 2: landscape, 3: about square.
     */
    public int getPhotoOrientation() {
        return photoOrientation;
    }

    public void setPhotoOrientation(int photoOrientation) {
        this.photoOrientation = photoOrientation;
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
