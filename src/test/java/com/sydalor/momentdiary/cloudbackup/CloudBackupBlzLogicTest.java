/*
 * Drives CloudBackupBlzLogic against a BackupServer that each test starts and stops. The tests
 * check the counts prepareSyncList reports, what executeSync stores on this phone, and how a
 * failed run, a maintenance message and an unreachable server show up. Each test signs in, stores
 * diaries through put, then alternates prepareSyncList and executeSync, always preparing before it
 * executes. Diaries are told apart by device id: DeviceManager.DEVICE_ID for this phone and
 * OTHER_PHONE for another phone of the same account.
 */
package com.sydalor.momentdiary.cloudbackup;

import android.preference.PreferenceManager;

import com.sydalor.momentdiary.DeviceManager;
import com.sydalor.momentdiary.cloudapi.CloudApiClient;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.injection.Injection;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import backupserver.BackupServer;

import static com.sydalor.momentdiary.cloudbackup.CloudBackupActivityTest.*;
import static org.junit.Assert.*;

/**
 * The sync-list rules of CloudBackupBlzLogic: what a backup sends up, what it brings down, and when
 * its marks move on.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupBlzLogicTest {

    /**
     * Any id other than DeviceManager.DEVICE_ID. A non-all sync does not upload diaries that carry
     * it.
     */
    private static final String OTHER_PHONE = "other-phone";

    private final CloudBackupBlzLogic logic = Injection.getBean(CloudBackupBlzLogic.class);
    private final DiaryBizLogic diaries = DiaryBizLogic.getInstance();
    /**
     * Built in startServer and stopped in stopServer for every test.
     */
    private BackupServer server;

    @Before
    public void startServer() throws IOException {
        server = new BackupServer();
        server.start(0);
        pointAt(server);
    }

    @After
    public void stopServer() {
        // Clears any maintenance message a test left before the server stops, such as the one the
        // third test sets with suspend("Back at noon").
        suspend(null);
        server.stop();
    }

    @Test
    public void upGoesWhatChangedOnThisPhoneSinceTheLastUpload() {
        signIn("kim", "secret1");
        // One minute old, so these diaries predate the mark that the first executeSync(new Date())
        // sets.
        long past = System.currentTimeMillis() - 60000;
        put(diary("mine", DeviceManager.DEVICE_ID, past));
        put(diary("theirs", OTHER_PHONE, past));
        // A deleted diary from this phone counts under deletions, and the foreign one is left out,
        // giving 1 updated and 1 deleted.
        Diary removed = diary("removed", DeviceManager.DEVICE_ID, past);
        removed.setDeleted(true);
        put(removed);
        // A backup sends what this phone wrote, deletions included.
        assertCounts(1, 1, logic.prepareSyncList(false));
        assertEquals(0, logic.executeSync(new Date()).errorCount);
        // What went up does not come back down.
        assertCounts(0, 0, logic.prepareSyncList(false));

        // Updated a second after now, which is past the mark of the run above. Only "mine" counts
        // again, 1 and 0. The all sync below counts "mine" and "theirs" as updated and "removed"
        // as deleted, 2 and 1.
        put(diary("mine", DeviceManager.DEVICE_ID, System.currentTimeMillis() + 1000));
        assertCounts(1, 0, logic.prepareSyncList(false));
        // An all sync sends every diary here, whichever phone wrote it.
        assertCounts(2, 1, logic.prepareSyncList(true));
    }

    @Test
    public void downComesWhatIsNewerOnTheServerAndPicturesMissingHere() throws IOException {
        signIn("lee", "secret1");
        logic.prepareSyncList(false);
        logic.executeSync(new Date());

        // Another phone of the account backs up three diaries, one with a picture.
        CloudApiClient otherPhone = new CloudApiClient("lee", "secret1");
        // toForm gives the body the server takes on POST to "diaries". The last argument of diary
        // is the update time in milliseconds, so on the server "fresh" is at 5000, "stale" at 1000
        // and "pic" at 3000.
        otherPhone.send("POST", "diaries", CloudBackupBlzLogic.toForm(diary("fresh", OTHER_PHONE, 5000)));
        otherPhone.send("POST", "diaries", CloudBackupBlzLogic.toForm(diary("stale", OTHER_PHONE, 1000)));
        Diary withPicture = diary("pic", OTHER_PHONE, 3000);
        withPicture.setCategory(Diary.Category.PICTURE);
        withPicture.setExt("jpg");
        otherPhone.send("POST", "diaries", CloudBackupBlzLogic.toForm(withPicture));
        otherPhone.putBytes("pictures/pic", new byte[]{4, 2});
        // This phone has a newer "stale" and "pic" without its picture.
        Diary mine = diary("stale", OTHER_PHONE, 2000);
        mine.setTitle("kept here");
        put(mine);
        // Same update time as the server's copy, but no picture file is stored here.
        put(withPicture);

        // Two to bring down: "fresh", which is missing here, and "pic", whose picture is missing.
        // "stale" is not counted because the copy here is newer.
        assertCounts(2, 0, logic.prepareSyncList(false));
        assertEquals(0, logic.executeSync(new Date()).errorCount);
        assertEquals("text of fresh", diaries.findDiary("fresh").getDiaryTxt());
        assertEquals("kept here", diaries.findDiary("stale").getDiaryTxt());
        // The picture is stored under the diary's backup id.
        File picture = Injection.getBean(InternalStorageManager.class).getDiaryFile("pic");
        assertArrayEquals(new byte[]{4, 2}, FileUtils.readFileToByteArray(picture));
        assertCounts(0, 0, logic.prepareSyncList(false));

        // A picture lost later comes back only with an all sync, which looks at everything.
        assertTrue(picture.delete());
        // The diary record is unchanged, so a non-all sync counts nothing for the lost file.
        assertCounts(0, 0, logic.prepareSyncList(false));
        // The counts go unchecked here, and the run that follows brings the two bytes back.
        logic.prepareSyncList(true);
        assertEquals(0, logic.executeSync(new Date()).errorCount);
        assertArrayEquals(new byte[]{4, 2}, FileUtils.readFileToByteArray(picture));
    }

    @Test
    public void aFailedRunIsSentAgainAndMaintenanceOrNoServerStopsThePreparation() {
        signIn("max", "secret1");
        // One minute old and from this phone, so it is the one diary to upload.
        put(diary("mine", DeviceManager.DEVICE_ID, System.currentTimeMillis() - 60000));
        assertCounts(1, 0, logic.prepareSyncList(false));
        suspend("Back at noon");
        // While the server is suspended, the upload fails and shows as a positive errorCount.
        assertTrue(logic.executeSync(new Date()).errorCount > 0);

        // Preparing while suspended reports SUSPEND and returns the server's message as the error
        // message.
        PrepareSyncResult result = logic.prepareSyncList(false);
        assertEquals(PrepareSyncResult.ResultStatus.SUSPEND, result.getResultStatus());
        assertEquals("Back at noon", result.getErrorMessage());
        suspend(null);
        // The failed run did not move the mark, so once the message is lifted the same diary
        // counts again.
        assertCounts(1, 0, logic.prepareSyncList(false));

        // The server URL preference now names an address with no backup server, and preparation
        // reports ERROR.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(CloudApiClient.KEY_SERVER_URL, "http://127.0.0.1:1/").commit();
        assertEquals(PrepareSyncResult.ResultStatus.ERROR, logic.prepareSyncList(false).getResultStatus());
    }

    /**
     * The backup id doubles as the group id, and the title is "text of " plus the id, e.g. "text
     * of fresh". One millisecond value sets the UTC, created and updated times.
     */
    private static Diary diary(String backupId, String deviceId, long updated) {
        Diary diary = new Diary();
        diary.setBackupId(backupId);
        diary.setGroupId(backupId);
        diary.setCategory(Diary.Category.NO_FILE);
        diary.setTitle("text of " + backupId);
        diary.setDate("2024-05-01 10:00:00");
        diary.setUtc(new Date(updated));
        diary.setCreated(new Date(updated));
        diary.setUpdated(new Date(updated));
        diary.setDeviceId(deviceId);
        return diary;
    }

    /**
     * Updates when a diary with that backup id is already stored and inserts otherwise, so storing
     * "mine" a second time replaces the first copy.
     */
    private void put(Diary diary) {
        if (diaries.existsDiary(diary.getBackupId())) {
            diaries.update(diary);
        } else {
            diaries.insert(diary);
        }
    }

    /**
     * Besides matching the two counts, the preparation must end with status NONE.
     */
    private static void assertCounts(int updated, int deleted, PrepareSyncResult result) {
        assertEquals(PrepareSyncResult.ResultStatus.NONE, result.getResultStatus());
        assertEquals("updated", updated, result.getUpdatedCount());
        assertEquals("deleted", deleted, result.getDeletedCount());
    }
}
