/*
 * Builds the settings screen from R.xml.pref, optionally rooted at a nested screen key, and wires
 * the preferences that need behaviour beyond plain storage. onCreate injects dependencies, asks
 * for storage permission, looks up known preferences by key and attaches listeners. A lookup
 * returns null when the current root does not hold that key, so every use is guarded. onResume
 * refreshes summaries and the passcode checkbox from stored state, since that state can change
 * while another screen or activity is showing. Custom preference types open their own dialog
 * fragments through onDisplayPreferenceDialog, and the reminder, past-today and passcode switches
 * call their managers when toggled.
 */
package com.sydalor.momentdiary.pref;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import android.support.v4.app.DialogFragment;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;

import com.sydalor.momentdiary.ProductManager;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.accounts.AccountBlzLogic;
import com.sydalor.momentdiary.cloudbackup.AutoCloudBackupManager;
import com.sydalor.momentdiary.lock.PassWordEnterActivity;
import com.sydalor.momentdiary.multipicture.MultiPicCacheManager;
import com.sydalor.momentdiary.presenter.past_today.PastTodaySettingManager;
import com.sydalor.momentdiary.reminder.ReminderManager;
import com.sydalor.momentdiary.pref.preferecedialogfragment.BackSelectPrefDialog;
import com.sydalor.momentdiary.pref.preferecedialogfragment.CardAlphaPrefDialog;
import com.sydalor.momentdiary.pref.preferecedialogfragment.ClassicCalendarBackAlphaPrefDialog;
import com.sydalor.momentdiary.pref.preferecedialogfragment.ClassicCalendarDividerColorSelectPrefDialog;
import com.sydalor.momentdiary.pref.preferecedialogfragment.ClassicCalendarFocusCellColorSelectPrefDialog;
import com.sydalor.momentdiary.pref.preferecedialogfragment.ClassicCalendarFontColorSelectPrefDialog;
import com.sydalor.momentdiary.pref.preferecedialogfragment.DayColorSelectPrefDialog;
import com.sydalor.momentdiary.pref.preferecedialogfragment.DiaryFontColorSelectPrefDialog;
import com.sydalor.momentdiary.pref.preferecedialogfragment.HeaderFooterColorAlphaSelectPrefDialog;
import com.sydalor.momentdiary.pref.preferecedialogfragment.HeaderFooterColorSelectPrefDialog;
import com.sydalor.momentdiary.pref.preferecedialogfragment.NewBackupPrefDialog;
import com.sydalor.momentdiary.pref.preferecedialogfragment.NewRestorePrefDialog;
import com.sydalor.momentdiary.pref.preferecedialogfragment.PasscodeEditPrefDialog;
import com.sydalor.momentdiary.pref.preferecedialogfragment.RestorePrefDialog;
import com.sydalor.momentdiary.pref.preferecedialogfragment.ScrollCalendarBackAlphaPrefDialog;
import com.sydalor.momentdiary.pref.preferecedialogfragment.ScrollCalendarDividerColorSelectPrefDialog;
import com.sydalor.momentdiary.pref.preferecedialogfragment.ScrollCalendarFontColorSelectPrefDialog;
import com.sydalor.momentdiary.pref.preferecedialogfragment.SeekBarPrefDialog;
import com.sydalor.momentdiary.pref.preferecedialogfragment.SignupPrefDialog;
import com.sydalor.momentdiary.storage.ExternalStorageManager;
import com.sydalor.momentdiary.utils.PermissionUtil;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;

/**
 * アクティビティ[PrefActivity]に組み込むPreferenceFragment(Compat)。
 */
public class PrefFragment extends PreferenceFragmentCompat {

    // アクティビティ呼び出し用のリクエストコード
    private static final int REQUEST_CODE_FIRST_SETTINGS = 2;
    private static final int REQUEST_CODE_KEYBOARD_SELECTED = 3;
    private static final int REQUEST_CODE_KEYBOARD_ENABLED = 4;
    private static final int REQUEST_CODE_CREATE_THEME = 5;
    /**
     * This is the tag string the support preference library uses for its own dialogs, so the check
     * in onDisplayPreferenceDialog also sees dialogs shown by super.onDisplayPreferenceDialog.
     */
    private static final String DIALOG_FRAGMENT_TAG =
            "android.support.v7.preference.PreferenceFragment.DIALOG";
    /**
     * Read only in onDisplayPreferenceDialog, to pass premium status to the font colour dialogs in
     * the vanilla build.
     */
    @Inject
    private AccountBlzLogic accountBlzLogic;


    private EditText hint;
    /**
     * Set by findAllPreferences; each stays null when this fragment's root screen does not contain
     * that key.
     */
    private CheckBoxPreference pastTodayEnabledPreference;
    private CheckBoxPreference reminderOnOff;
    private PreferenceScreen reminderRepeatPreference;
    private Preference reminderTime;
    private CheckBoxPreference passcodeCheckPreference;
    private Preference autoCloudBackupPreference;
    private PreferenceScreen classicCalendarPreference;
    private PreferenceScreen scrollCalendarPreference;
    private Preference versionInfoPreference;

    /**
     * Matched in onRequestPermissionsResult to handle the request made in onCreate.
     */
    protected static final int REQUEST_CODE_STORAGE_PERMISSION = 7;
    /**
     * Holds the same permission that onRequestPermissionsResult names through
     * Manifest.permission.WRITE_EXTERNAL_STORAGE. It is protected and non-final, so a subclass can
     * change what onCreate checks.
     */
    protected String storagePermission = "android.permission.WRITE_EXTERNAL_STORAGE";

    @Inject
    private Preferences pref;
    @Inject
    private AutoCloudBackupManager autoCloudBackupManager;
    @Inject
    private ExternalStorageManager storageAccessManager;

    /************
     * 4. ライフサイクル
     ************/

    /**
     * [4-1. 作成]
     * 初めて生成された時に呼び出されるので、
     * プリファレンスの読み込み等画面表示以外の事はここで行う。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before the @Inject fields are read later in this method
        // and in onResume.
        Injection.inject(this, PrefFragment.class);
        super.onCreate(savedInstanceState);

        // Checked each time a PrefFragment is created, nested screens included, and requested
        // while not held; the answer arrives in onRequestPermissionsResult.
        if (!PermissionUtil.checkPermission(getActivity(), storagePermission)) {
            requestPermissions(new String[]{storagePermission}, REQUEST_CODE_STORAGE_PERMISSION);
        }

        // Must follow super.onCreate, which calls onCreatePreferences to inflate the hierarchy;
        // before that call every lookup would return null.
        findAllPreferences();

        // These null checks are needed because a fragment rooted at a nested screen holds only
        // that screen's preferences.
        if (passcodeCheckPreference != null)
            passcodeCheckPreference.setOnPreferenceChangeListener(this.onPasscodeCheckClick);

        if (pastTodayEnabledPreference != null)
            pastTodayEnabledPreference.setOnPreferenceChangeListener(this.onPastTodayEnabledClick);

        if (reminderOnOff != null)
            setupReminder();

        if (classicCalendarPreference != null) {
            classicCalendarPreference.setOnPreferenceClickListener(preference -> {
                // Prompts only while another calendar theme is displayed. OK stores old_calendar
                // as the displayed theme, and cancel leaves it unchanged.
                if (!pref.getDisplayingCalendarTheme().equals("old_calendar"))
                    new AlertDialog.Builder(getContext()).setTitle(R.string.dialog_pref_change_classic_calendar_theme_title)
                            .setMessage(R.string.dialog_pref_change_classic_calendar_theme_message)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> pref.setDisplayingCalendarTheme("old_calendar"))
                            .setNegativeButton(android.R.string.cancel, null).show();
                return true;
            });
        }

        if (scrollCalendarPreference != null) {
            scrollCalendarPreference.setOnPreferenceClickListener(preference -> {
                // The mirror case prompts only while old_calendar is displayed; any other stored
                // value skips the dialog. OK stores scroll_calendar.
                if (pref.getDisplayingCalendarTheme().equals("old_calendar"))
                    new AlertDialog.Builder(getContext()).setTitle(R.string.dialog_pref_change_scroll_calendar_theme_title)
                            .setMessage(R.string.dialog_pref_change_scroll_calendar_theme_message)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> pref.setDisplayingCalendarTheme("scroll_calendar"))
                            .setNegativeButton(android.R.string.cancel, null).show();
                return true;
            });
        }

        // When auto cloud backup cannot be used, the preference is greyed out rather than removed.
        if (!autoCloudBackupManager.canUseAutoCloudBackup() && autoCloudBackupPreference != null) {
            autoCloudBackupPreference.setEnabled(false);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // rootKey is null for the root fragment and is the nested screen's key when PrefActivity
        // passed ARG_PREFERENCE_ROOT, so this one XML serves every screen.
        setPreferencesFromResource(R.xml.pref, rootKey);
    }

    /**
     * 外部ストレージが読み込み不可能になっていないかを確認し、
     * 各プリファレンスの表示を最新の状態に更新する。
     */
    @Override
    public void onResume() {
        super.onResume();
        // When Back returns to the root fragment from a nested screen that PrefActivity had
        // titled, this puts the default title back.
        setToolbarTitle();

        // Only warns; the settings stay usable.
        if (!storageAccessManager.canReadStorage())
            Toast.makeText(getActivity(), R.string.pref_and_scroll_calendar_toast_msg_cannot_read_storage, Toast.LENGTH_SHORT).show();

        // Repeat days can be edited on the nested remind_repeat screen, so the summary is rebuilt
        // whenever this fragment comes back into view.
        if (reminderOnOff != null)
            refreshRemindRepeatSummary();

        if (this.versionInfoPreference != null)
            showVersionInfo();

        // Re-read on every resume, so the checkbox shows the stored pass mode after returning from
        // PassWordEnterActivity instead of the value the tap set.
        if (this.passcodeCheckPreference != null)
            this.passcodeCheckPreference.setChecked(pref.isPassMode());

    }

    public void setToolbarTitle() {
        // Only the root fragment has no arguments. Nested fragments carry ARG_PREFERENCE_ROOT and
        // keep the title that PrefActivity took from the screen.
        if(getArguments() == null){
            ((PrefActivity) getActivity()).setToolbarTitle(R.string.activities_and_core_and_scroll_calendar_op_menu_pref);
        }
    }

    /**
     * [4-2. 破棄]
     *
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * [4-3. 一時停止]
     *
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /********************************************************************
     *
     * [7. GUIや各種オブジェクト全般の作成・設定]
     *
     ********************************************************************/

    /**************************************************
     * 7-1. リソースからのGUIの作成・設定
     **************************************************/


    protected void findAllPreferences() {
        // Keys come from R.xml.pref. A key outside the current root yields null, and the casts
        // rely on the XML declaring these preference types.
        versionInfoPreference = findPreference("version_information");
        autoCloudBackupPreference = findPreference("auto_cloudbackup");
        passcodeCheckPreference = (CheckBoxPreference) findPreference("check_password_lock");
        reminderRepeatPreference = (PreferenceScreen) findPreference("remind_repeat");
        reminderOnOff = (CheckBoxPreference) findPreference("reminder");
        reminderTime = findPreference("remind_time");
        pastTodayEnabledPreference = (CheckBoxPreference) findPreference("past_today_enabled");
        classicCalendarPreference = (PreferenceScreen) findPreference("main_apparence_classic_calendar");
        scrollCalendarPreference = (PreferenceScreen) findPreference("main_apparence_scroll_calendar");
    }

    /**
     * リマインダーオンオフの設定状態に合わせて、サマリーを設定する。
     *
     * @param isOn リマインダーの設定状態
     */
    private void refreshReminderOnOffSumary(CheckBoxPreference preference, boolean isOn) {
        // The summary text is chosen from the state passed in, not from the checkbox, so callers
        // can show a value before it is stored.
        if (isOn)
            preference.setSummary(R.string.pref_disable_reminder);
        else
            preference.setSummary(R.string.pref_enable_reminder);


    }

    /**
     * リマインダーの繰り返し曜日の設定状態に合わせて、サマリーを設定する。
     * 曜日はビットフラグ(日曜=0x01 … 土曜=0x40)で保持されている。
     */
    private void refreshRemindRepeatSummary() {
        // Each weekday is one bit, as noted above. 62 is 0x02|0x04|0x08|0x10|0x20, 65 is
        // 0x01|0x40, and 127 sets all seven bits, so these sets get a named summary.
        int days = ReminderManager.loadDays();

        if (days == 0) {
            reminderRepeatPreference.setSummary(R.string.reminder_repeat_none);
        } else if (days == 62) {
            // 月〜金
            reminderRepeatPreference.setSummary(R.string.common_date_weekdays);
        } else if (days == 65) {
            // 土日
            reminderRepeatPreference.setSummary(R.string.common_date_weekend);
        } else if (days == 127) {
            // 全曜日
            reminderRepeatPreference.setSummary(R.string.common_date_everyday);
        } else {
            // Any other mix lists the set days from Sunday to Saturday, each followed by a space.
            // For example, days = 0x05 (0x01|0x04) gives the Sunday and Tuesday names with one
            // space between them.
            String summary = "", day;
            if ((days & 0x01) != 0) {
                day = getResources().getString(R.string.common_date_sun);
                summary += day + " ";
            }
            if ((days & 0x02) != 0) {
                day = getResources().getString(R.string.common_date_mon);
                summary += day + " ";
            }
            if ((days & 0x04) != 0) {
                day = getResources().getString(R.string.common_date_tue);
                summary += day + " ";
            }
            if ((days & 0x08) != 0) {
                day = getResources().getString(R.string.common_date_wed);
                summary += day + " ";
            }
            if ((days & 0x10) != 0) {
                day = getResources().getString(R.string.common_date_thu);
                summary += day + " ";
            }
            if ((days & 0x20) != 0) {
                day = getResources().getString(R.string.common_date_fri);
                summary += day + " ";
            }
            if ((days & 0x40) != 0) {
                day = getResources().getString(R.string.common_date_sat);
                summary += day + " ";
            }

            // Removes the single trailing space after the last day. If none of the seven low bits
            // is set, summary stays empty and this check skips it.
            if (summary.endsWith(" ")) {
                summary = summary.substring(0, (summary.length() - " ".length()));
            }

            reminderRepeatPreference.setSummary(summary);
        }
    }

    /**
     * リマインダーの時刻の設定状態に合わせて、サマリーを設定する。
     */
    private void refreshRemindTimeSummary() {
        int hour = ReminderManager.loadHour();
        int min = ReminderManager.loadMin();
        // Both parts are zero-padded to two digits, so hour 9 and minute 5 give "09 : 05".
        String summary = (hour < 10 ? "0" : "") + hour + " : "
                + (min < 10 ? "0" : "") + min;
        reminderTime.setSummary(summary);
    }

    private void setupReminder() {
        // The checkbox is seeded from ReminderManager's stored state, and the summary from that
        // same value.
        reminderOnOff.setChecked(ReminderManager.isOnReminder());
        refreshReminderOnOffSumary(reminderOnOff, reminderOnOff.isChecked());
        reminderOnOff.setOnPreferenceChangeListener(onReminderOnOffClick);

        // Relies on remind_time and remind_repeat being present whenever the reminder checkbox is,
        // because only that checkbox is null-checked before this call.
        refreshRemindTimeSummary();
        reminderTime.setOnPreferenceClickListener(onReminderTimeClickListener);

        refreshRemindRepeatSummary();
    }

    private Preference.OnPreferenceChangeListener onReminderOnOffClick = (preference, newValue) -> {
        // newValue is the value after the tap. The library runs this listener before it stores the
        // value, so the summary is built from newValue, not from the checkbox.
        Boolean isSet = (Boolean) newValue;
        refreshReminderOnOffSumary(reminderOnOff, isSet);
        if (isSet) {
            ReminderManager.setReminder(getActivity());
            Toast.makeText(getActivity(), R.string.reminder_update_toast_msg, Toast.LENGTH_SHORT).show();
        } else
            ReminderManager.stopReminder(getActivity());
        // true lets the checkbox store the new value.
        return true;
    };

    private Preference.OnPreferenceClickListener onReminderTimeClickListener = preference -> {

        // The picker opens on the stored time in 24-hour mode.
        new TimePickerDialog(getActivity(), (view, hourOfDay, minute) -> {
                    // The time is saved first, so the summary refresh and the rescheduling below
                    // both read the new values.
                    ReminderManager.saveTime(hourOfDay, minute);
                    refreshRemindTimeSummary();
                    // Reschedules only while the reminder is switched on.
                    ReminderManager.setReminderIfReminderIsOn(getActivity());
                }, ReminderManager.loadHour(),
                ReminderManager.loadMin(), true)
                .show();
        // Returns false, so the click is not reported as handled by this listener.
        return false;

    };

    private Preference.OnPreferenceChangeListener onPastTodayEnabledClick = (preference, newValue) -> {
        // The alarm is set only if the stored flag says none is set, and cancelled only if it says
        // one is. Returning true then stores the new checkbox value.
        if ((boolean) newValue) {
            if (!pref.getIsPastTodayAlarmSetted())
                PastTodaySettingManager.setPastTodayAlarm();
        } else {
            if (pref.getIsPastTodayAlarmSetted()) {
                PastTodaySettingManager.cancelPastTodayAlarm();
            }
        }
        return true;
    };

    /**
     * パスコードロックのオンオフ変更時の処理.
     * オンにした場合はパスコード設定画面を開き、オフにした場合はパスコードロックを解除する。
     */
    private Preference.OnPreferenceChangeListener onPasscodeCheckClick = (preference, newValue) -> {
        // Turning the lock on does not set pass mode here; it opens PassWordEnterActivity in edit
        // mode, and onResume later syncs the checkbox to pref.isPassMode(). Turning it off clears
        // pass mode at once.
        if ((boolean) newValue) {
            Intent intent = new Intent(getActivity(), PassWordEnterActivity.class);
            intent.putExtra("password_mode", "edit");
            getActivity().startActivity(intent);
        } else {
            //ここでpassModeをfalse
            pref.setPassMode(false);
        }
        return true;
    };

    /**
     * 独自Preferenceに対応するダイアログを表示する。
     * 既にダイアログが表示されている場合は何もしない。
     *
     * @param preference
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {

        // Any fragment already under the shared tag, from this method or from the library, blocks
        // a second dialog.
        boolean displayed = getFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG) != null;

        if (displayed) {
            return;
        }

        final DialogFragment dialogFragment;
        // The chain tests types with instanceof in order, so if one of these preference classes
        // extends another, the subclass must come first or it will get the parent's dialog.
        if (preference instanceof NewBackupPreference) {
            dialogFragment = NewBackupPrefDialog.newInstance(preference.getKey());
        } else if (preference instanceof NewRestorePreference) {
            dialogFragment = NewRestorePrefDialog.newInstance(preference.getKey());
        } else if (preference instanceof RestorePreference) {
            dialogFragment = RestorePrefDialog.newInstance(preference.getKey());
        } else if (preference instanceof SignupPreference) {
            dialogFragment = SignupPrefDialog.newInstance(preference.getKey());
        } else if (preference instanceof BackSelectPreference) {
            dialogFragment = BackSelectPrefDialog.newInstance(preference.getKey());
        } else if (preference instanceof HeaderFooterColorSelectPreference) {
            dialogFragment = HeaderFooterColorSelectPrefDialog.newInstance(preference.getKey());
        } else if (preference instanceof HeaderFooterColorAlphaSelectPreference) {
            dialogFragment = HeaderFooterColorAlphaSelectPrefDialog.newInstance(preference.getKey());
        } else if (preference instanceof DayColorSelectPreference) {
            dialogFragment = DayColorSelectPrefDialog.newInstance(preference.getKey());
        } else if (preference instanceof DiaryFontColorSelectPreference) {
            dialogFragment = DiaryFontColorSelectPrefDialog.newInstance(preference.getKey());
            // In the vanilla build the dialog is told whether the account is premium; in other
            // builds setIsPremium is never called.
            if (ProductManager.isVanillaType()) {
                //DialogFragmentにはsetIsPremiumがないのでキャストして呼ぶ。
                ((DiaryFontColorSelectPrefDialog) dialogFragment).setIsPremium(accountBlzLogic.isPremium());
            }

        } else if (preference instanceof SeekBarPreference) {
            dialogFragment = SeekBarPrefDialog.newInstance(preference.getKey());
        } else if (preference instanceof CardAlphaPreference) {
            dialogFragment = CardAlphaPrefDialog.newInstance(preference.getKey());
        } else if (preference instanceof PasscodeEditPreference) {
            dialogFragment = PasscodeEditPrefDialog.newInstance(preference.getKey());
        } else if (preference instanceof ClassicCalendarFontColorSelectPreference) {
            dialogFragment = ClassicCalendarFontColorSelectPrefDialog.newInstance(preference.getKey());
            if (ProductManager.isVanillaType())
                ((ClassicCalendarFontColorSelectPrefDialog) dialogFragment).setIsPremium(accountBlzLogic.isPremium());
        } else if (preference instanceof ScrollCalendarFontColorSelectPreference) {
            dialogFragment = ScrollCalendarFontColorSelectPrefDialog.newInstance(preference.getKey());
            if (ProductManager.isVanillaType())
                ((ScrollCalendarFontColorSelectPrefDialog) dialogFragment).setIsPremium(accountBlzLogic.isPremium());
        } else if (preference instanceof ScrollCalendarDividerColorSelectPreference) {
            dialogFragment = ScrollCalendarDividerColorSelectPrefDialog.newInstance(preference.getKey());
        } else if (preference instanceof ClassicCalendarDividerColorSelectPreference) {
            dialogFragment = ClassicCalendarDividerColorSelectPrefDialog.newInstance(preference.getKey());
        } else if (preference instanceof ScrollCalendarBackAlphaPreference) {
            dialogFragment = ScrollCalendarBackAlphaPrefDialog.newInstance(preference.getKey());
        } else if (preference instanceof ClassicCalendarBackAlphaPreference) {
            dialogFragment = ClassicCalendarBackAlphaPrefDialog.newInstance(preference.getKey());
        } else if (preference instanceof ClassicCalendarFocusCellColorPreference) {
            dialogFragment = ClassicCalendarFocusCellColorSelectPrefDialog.newInstance(preference.getKey());
        } else {
            // Types not listed here fall back to the library's built-in dialogs, which show under
            // the same tag.
            super.onDisplayPreferenceDialog(preference);
            return;
        }

        // Sets this fragment as the dialog's target, the way the library's own preference dialogs
        // find their Preference by key.
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
    }

    /**************************************************
     * その他の処理
     **************************************************/

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_STORAGE_PERMISSION:
                // The request from onCreate asks for one permission, so exactly one granted result
                // is expected. On grant, the media list is built unless caching is already done.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!MultiPicCacheManager.isCachingDone())
                        MultiPicCacheManager.initializeMediaDataList();

                } else
                    PermissionUtil.onPermissionNotGranted(
                            getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            getString(R.string.momentdiary_alert_msg_grant_storage_permission),
                            getString(R.string.momentdiary_alert_msg_never_show_storage_permission_dialog_message),
                            dialog -> {
                                // The callback finishes the host activity and then sends the whole
                                // task to the back.
                                getActivity().finish();
                                getActivity().moveTaskToBack(true);
                            });
                break;
        }
    }

    private void showVersionInfo() {
        try {
            // The summary shows versionName followed by versionCode in parentheses, for example
            // "1.2 (12)". The package queried is this app's own, and if it is not found the
            // summary is left unchanged.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
            this.versionInfoPreference.setSummary(packageInfo.versionName + " (" + packageInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            // nothing to do
        }
    }

}
