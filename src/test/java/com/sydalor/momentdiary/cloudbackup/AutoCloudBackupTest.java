/*
 * Checks the two automatic backup timings. Each test ticks one timing on its settings screen and
 * then does what should trigger it: launching the app or saving a diary. Helpers come from
 * CloudBackupActivityTest by static import. runSilently is the shared final step: it checks that
 * the intent carries the silent-mode flag, builds the backup screen from it, runs the service that
 * screen starts, and waits for the completion toast.
 */
package com.sydalor.momentdiary.cloudbackup;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import com.sydalor.momentdiary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import backupserver.BackupServer;

import static com.sydalor.momentdiary.cloudbackup.CloudBackupActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Automatic backup, ticked on the auto backup settings screen: on start of the app and on saving a
 * diary, it runs in silent mode, with no backup screen, against the stub backup server.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoCloudBackupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackupServer server;

    @Before
    public void startServer() throws IOException {
        server = new BackupServer();
        server.start(0);
        pointAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void onStartTheLaunchBacksUpSilently() throws Exception {
        signIn("ivy", "secret1");
        writeDiary("morning", null);
        // Before the timing is ticked, saving a diary starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        tick("on_start");

        // The launch intent resolves to a launcher screen that starts the main screen, and
        // building the main screen is what starts the backup.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        Intent main = shadowOf(launcher).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main)
                .setup();
        Intent auto;
        // Any other activities the app starts first are skipped until the backup screen's intent
        // comes up.
        do {
            auto = shadowOf(app).getNextStartedActivity();
        } while (!auto.getComponent().getClassName().equals(CloudBackupActivity.class.getName()));
        runSilently(auto);
    }

    @Test
    public void onSaveTheEditorBacksUpSilently() throws Exception {
        tick("on_save");
        // With on_save ticked but no account signed in, saving starts nothing.
        writeDiary("no account yet", null);
        assertNull(shadowOf(app).getNextStartedActivity());

        signIn("jack", "secret1");
        writeDiary("evening", null);
        runSilently(shadowOf(app).getNextStartedActivity());
    }

    private static void runSilently(Intent intent) throws InterruptedException {
        assertEquals(CloudBackupActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(CloudBackupActivity.EXTRA_AUTO_CLOUDBACKUP_SILENT_MODE, false));
        CloudBackupActivity backup = Robolectric.buildActivity(CloudBackupActivity.class, intent).setup().get();
        // The silent screen has no sync button.
        assertNull(backup.findViewById(R.id.sync_btn));
        Intent[] service = new Intent[1];
        // The one-element array lets the lambda keep the started service intent. Robolectric only
        // records started services, so the test builds CloudBackupService from that intent itself
        // and delivers one start command.
        waitUntil(() -> (service[0] = shadowOf(backup).getNextStartedService()) != null);
        Robolectric.buildService(CloudBackupService.class, service[0]).create().startCommand(0, 1);
        waitUntil(backup::isFinishing);
        assertEquals(backup.getString(R.string.accounts_and_cloud_backup_toast_msg_backup_completed),
                ShadowToast.getTextOfLatestToast());
    }

    /** Ticks the timing's box on the auto backup settings screen. */
    private static void tick(String key) {
        AutoCloudBackupPreference screen = Robolectric.buildActivity(AutoCloudBackupPreference.class).setup().get();
        ListView list = screen.getListView();
        // Clicking a row toggles its box, so a box that is already ticked would be cleared; each
        // test therefore ticks only once.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
    }
}
