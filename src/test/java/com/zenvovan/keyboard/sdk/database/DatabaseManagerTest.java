/*
 * Exercises DatabaseManager's per-user counters and custom-theme records on the singleton after an
 * SDK reset. The first test follows the lottery count, login bonus and lottery times across
 * logging in, logging out and switching users, and reads one column straight from the SQLite file.
 * The second adds two themes, switches the current one, and checks listener calls, the removal
 * rule and what removing the current theme leaves.
 */
package com.zenvovan.keyboard.sdk.database;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zenvovan.keyboard.sdk.KeyboardSDKTest;
import com.zenvovan.keyboard.sdk.model.CustomTheme;
import com.zenvovan.keyboard.sdk.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private DatabaseManager databaseManager;

    @Before
    public void setUp() throws Exception {
        KeyboardSDKTest.resetSdk();
        databaseManager = DatabaseManager.sharedInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void userCountersFollowTheUser() {
        // Logged out: ads shown count nothing.
        databaseManager.incrementLotteryCount("ad");
        // With no user id set, the increment is not counted.
        assertEquals(0, databaseManager.getUserInfo().getLotteryCount());

        databaseManager.setUserId("a");
        databaseManager.incrementLotteryCount("ad 1");
        databaseManager.incrementLotteryCount("ad 2");
        databaseManager.updateLoginBonusTime();
        UserInfo user = databaseManager.getUserInfo();
        assertEquals(2, user.getLotteryCount());
        // The database file is opened read-only to check what was written to disk, and it is
        // closed after the single query.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("omega_keyboard_sdk.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // prev_ad holds the last ad name passed in, so ad 2 replaced ad 1.
        assertEquals("ad 2", DatabaseUtils.stringForQuery(database, "SELECT prev_ad FROM UserInfo", null));
        database.close();
        // The login bonus time was just updated, so the bonus is not due.
        assertFalse(user.isLoginBonusTime());

        // The same user logging back in keeps the counters; another user starts afresh.
        databaseManager.deleteUserId();
        // deleteUserId keeps the id as the old user id, and that is how logging back in as a
        // restores the count of 2.
        assertEquals("a", databaseManager.getUserInfo().getOldUserId());
        databaseManager.setUserId("a");
        assertEquals(2, databaseManager.getUserInfo().getLotteryCount());
        databaseManager.setUserId("");
        databaseManager.setUserId("b");
        user = databaseManager.getUserInfo();
        assertEquals(0, user.getLotteryCount());
        // A new user starts with a count of 0 and a login bonus due at once.
        assertTrue(user.isLoginBonusTime());

        // A lottery round resets the count and waits an hour.
        databaseManager.incrementLotteryCount("ad 3");
        databaseManager.updateLotteryTime();
        user = databaseManager.getUserInfo();
        assertEquals(0, user.getLotteryCount());
        assertFalse(user.isLotteryTime());
    }

    @Test
    public void oneCurrentTheme() {
        List<CustomTheme> changed = new ArrayList<>();
        // changed::add records each theme the listener is given.
        databaseManager.addOnChangeThemeListener(changed::add);
        databaseManager.addCustomTheme("first", 1, 2, CustomTheme.Type.USER_IMAGE);
        databaseManager.addCustomTheme("second", 3, 4, CustomTheme.Type.USER_IMAGE);
        // Adding themes does not make either of them current.
        assertNull(databaseManager.getCurrentCustomTheme());
        databaseManager.setCurrentCustomTheme(databaseManager.getCustomTheme("first"));
        databaseManager.setCurrentCustomTheme(databaseManager.getCustomTheme("second"));
        // Idling first lets any listener calls posted to the main looper run before they are
        // counted.
        ShadowLooper.idleMainLooper();
        assertEquals("second", databaseManager.getCurrentCustomTheme().getId());
        // One call for each setCurrentCustomTheme; the second carries the line colour 4 given to
        // second.
        assertEquals(2, changed.size());
        assertEquals(4, changed.get(1).getLineColor());
        // Only the themes not in use can be removed.
        assertTrue(databaseManager.canRemoveCustomThemes(1));
        // With two themes and one of them current, only one is free, so a count of 1 passes and 2
        // fails.
        assertFalse(databaseManager.canRemoveCustomThemes(2));
        databaseManager.removeCustomTheme("second");
        // Removing the current theme leaves no current theme and one record.
        assertNull(databaseManager.getCurrentCustomTheme());
        assertEquals(1, databaseManager.getNumCustomThemes(CustomTheme.Type.USER_IMAGE));
    }
}
