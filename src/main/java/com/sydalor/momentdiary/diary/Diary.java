package com.sydalor.momentdiary.diary;

import java.util.Date;

/**
 * One row of core_records. A group of diaries (one text with several pictures) shares groupId,
 * which is the backupId of its head row; groupOrder orders the members.
 */
public class Diary {

    /**
     * Ids as DiaryDao's SQL reads them: 1 to 3 are pictures, 5 to 7 videos, and every category up
     * to 7 is shown.
     */
    public enum Category {
        NO_FILE(0),
        PICTURE(1),
        PICTURE_LANDSCAPE(2),
        PICTURE_SQUARE(3),
        AUDIO(4),
        VIDEO(5),
        VIDEO_LANDSCAPE(6),
        VIDEO_SQUARE(7);

        private final int id;

        Category(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public boolean isPicture() {
            return id >= 1 && id <= 3;
        }

        public boolean isVideo() {
            return id >= 5 && id <= 7;
        }

        public boolean isMediaFile() {
            return isPicture() || isVideo();
        }

        /**
         * An unknown id reads as NO_FILE.
         */
        public static Category valueOf(int id) {
            for (Category category : values()) {
                if (category.id == id) {
                    return category;
                }
            }
            return NO_FILE;
        }
    }

    private String backupId;
    private Category category = Category.NO_FILE;
    private String date;
    private Date utc;
    private String diaryTxt = "";
    private int rating;
    private double latitude;
    private double longitude;
    private Date created;
    private Date updated;
    private boolean deleted;
    private boolean fileDeleted;
    private String groupId;
    private int groupOrder;
    private String ext;
    private int fileExist;
    private String deviceId;

    public String getBackupId() {
        return backupId;
    }

    public void setBackupId(String backupId) {
        this.backupId = backupId;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setCategory(int id) {
        this.category = Category.valueOf(id);
    }

    /**
     * The diary's date and time as text (column diary_time).
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The diary's date and time as an instant (column utc), used for ordering and date ranges.
     */
    public Date getUtc() {
        return utc;
    }

    public void setUtc(Date utc) {
        this.utc = utc;
    }

    public String getDiaryTxt() {
        return diaryTxt;
    }

    /**
     * The diary's title is its text: DiaryDao reads diary_txt into setTitle and writes it from
     * getDiaryTxt, so both name the same field.
     */
    public void setTitle(String title) {
        this.diaryTxt = title;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setFileDeleted(boolean fileDeleted) {
        this.fileDeleted = fileDeleted;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getGroupOrder() {
        return groupOrder;
    }

    public void setGroupOrder(int groupOrder) {
        this.groupOrder = groupOrder;
    }

    /**
     * Extension of the attached file, such as "mp4"; null for a picture saved as jpg or for no
     * file.
     */
    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setFileExist(int fileExist) {
        this.fileExist = fileExist;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
