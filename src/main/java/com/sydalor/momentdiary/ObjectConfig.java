package com.sydalor.momentdiary;

import android.app.Activity;

import com.sydalor.momentdiary.cloudbackup.CloudBackupActivity;
import com.sydalor.momentdiary.cloudbackup.CloudBackupPreRegisterActivity;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.thirdparty.ThirdPartyObjectConfig;
import com.sydalor.momentdiary.utils.injection.annotations.Bean;

/**
 * The app's bean config, registered by App.onCreate. It extends ThirdPartyObjectConfig so the
 * third-party bindings (Flurry, Imobile) are registered with it.
 */
public class ObjectConfig extends ThirdPartyObjectConfig {

	/**
	 * The first cloud backup screen: the account entrance (make an account or log in) while no
	 * account is stored on this device, else the backup screen itself. Decided on every call.
	 */
	@Bean
	Class<? extends Activity> cloudBackupEntrance() {
		String userName = Preferences.getInstance().getUserName();
		if (userName == null || userName.isEmpty()) {
			return CloudBackupPreRegisterActivity.class;
		}
		return CloudBackupActivity.class;
	}
}
