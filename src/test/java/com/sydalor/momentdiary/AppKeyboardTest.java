package com.sydalor.momentdiary;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zenvovan.keyboard.sdk.KeyboardSDKTest;
import com.zenvovan.keyboard.sdk.database.DatabaseManager;
import com.zenvovan.keyboard.sdk.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app sets up its keyboard SDK when it starts, as the SDK's own KeyboardApplication does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppKeyboardTest {

	@Test
	public void startSetsUpKeyboardSdk() throws Exception {
		KeyboardSDKTest.resetSdk();
		Application app = RuntimeEnvironment.getApplication();
		DatabaseManager databaseManager = DatabaseManager.sharedInstance(app);
		// The keyboard reads the application row without a null check: it is there, with no stamp servers yet.
		assertFalse(databaseManager.getApplicationInfo().isStampAvailable());
		assertTrue(databaseManager.getApplicationInfo().isStampSendEnabled());
		// The app's symbol and token come from its settings: placeholders the local servers accept.
		assertEquals(app.getString(R.string.keyboard_sdk_symbol), databaseManager.getAdInfo().getSymbol());
		UserInfo userInfo = databaseManager.getUserInfo();
		assertFalse(userInfo.isLogin());
		assertTrue(userInfo.isLoginBonusTime());

		// The next start of the process keeps one row in each table.
		KeyboardSDKTest.resetSdk();
		SQLiteDatabase database = SQLiteDatabase.openDatabase(app.getDatabasePath("omega_keyboard_sdk.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		for (String table : new String[] {"ApplicationInfo", "AdInfo", "UserInfo"}) {
			assertEquals(table, 1, DatabaseUtils.queryNumEntries(database, table));
		}
		database.close();
	}
}
