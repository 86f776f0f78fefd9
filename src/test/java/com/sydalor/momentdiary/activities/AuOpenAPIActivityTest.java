/*
 * Drives the au upload screen and its service under Robolectric. One test opens the screen with
 * nothing set up and expects it to close by itself, showing a zero media count and the
 * sign-in-unavailable toast. The other stores a picture diary with its file and an access token,
 * taps upload, then creates AuOpenAPIService by hand from the intent the screen started. waitUntil
 * drains the main looper between checks so that results posted from background work are seen.
 * AsyncTask work is held in a list, so the ongoing notification can be checked before the upload
 * runs and ends in the failure notification.
 */
package com.sydalor.momentdiary.activities;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.auopenapi.AuOpenAPIService;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.injection.Injection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The au upload, against the au service stand-in (stubs/auservice), which refuses sign-in and upload.
 */
@RunWith(RobolectricTestRunner.class)
public class AuOpenAPIActivityTest {

    /**
     * Robolectric's application for the test; it supplies resources, the queue of started services
     * and the notification manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 1000 times with a 10 ms sleep between tries, so about ten seconds pass before
     * "timed out" fails the test. The looper is idled before each check so callbacks that other
     * threads posted have run.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Reads the media count label; the tests compare it with the plural string built for the
     * expected count.
     */
    private static String text(AuOpenAPIActivity activity) {
        return ((TextView) activity.findViewById(R.id.text_view_media_upload)).getText().toString();
    }

    @Test
    public void theAuSignInPageIsRefusedByTheStandIn() throws Exception {
        AuOpenAPIActivity activity = Robolectric.buildActivity(AuOpenAPIActivity.class).setup().get();
        waitUntil(activity::isFinishing);
        // getQuantityString with quantity 0 and argument 0 picks the zero form of the plural and
        // formats 0 into it.
        assertEquals(app.getResources().getQuantityString(R.plurals.au_open_api_media_count, 0, 0), text(activity));
        assertEquals(app.getString(R.string.toast_au_sign_in_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadRunsWithTheOngoingNotificationAndTellsTheRefusal() throws Exception {
        // A picture diary row plus its 3-byte file in internal storage gives the screen exactly
        // one media item, matching the count of 1 asserted below.
        Diary diary = new Diary();
        diary.setBackupId("photo-1");
        diary.setGroupId("photo-1");
        diary.setCategory(Diary.Category.PICTURE.getId());
        diary.setExt("jpg");
        diary.setUtc(new Date());
        diary.setUpdated(new Date());
        DiaryBizLogic.getInstance().insert(diary);
        try (FileOutputStream out = new FileOutputStream(
                Injection.getBean(InternalStorageManager.class).getDiaryFile("photo-1"))) {
            out.write(new byte[]{1, 2, 3});
        }
        // Tokens of an earlier au sign-in (the stand-in gives none).
        Preferences.getInstance().setOAuthAccessToken("token");

        AuOpenAPIActivity activity = Robolectric.buildActivity(AuOpenAPIActivity.class).setup().get();
        View upload = activity.findViewById(R.id.button_start_media_upload);
        // The upload button is checked only once it has become visible, so the test waits for that
        // first.
        waitUntil(() -> upload.getVisibility() == View.VISIBLE);
        assertTrue(upload.isEnabled());
        assertEquals(app.getResources().getQuantityString(R.plurals.au_open_api_media_count, 1, 1), text(activity));
        // Tapping upload closes the screen and starts AuOpenAPIService; the started intent is
        // taken from the application's queue and reused below to create the service.
        upload.performClick();
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AuOpenAPIService.class.getName(), started.getComponent().getClassName());

        // The upload's background work waits until the ongoing notification has been read.
        List<Runnable> background = new ArrayList<>();
        // overrideExecutor hands each submitted task to the list instead of a thread, so nothing
        // runs until forEach below.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
        Robolectric.buildService(AuOpenAPIService.class, started).create().startCommand(0, 1);
        assertEquals(app.getString(R.string.toast_message_backup_started), ShadowToast.getTextOfLatestToast());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts under id 10; while work is pending the notification must carry
        // FLAG_ONGOING_EVENT, and the channel it names must already exist.
        Notification ongoing = shadowOf(manager).getNotification(10);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull("its channel exists", manager.getNotificationChannel(ongoing.getChannelId()));
        // Runs the held work on this thread; its outcome reaches the notification through the main
        // looper, which waitUntil drains.
        background.forEach(Runnable::run);

        // The outcome reuses id 10, so the test waits for the ongoing flag to clear rather than
        // for a new notification.
        waitUntil(() -> (shadowOf(manager).getNotification(10).flags & Notification.FLAG_ONGOING_EVENT) == 0);
        Notification result = shadowOf(manager).getNotification(10);
        assertEquals(app.getString(R.string.notification_text_media_upload_failed),
                result.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(manager.getNotificationChannel(result.getChannelId()));
    }
}
