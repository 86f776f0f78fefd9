/*
 * Runs a sync end to end. setUp starts a BackupServer on a free port and writes its address into
 * the server-URL preference. The test then signs up an account, stores its credentials, writes
 * three diaries and turns syncing on before opening CloudProgressActivity. The loop advances the
 * main looper until the screen finishes. The test then lists the server's diaries with the same
 * credentials to confirm that all three backup ids arrived. tearDown clears the real-service
 * property and stops the server so later tests start clean.
 */
package com.sydalor.momentdiary.activities;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.cloudapi.CloudApiClient;
import com.sydalor.momentdiary.cloudsync.CloudIdHelper;
import com.sydalor.momentdiary.cloudsync.CloudSyncRequests;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.pref.AppPreferences;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import backupserver.BackupServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older cloud sync: the progress screen binds CloudService, which syncs with the stub backup
 * server (stubs/backupserver, on a free port of 127.0.0.1 the app's server setting points at).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudProgressActivityTest {

    /**
     * The cloud id is derived from this account name; sign-up and the stored preferences must use
     * the same derived id.
     */
    private static final String ACCOUNT = "first@example.com";

    private final Application app = RuntimeEnvironment.getApplication();
    private BackupServer server;

    @Before
    public void setUp() throws IOException {
        server = new BackupServer();
        // Port 0 lets the server pick a free port; getPort then supplies the chosen one for the
        // URL.
        server.start(0);
        // commit writes the setting synchronously, so the address is in place before the screen
        // and service start.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(CloudApiClient.KEY_SERVER_URL, "http://127.0.0.1:" + server.getPort() + "/").commit();
        // Robolectric creates and binds the app's own service, as the system does.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
        server.stop();
    }

    /**
     * Inserts a text diary whose group id equals its fresh random backup id, and returns that id
     * so the test can look for it on the server.
     */
    private static String writeDiary(String text) {
        Diary diary = new Diary();
        diary.setBackupId(UUID.randomUUID().toString());
        diary.setGroupId(diary.getBackupId());
        diary.setDate("2024-05-01 12:00:00");
        diary.setUtc(new Date());
        diary.setCreated(new Date());
        diary.setUpdated(new Date());
        diary.setTitle(text);
        DiaryBizLogic.getInstance().insert(diary);
        return diary.getBackupId();
    }

    @Test
    public void syncProgressReachesHundredAndTheDiariesAreOnTheServer() throws Exception {
        String id = CloudIdHelper.toCloudId(ACCOUNT);
        // 200 is the status the sign-up must return before the credentials are stored for the
        // sync.
        assertEquals(200, CloudSyncRequests.signUp(ACCOUNT, id, "secret1"));
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.setCloudAccount(ACCOUNT);
        prefs.setCloudId(id);
        prefs.setCloudPassword("secret1");
        List<String> written = new ArrayList<>();
        for (String text : new String[]{"one", "two", "three"}) {
            written.add(writeDiary(text));
        }
        // What the lists do when the sign-in succeeds, before they start CloudService.
        prefs.setCloudSyncing(true);

        CloudProgressActivity progress = Robolectric.buildActivity(CloudProgressActivity.class).setup().get();
        TextView percent = progress.findViewById(R.id.cloud_progress_num);
        // Each pass advances the looper clock by 100 ms and sleeps 10 ms for the service's
        // threads; 1000 passes bound the wait, and the loop stops as soon as the screen finishes.
        for (int i = 0; i < 1000 && !progress.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("the screen closes at 100", progress.isFinishing());
        assertEquals("100%", percent.getText().toString());

        JSONArray onServer = new CloudApiClient(id, "secret1").get("diaries?since=0").getJson().getJSONArray("diaries");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < onServer.length(); i++) {
            ids.add(onServer.getJSONObject(i).getString("backup_id"));
        }
        // containsAll lets the server hold more rows than these three, as long as each written id
        // is among them; the id list is the failure message.
        assertTrue(ids.toString(), ids.containsAll(written));
    }
}
