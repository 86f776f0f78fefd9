/*
 * Shows a multi-choice list dialog in which each checkbox is stored as its own boolean
 * SharedPreferences entry. newInstance copies the labels, keys and current values of an
 * AnytypeMultiSelectListPreference into the fragment arguments. onCreate restores those arrays and
 * keeps a separate working copy that the checkboxes edit. When the user confirms, onDialogClosed
 * passes the working copy to setValues, which writes only the keys whose values changed.
 */
package com.zenvovan.keyboard.sdk.fragment.settings.dialog;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

import com.zenvovan.keyboard.sdk.fragment.settings.preference.AnytypeMultiSelectListPreference;

/**
 * A preference dialog fragment for {@link AnytypeMultiSelectListPreference}.
 *
 */
public class AnytypeMultiSelectListDialog extends PreferenceDialogFragmentCompat {

    /**
     * Keys for the arguments and saved-state bundles. DIALOG_VALUE_KEY is used only in saved
     * state, because on first creation the working copy is built from the values.
     */
    private static final String ENTRY_KEY = "entry_list_key";
    private static final String KEY_KEY = "key_list_ley";
    private static final String VALUE_KEY = "value_list_key";
    private static final String DIALOG_VALUE_KEY = "dialog_value_list_key";

    /**
     * valueList holds the committed values and dialogValueList holds the unconfirmed checkbox
     * states. All four arrays are read as parallel arrays by index.
     */
    private boolean[] valueList;
    private boolean[] dialogValueList;
    private CharSequence[] keyList;
    private CharSequence[] entryList;

    public static AnytypeMultiSelectListDialog newInstance(AnytypeMultiSelectListPreference preference) {
        Bundle bundle = new Bundle();
        // ARG_KEY holds the preference key, which getPreference in the base class relies on to
        // find the preference again.
        bundle.putString(ARG_KEY, preference.getKey());
        bundle.putCharSequenceArray(ENTRY_KEY, preference.getEntrys());
        bundle.putCharSequenceArray(KEY_KEY, preference.getKeys());
        bundle.putBooleanArray(VALUE_KEY, preference.getValues());
        AnytypeMultiSelectListDialog dialog = new AnytypeMultiSelectListDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the fragment is recreated, unconfirmed checkbox changes come back from saved
        // state, so the user's toggles are not lost.
        if (savedInstanceState != null) {
            entryList = savedInstanceState.getCharSequenceArray(ENTRY_KEY);
            keyList = savedInstanceState.getCharSequenceArray(KEY_KEY);
            valueList = savedInstanceState.getBooleanArray(VALUE_KEY);
            dialogValueList = savedInstanceState.getBooleanArray(DIALOG_VALUE_KEY);
        } else {
            entryList = getArguments().getCharSequenceArray(ENTRY_KEY);
            keyList = getArguments().getCharSequenceArray(KEY_KEY);
            valueList = getArguments().getBooleanArray(VALUE_KEY);
            // Cloning keeps checkbox toggles out of valueList until the user confirms, so
            // cancelling leaves the committed values unchanged.
            dialogValueList = valueList.clone();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putCharSequenceArray(ENTRY_KEY, entryList);
        outState.putCharSequenceArray(KEY_KEY, keyList);
        outState.putBooleanArray(VALUE_KEY, valueList);
        outState.putBooleanArray(DIALOG_VALUE_KEY, dialogValueList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        if (entryList == null || keyList == null || valueList == null) {
            throw new IllegalStateException();
        }
        // For example, 3 entries with 2 keys fail here with "3, 2, 3", because every label needs a
        // key and a value at the same index.
        if (entryList.length != keyList.length || entryList.length != valueList.length) {
            throw new IllegalStateException("All entryList, keyList and valueList must have "
                    + "the same number of elements: " + entryList.length + ", "
                    + keyList.length + ", " + valueList.length);
        }
        // dialogValueList supplies the initial checked states, and the listener copies each toggle
        // back into it.
        builder.setMultiChoiceItems(entryList, dialogValueList, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                dialogValueList[which] = isChecked;
            }
        });
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // A negative or dismissed close throws away the working copy.
        if (positiveResult) {
            setValues(dialogValueList);
        }
    }

    public void setValues(boolean[] valueList) {
        // The old values are captured before valueList is replaced, so persistChanges can compare
        // against the previous state.
        boolean[] oldList = this.valueList.clone();
        this.valueList = valueList.clone();
        persistChanges(keyList, oldList, valueList);
    }

    private boolean persistChanges(CharSequence[] keyList, boolean[] oldList, boolean[] valueList) {
        SharedPreferences.Editor editor = getPreference().getSharedPreferences().edit();
        for (int i = 0; i < keyList.length; i++) {
            // With old values {true,false} and new values {true,true}, only keyList[1] is written.
            // A null oldList writes every key. apply() commits the edits asynchronously.
            if (oldList == null || oldList[i] != valueList[i]) {
                editor.putBoolean(keyList[i].toString(), valueList[i]);
            }
        }
        editor.apply();
        return true;
    }
}
