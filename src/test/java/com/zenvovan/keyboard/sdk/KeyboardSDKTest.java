/*
 * Exercises the keyboard SDK's server calls and its first-activation check inside Robolectric, and
 * provides helpers the other SDK tests use. Before each test resetSdk clears the SDK's static
 * singletons and reruns the application's set-up; startServer then starts the local server, writes
 * its URLs into the default preferences and initialises the SDK. enableKeyboard makes the app's
 * keyboard appear installed, enabled and optionally selected. waitFor advances the main looper
 * while background threads finish.
 */
package com.zenvovan.keyboard.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.support.v7.preference.PreferenceManager;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.zenvovan.keyboard.sdk.callback.FirstKeyboardActivateCallback;
import com.zenvovan.keyboard.sdk.database.DatabaseManager;
import com.zenvovan.keyboard.sdk.model.ApplicationInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import keyboardserver.KeyboardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's calls to its server, against the local replacement server (stubs/keyboardserver).
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSDKTest {

    /**
     * Each class here keeps its instance in a static field of its own type; resetSdk clears
     * exactly those fields.
     */
    private static final String[] SINGLETONS = {
            "com.zenvovan.keyboard.sdk.KeyboardSDK", "com.zenvovan.keyboard.sdk.database.DatabaseManager",
            "com.zenvovan.keyboard.sdk.util.CustomThemeUtil", "com.zenvovan.keyboard.sdk.util.BitmapUtil",
            "com.zenvovan.keyboard.sdk.util.GalleryUtil", "com.zenvovan.keyboard.sdk.util.KeyboardUtil",
            "com.zenvovan.keyboard.sdk.util.PackageUtil", "com.zenvovan.keyboard.sdk.util.PermissionUtil",
            "com.zenvovan.keyboard.sdk.keyboard.stamp.StampManager", "com.zenvovan.keyboard.sdk.keyboard.stamp.StampSession",
            "com.zenvovan.keyboard.sdk.mozc.session.SessionExecutor", "com.zenvovan.keyboard.sdk.mozc.userdictionary.UserDictionary",
            "com.norbemex.sdk.AdManager", "com.norbemex.sdk.AdInitializer", "com.norbemex.sdk.SdkManager",
            "com.norbemex.sdk.SuggestLoader"};

    private KeyboardServer server;
    private KeyboardSDK sdk;
    /**
     * Callback outcomes in arrival order, compared as one string.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * The SDK's singletons outlive a Robolectric test and keep the previous test's application and
     * files: drop them, then start the app's own set-up again on this test's application.
     */
    public static void resetSdk() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                // Only static fields whose type is the class itself are cleared; other static
                // state is left as it is.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Rerunning onCreate rebuilds the singletons on the current test's application, which the
        // cleared fields would otherwise not see.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Runs the main looper, its clock with it, until done (work and server answers come from
     * background threads), at most 10 s.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit; the sleep lets other threads post their work
        // and the idle advances the looper clock by the same amount.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // One final idle runs whatever the last answer posted, even when done was already true.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Starts the local server, points the SDK and ad server settings at it and gives the SDK test keys.
     */
    public static KeyboardServer startServer() throws Exception {
        KeyboardServer server = new KeyboardServer();
        server.start(0);
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the URLs are stored before initialize runs on the next
        // line.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("keyboard_sdk_server_url", server.getBaseUrl())
                .putString("ad_sdk_server_url", server.getAdBaseUrl()).commit();
        KeyboardSDK.sharedInstance(context).initialize(InitializeParameter.newBuilder().adInfo("test-symbol", "test-token")
                .stampSaveEnabled(true).build(), sdk -> { });
        return server;
    }

    /**
     * The app's keyboard as the system lists it from the manifest; enabled and selected in the system settings.
     */
    public static InputMethodInfo enableKeyboard(boolean select) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The keyboard service is found from the app's own manifest; get(0) throws if no input
        // method service is declared.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent(InputMethod.SERVICE_INTERFACE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        InputMethodInfo info = new InputMethodInfo(app, services.get(0));
        InputMethodManager manager = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Installed and enabled lists both hold this one keyboard, which is what enabled means to
        // the SDK.
        shadowOf(manager).setInputMethodInfoList(Collections.singletonList(info));
        shadowOf(manager).setEnabledInputMethodInfoList(Collections.singletonList(info));
        if (select) {
            // Selection is the system's default input method setting holding this keyboard's id.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
        }
        return info;
    }

    @Before
    public void setUp() throws Exception {
        resetSdk();
        sdk = KeyboardSDK.sharedInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private FirstKeyboardActivateCallback recorder() {
        return new FirstKeyboardActivateCallback() {
            @Override public void onNotActivated() { results.add("not activated"); }
            @Override public void onNotLogin() { results.add("not login"); }
            @Override public void onAlreadyDone() { results.add("already done"); }
            @Override public void onFailure() { results.add("failure"); }
            @Override public void onSuccess(int point) { results.add("success " + point); }
        };
    }

    @Test
    public void configAndFirstActivationFromServer() throws Exception {
        // The server is kept in the field so tearDown stops it.
        server = startServer();
        sdk.setupInActivity();
        DatabaseManager databaseManager = DatabaseManager.sharedInstance(RuntimeEnvironment.getApplication());
        // Configuration arrives asynchronously, so the wait ends once the stamp flag has been
        // stored.
        waitFor(() -> databaseManager.getApplicationInfo().isStampAvailable());
        ApplicationInfo applicationInfo = databaseManager.getApplicationInfo();
        // The stamp list URL is built from the local server's base URL, proving the preference
        // redirect took effect.
        assertEquals(server.getBaseUrl() + "stamps", applicationInfo.getStampListURL());
        assertFalse(applicationInfo.isNoticeAvailable());

        enableKeyboard(true);
        sdk.setUserId("diary-user");
        sdk.checkFirstKeyboardActivate(recorder());
        // The first check asks the server; the second answers from the stored flag without a wait.
        waitFor(() -> !results.isEmpty());
        // Reported once: afterwards the stored flag answers without asking the server.
        sdk.checkFirstKeyboardActivate(recorder());
        assertEquals("[success 100, already done]", results.toString());
        assertTrue(databaseManager.getUserInfo().isDoneActivateKeyboard());
    }

    @Test
    public void firstActivationChecksInOrder() throws Exception {
        // No server is started here, so every outcome comes from local checks, in the order
        // keyboard enabled, selected, then user id.
        sdk.checkFirstKeyboardActivate(recorder());
        enableKeyboard(false);
        sdk.checkFirstKeyboardActivate(recorder());
        enableKeyboard(true);
        sdk.checkFirstKeyboardActivate(recorder());
        // Not enabled and enabled but not selected both give not activated; selected without a
        // user id gives not login.
        assertEquals("[not activated, not activated, not login]", results.toString());
    }

    @Test
    public void noServerRunning() throws Exception {
        server = startServer();
        // The preferences still point at the stopped server, so every request fails.
        server.stop();
        server = null;
        enableKeyboard(true);
        sdk.setUserId("diary-user");
        sdk.setupInActivity();
        sdk.checkFirstKeyboardActivate(recorder());
        waitFor(() -> !results.isEmpty());
        // A failed request reports failure once rather than timing out silently.
        assertEquals("[failure]", results.toString());
        DatabaseManager databaseManager = DatabaseManager.sharedInstance(RuntimeEnvironment.getApplication());
        // Nothing was recorded, so both are tried again later.
        assertFalse(databaseManager.getUserInfo().isDoneActivateKeyboard());
        assertFalse(databaseManager.getApplicationInfo().isStampAvailable());
    }
}
