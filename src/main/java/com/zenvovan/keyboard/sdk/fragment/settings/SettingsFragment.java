/*
 * Builds a preference screen from XML resources chosen by a PreferencePage argument plus optional
 * extra resources, and navigates between such screens. Click listeners on known keys either open a
 * new SettingsFragment for another page, replacing the shared container and adding a back-stack
 * entry, or start the user dictionary tool activity. Certain preferences get custom dialog
 * fragments in place of the default ones. The container id, page and extra resource ids travel in
 * the argument bundle that newInstance builds, and nested pages are created through newInstance
 * too.
 */
package com.zenvovan.keyboard.sdk.fragment.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.preference.Preference;
import android.text.TextUtils;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.activity.UserDictionaryToolActivity;
import com.zenvovan.keyboard.sdk.fragment.settings.dialog.AnytypeMultiSelectListDialog;
import com.zenvovan.keyboard.sdk.fragment.settings.dialog.ClearConversionHistoryDialog;
import com.zenvovan.keyboard.sdk.fragment.settings.dialog.ClearSymbolHistoryDialog;
import com.zenvovan.keyboard.sdk.fragment.settings.dialog.ClearUserDictionaryDialog;
import com.zenvovan.keyboard.sdk.fragment.settings.preference.AnytypeMultiSelectListPreference;
import com.zenvovan.keyboard.sdk.mozc.MozcUtil;
import com.zenvovan.keyboard.sdk.mozc.preference.PreferencePage;
import com.zenvovan.keyboard.sdk.util.PreferenceUtil;
import com.takisoft.fix.support.v7.preference.PreferenceFragmentCompat;

import java.util.ArrayList;

public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Argument keys for the bundle built in newInstance and read back in onCreatePreferencesFix
     * and showPreferencePage.
     */
    public static final String ARG_CONTAINER_ID = "arg_container_id";
    public static final String ARG_PREFERENCE_PAGE = "arg_preference_page";
    public static final String ARG_ADD_CONTENTS = "arg_add_contents";

    public static SettingsFragment newInstance(@IdRes int containerId) {
        return newInstance(containerId, PreferencePage.SDK_KEYBOARD, null);
    }

    public static SettingsFragment newInstance(@IdRes int containerId, PreferencePage preferencePage) {
        return newInstance(containerId, preferencePage, null);
    }

    public static SettingsFragment newInstance(@IdRes int containerId, ArrayList<Integer> addContents) {
        return newInstance(containerId, PreferencePage.SDK_KEYBOARD, addContents);
    }

    /**
     * The page is stored as a Serializable enum. The extra resource list is stored only when it is
     * non-empty, so a null list and an empty list both leave the key absent and read back as null.
     */
    public static SettingsFragment newInstance(@IdRes int containerId, PreferencePage preferencePage, ArrayList<Integer> addContents) {
        SettingsFragment fragment = new SettingsFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_CONTAINER_ID, containerId);
        args.putSerializable(ARG_PREFERENCE_PAGE, preferencePage);
        if (addContents != null && !addContents.isEmpty()) {
            args.putIntegerArrayList(ARG_ADD_CONTENTS, addContents);
        }
        fragment.setArguments(args);

        return fragment;
    }

    @CallSuper
    @Override
    public void onCreatePreferencesFix(@Nullable Bundle savedInstanceState, String rootKey) {
        // A missing page argument falls back to SDK_KEYBOARD, the same default the shorter
        // newInstance overloads pass.
        PreferencePage page = getArguments().containsKey(ARG_PREFERENCE_PAGE) ?
                (PreferencePage) getArguments().getSerializable(ARG_PREFERENCE_PAGE) : PreferencePage.SDK_KEYBOARD;

        // Which resources load depends on the page, the debug flag from MozcUtil and a build-time
        // boolean resource. They are added in the returned order, so the entries of later XML
        // files appear below those of earlier ones.
        boolean sendingFeatureEnabled = getResources().getBoolean(R.bool.sending_information_features_enabled);
        for (Integer id : PreferencePage.getResourceIdList(page, MozcUtil.isDebug(getActivity()), sendingFeatureEnabled)) {
            addPreferencesFromResource(id);
        }

        // Extra resources are added after the page's own, so their entries come last on the
        // screen.
        ArrayList<Integer> addContents = getArguments().getIntegerArrayList(ARG_ADD_CONTENTS);
        if (addContents != null && !addContents.isEmpty()) {
            for (Integer id : addContents) {
                addPreferencesFromResource(id);
            }
        }

        // 特殊なPreferenceの初期化
        PreferenceUtil.initializeSpecialPreferences(getPreferenceManager());

        // updatePreferences runs after every resource is added, so findPreference can see
        // preferences from both the page and the extra resources.
        updatePreferences();
    }

    @CallSuper
    protected void updatePreferences() {
        Preference keyboardPreference = findPreference("pref_keyboard");
        if (keyboardPreference != null) {
            keyboardPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showPreferencePage(PreferencePage.SDK_KEYBOARD);
                    return true;
                }
            });
        }

        Preference softwareKeyboardAdvancedPreference = findPreference("pref_software_keyboard_advanced_settings");
        if (softwareKeyboardAdvancedPreference != null) {
            softwareKeyboardAdvancedPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showPreferencePage(PreferencePage.SDK_SOFTWARE_KEYBOARD);
                    return true;
                }
            });
        }

        Preference clearDictionaryPreference = findPreference("pref_dictionary_clear_key");
        if (clearDictionaryPreference != null) {
            clearDictionaryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showPreferencePage(PreferencePage.SDK_CLEAR_DICTIONARY);
                    return true;
                }
            });
        }

        Preference userDictionaryToolPreference = findPreference("pref_dictionary_user_dictionary_tool_key");
        if (userDictionaryToolPreference != null) {
            userDictionaryToolPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivityOf(UserDictionaryToolActivity.class);
                    return true;
                }
            });
        }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        DialogFragment dialogFragment = null;
        if (preference instanceof AnytypeMultiSelectListPreference) {
            dialogFragment = AnytypeMultiSelectListDialog.newInstance(AnytypeMultiSelectListPreference.class.cast(preference));
        } else if (TextUtils.equals("pref_clear_conversion_history", preference.getKey())) {
            dialogFragment = ClearConversionHistoryDialog.newInstance(preference.getKey());
        } else if (TextUtils.equals("pref_clear_symbol_history", preference.getKey())) {
            dialogFragment = ClearSymbolHistoryDialog.newInstance(preference.getKey());
        } else if (TextUtils.equals("pref_clear_user_dictionary", preference.getKey())) {
            dialogFragment = ClearUserDictionaryDialog.newInstance(preference.getKey());
        }

        if (dialogFragment == null) {
            super.onDisplayPreferenceDialog(preference);
        } else {
            // Setting this fragment as the target lets the dialog reach back to it, and the
            // dialog's class name becomes its fragment tag.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), dialogFragment.getClass().getName());
        }
    }

    private void showPreferencePage(PreferencePage page) {
        // R.id.container is used when the argument is absent. The new page gets the same container
        // id, so its own navigation keeps replacing that container. The extra resource list is not
        // passed on, so nested pages show only their page's resources.
        int containerId = getArguments().getInt(ARG_CONTAINER_ID, R.id.container);
        SettingsFragment fragment = newInstance(containerId, page);
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The page name serves as both the fragment tag and the back-stack name, so Back pops to
        // the previous page.
        transaction.replace(containerId, fragment, page.name());
        transaction.addToBackStack(page.name());
        transaction.commit();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("設定");
    }

    /**
     * Goes through getActivity(), so it must be called while the fragment is attached;
     * onActivityCreated meets that.
     */
    protected void setTitle(CharSequence title) {
        getActivity().setTitle(title);
    }

    private void startActivityOf(Class<? extends Activity> cls) {
        // The application context only supplies the package for the explicit Intent; the launch
        // itself goes through the fragment's startActivity.
        startActivity(new Intent(getContext().getApplicationContext(), cls));
    }
}
