/*
 * Walks the user through enabling and selecting a keyboard and then creating a keyboard theme,
 * using the keyboard SDK's screens. Each screen is started for a result with its own request code.
 * onActivityResult rechecks whether the keyboard is enabled and selected and starts the next step:
 * enable, then select, then first settings, then theme creation. After a theme is created, the
 * other user-image themes are removed, a toast is shown and the activity finishes. A checkbox
 * stores in Preferences whether this screen should be skipped.
 */
package com.sydalor.momentdiary.announcement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.activity.ActivateKeyboardActivity;
import com.zenvovan.keyboard.sdk.model.CustomTheme;
import com.zenvovan.keyboard.sdk.util.KeyboardUtil;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.SimpleHeaderUIActivity;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.ContentView;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.utils.injection.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.announcement_encourage_keyboard_activity)
public class EncourageKeyboardSettingActivity extends SimpleHeaderUIActivity {

	/**
	 * Request codes that tell onActivityResult which SDK screen has returned.
	 */
	private static final int REQUEST_CODE_FIRST_SETTINGS = 2;
	private static final int REQUEST_CODE_KEYBOARD_SELECTED = 3;
	private static final int REQUEST_CODE_KEYBOARD_ENABLED = 4;
	private static final int REQUEST_CODE_CREATE_THEME = 5;

	@Inject private Preferences pref;
	@ViewById private CheckBox dontShowMe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Injection.injectActivity(this, EncourageKeyboardSettingActivity.class);
		super.onCreate(savedInstanceState);

		setTitleText(getString(R.string.activity_annouce_title));

		// Every toggle writes the checkbox state straight to preferences.
		dontShowMe.setOnCheckedChangeListener((v, b) -> { pref.setSkipEncourageKeyboard(b); });
		findViewById(R.id.settingButton).setOnClickListener(v -> { onSettingKeyboardButtonClick(v); });
	}

	public void onSettingKeyboardButtonClick(View view) {
		
		KeyboardUtil keyboardUtil = KeyboardUtil.sharedInstance(this);
		
		// Starts at the first unfinished step: enabling, then selecting, and otherwise goes
		// straight to theme creation.
		if (!keyboardUtil.isEnabled()) {
			KeyboardSDK keyboardSDK = KeyboardSDK.sharedInstance(this);
			keyboardSDK.startActivateKeyboardActivityForResult(this,ActivateKeyboardActivity.Type.ENABLED, REQUEST_CODE_KEYBOARD_ENABLED);
		}
		else if (!keyboardUtil.isSelected()) {
			KeyboardSDK keyboardSDK = KeyboardSDK.sharedInstance(this);
			keyboardSDK.startActivateKeyboardActivityForResult(this,ActivateKeyboardActivity.Type.SELECTED, REQUEST_CODE_KEYBOARD_SELECTED);
		}
		else {
			startCreateKeyboardTheme();
		}
	}

	/**
	 * 키보드 UI 편집화면 이동
	 */
	private void startCreateKeyboardTheme() {
		// The 14 text colours are offered in the theme editor. The line colours are the same list
		// with transparent first, so there are 15 and they sit one index later.
		List<Integer> textColors = new ArrayList<Integer>();
		textColors.add(Color.WHITE);
		textColors.add(0xFF8F8F8F);
		textColors.add(getResources().getColor(R.color.keyboard_color_light_pink));
		textColors.add(0xFFF2EDC0);
		textColors.add(getResources().getColor(R.color.keyboard_color_light_blue));
		textColors.add(0xFFD0CCE0);
		textColors.add(0xFFB4997C);
		textColors.add(0xFFFE4E4E);
		textColors.add(0xFF96E0A1);
		textColors.add(0xFF80D6FE);
		textColors.add(0xFF1658EF);
		textColors.add(0xFFFE1494);
		textColors.add(0xFF505050);
		textColors.add(Color.BLACK);

		List<Integer> lineColors = new ArrayList<Integer>();
		lineColors.add(Color.TRANSPARENT);
		lineColors.add(Color.WHITE);
		lineColors.add(0xFF8F8F8F);
		lineColors.add(getResources().getColor(R.color.keyboard_color_light_pink));
		lineColors.add(0xFFF2EDC0);
		lineColors.add(getResources().getColor(R.color.keyboard_color_light_blue));
		lineColors.add(0xFFD0CCE0);
		lineColors.add(0xFFB4997C);
		lineColors.add(0xFFFE4E4E);
		lineColors.add(0xFF96E0A1);
		lineColors.add(0xFF80D6FE);
		lineColors.add(0xFF1658EF);
		lineColors.add(0xFFFE1494);
		lineColors.add(0xFF505050);
		lineColors.add(Color.BLACK);

		KeyboardSDK keyboardSDK = KeyboardSDK.sharedInstance(this);
		keyboardSDK.startCreateThemeActivityForResult(this,REQUEST_CODE_CREATE_THEME, textColors, lineColors);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		KeyboardUtil keyboardUtil = KeyboardUtil.sharedInstance(this);

		switch (requestCode) {

			case REQUEST_CODE_KEYBOARD_ENABLED:

				// If the user also selected the keyboard on the enable screen, the select step is
				// skipped. If the keyboard is still not enabled, nothing starts and the user stays
				// on this screen.
				if (keyboardUtil.isEnabled()) {
					if (keyboardUtil.isSelected()) {
						KeyboardSDK keyboardSDK = KeyboardSDK.sharedInstance(this);
						keyboardSDK.startFirstSettingsActivityForResult(this, REQUEST_CODE_FIRST_SETTINGS);
					} else {
						// Enabled but not yet selected: ask to select the keyboard.
						KeyboardSDK keyboardSDK = KeyboardSDK.sharedInstance(this);
						keyboardSDK.startActivateKeyboardActivityForResult(this, ActivateKeyboardActivity.Type.SELECTED, REQUEST_CODE_KEYBOARD_SELECTED);
					}
				}
				break;

			case REQUEST_CODE_KEYBOARD_SELECTED:
				if (keyboardUtil.isSelected()) {
					//키보드 1차 설정 화면
					KeyboardSDK keyboardSDK = KeyboardSDK.sharedInstance(this);
					keyboardSDK.startFirstSettingsActivityForResult(this, REQUEST_CODE_FIRST_SETTINGS);
				}

				break;

			case REQUEST_CODE_FIRST_SETTINGS:
				// Theme creation starts only if the keyboard is still both enabled and selected
				// after the first settings screen.
				if (keyboardUtil.isEnabled()) {
					if (keyboardUtil.isSelected()) {
						startCreateKeyboardTheme();
					}
				}
				break;

			case REQUEST_CODE_CREATE_THEME:
				// A cancelled or other non-OK result leaves the activity open with nothing
				// changed.
				if(resultCode == Activity.RESULT_OK) {
					// Created custom theme.

					KeyboardSDK keyboardSDK = KeyboardSDK.sharedInstance(this);
					// data is read without a null check, so an OK result must carry an intent with
					// the new theme's id under "custom_theme_id".
					String customThemeId = data.getStringExtra("custom_theme_id");

					List<CustomTheme> customThemes = keyboardSDK.getCustomThemeList(CustomTheme.Type.USER_IMAGE);
					// With exactly one user-image theme there is nothing to prune. Otherwise every
					// theme whose id differs from the returned one is removed, and an empty list
					// removes nothing.
					if(customThemes != null && customThemes.size() != 1) {
						// Remove custom themes not selected.

						for(CustomTheme customTheme : customThemes) {
							if(!customTheme.getId().equals(customThemeId)) {
								keyboardSDK.removeCustomTheme(customTheme.getId());
							}
						}
					}
					Toast.makeText(this, R.string.toast_finish_keyboard_editing, Toast.LENGTH_SHORT).show();

					finish();
				}
		}
	}
}
