/*
 * Pairs a temp copy of a chosen image with the backup id of the diary it came from, for building
 * pages.
 */
package com.sydalor.momentdiary.tolot;

import java.io.File;

class TolotExportImage {
    private File imageFile;
    private String backupId;

    public TolotExportImage(File imageFile, String backupId) {
        this.imageFile = imageFile;
        this.backupId = backupId;
    }

    public File getImageFile() {
        return imageFile;
    }

    public String getBackupId() {
        return backupId;
    }
}
