/*
 * Robolectric tests drive SplashActivity through its start handshake. It first asks for version
 * info with startActivityForResult, and the reply decides what happens next: the splash finishes,
 * or it sends a menu request and then starts the main screen, or it hands over to DownloadActivity
 * when no activity resolves the request. Replies are fed back with receiveResult as an Intent
 * whose "resultXML" extra carries the XML text. A broadcast path is checked too, where the
 * "resultBroascastWitch" extra decides whether the splash closes. SplashActivity.mainLaunched is
 * static, so the test that sets it resets it to false.
 */
package com.sydalor.momentdiary.disney;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.sydalor.momentdiary.MomentDiary;
import com.sydalor.momentdiary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import brandedlauncher.LauncherStandInActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The Robolectric application whose started-activity queue and package manager the tests read
     * and change.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Wraps a reply the way SplashActivity reads it, as the XML body under "resultXML"; the
     * refused cases pass null instead to test a missing Intent.
     */
    private static Intent answer(String xml) {
        return new Intent().putExtra("resultXML", xml);
    }

    @Test
    public void theLauncherRefusesTheVersionCheckAndTheSplashCloses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // setup() runs the lifecycle up to onResume, so the version request is already queued
        // here.
        ShadowActivity.IntentForResult ask = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(AnalyticsHelper.ACTION_GET_VERSION_INFO, ask.intent.getAction());
        assertEquals(210, ask.requestCode);

        // The launcher app (its stand-in) answers.
        Activity launcher = Robolectric.buildActivity(LauncherStandInActivity.class, new Intent(ask.intent)).setup().get();
        assertTrue(launcher.isFinishing());
        // Drops whatever the launcher activity started, so the null check below sees only what the
        // splash starts after the result.
        shadowOf(app).clearNextStartedActivities();
        // The launcher's recorded result code and Intent are passed on unchanged, as the system
        // would deliver them.
        shadowOf(splash).receiveResult(ask.intent, shadowOf(launcher).getResultCode(), shadowOf(launcher).getResultIntent());

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Still false because the main screen was never started.
        assertFalse(SplashActivity.mainLaunched);
    }

    @Test
    public void onlyResultZeroWithoutAFalseStatusLetsTheStartGoOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent versionInfo = shadowOf(splash).getNextStartedActivityForResult().intent;
        shadowOf(splash).receiveResult(versionInfo, Activity.RESULT_OK,
                answer("<GetVersionInfo>\n  <Result>0</Result>\n  <Status>true</Status>\n</GetVersionInfo>"));
        // Result 0 with Status true is accepted, so the splash stays open and moves on to the menu
        // request.
        assertFalse(splash.isFinishing());
        ShadowActivity.IntentForResult myMenu = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(AnalyticsHelper.ACTION_MY_MENU, myMenu.intent.getAction());
        assertEquals(101, myMenu.requestCode);
        // The menu reply also needs Result 0 before the main screen starts and mainLaunched turns
        // true.
        shadowOf(splash).receiveResult(myMenu.intent, Activity.RESULT_OK, answer("<MyMenu><Result>0</Result></MyMenu>"));
        assertEquals(MomentDiary.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SplashActivity.mainLaunched);
        // Reset because the static flag would otherwise carry over into later tests in the same
        // process.
        SplashActivity.mainLaunched = false;

        // Each row holds a result code and a reply body. Integer.parseInt turns "-1" into
        // RESULT_OK and "0" into RESULT_CANCELED, so the second row is refused for its code
        // despite a good body. The others fail on a false Status, a wrong root element, a
        // non-numeric Result, a truncated document or a null Intent.
        String[][] refused = {
                {"-1", "<GetVersionInfo><Result>0</Result><Status>false</Status></GetVersionInfo>"},
                {"0", "<GetVersionInfo><Result>0</Result></GetVersionInfo>"},
                {"-1", "<Other><Result>0</Result></Other>"},
                {"-1", "<GetVersionInfo><Result>zero</Result></GetVersionInfo>"},
                {"-1", "<GetVersionInfo><Result>0</Result"},
                {"-1", null}};
        for (String[] answer : refused) {
            shadowOf(app).clearNextStartedActivities();
            // A fresh splash for each row, so one row's state cannot affect the next.
            SplashActivity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
            shadowOf(screen).receiveResult(ask, Integer.parseInt(answer[0]), answer[1] == null ? null : answer(answer[1]));
            // The reply body is the assertion message, so a failure names its row.
            assertTrue(answer[1], screen.isFinishing());
            assertNull(answer[1], shadowOf(screen).getNextStartedActivityForResult());
        }
    }

    @Test
    public void withoutTheLauncherTheDownloadScreenOpensWithItsButton() {
        ComponentName standIn = new ComponentName(app, LauncherStandInActivity.class);
        // With the filter of LauncherStandInActivity removed, nothing resolves the version action,
        // so the splash starts DownloadActivity and finishes instead of waiting for a result.
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(standIn);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The download screen is built from the very Intent the splash started.
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, next).setup().get();
        download.findViewById(R.id.btnDownload).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(download).getNextStartedActivityForResult();
        assertEquals(AnalyticsHelper.ACTION_DOWNLOAD, ask.intent.getAction());
        assertEquals(10001, ask.requestCode);
    }

    @Test
    public void theLaunchersInstallErrorBroadcastClosesTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The reply XML travels under "resultXMLBroascast" and the selector under
        // "resultBroascastWitch".
        Intent result = new Intent("com.sydalor.momentdiary.disney.action.RESULT")
                .putExtra("resultBroascastWitch", 2)
                .putExtra("resultXMLBroascast", "<Result>2</Result><Error>DownloadInstallBaseApp</Error>");
        app.sendBroadcast(result);
        // Receivers run on the main looper, so it is idled before the check.
        ShadowLooper.idleMainLooper();
        assertFalse("a content-app result is only logged", splash.isFinishing());
        // putExtra overwrites the selector on the same Intent and keeps the error XML; with 1 the
        // splash finishes.
        app.sendBroadcast(result.putExtra("resultBroascastWitch", 1));
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
    }
}
