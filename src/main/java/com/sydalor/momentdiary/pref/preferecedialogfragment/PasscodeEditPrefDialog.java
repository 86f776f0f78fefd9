/*
 * Changes the passcode and its hint. onBindDialogView finds both fields and fills only the hint
 * from Preferences, so the code field starts empty. On OK, code and hint are saved together only
 * if isValidPassCode accepts the code. Otherwise a toast asks for four digits and nothing is
 * stored, not even the hint.
 */
package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.os.Bundle;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.pref.Preferences;

/**
 * Changes the passcode (4 digits) and its hint, the values PassWordActivity checks and shows.
 */
public class PasscodeEditPrefDialog extends PreferenceDialogFragmentCompat {

    private EditText codeEdit;
    private EditText hintEdit;

    public static PasscodeEditPrefDialog newInstance(String key) {
        final PasscodeEditPrefDialog fragment = new PasscodeEditPrefDialog();
        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        codeEdit = (EditText) view.findViewById(R.id.passcode_edit_code);
        hintEdit = (EditText) view.findViewById(R.id.passcode_edit_hint);
        hintEdit.setText(Preferences.getInstance().getPassCodeHint());
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (!positiveResult) {
            return;
        }
        // For example, "0123" passes and is saved, while "123", "12345" and "12a4" are refused.
        String code = codeEdit.getText().toString();
        if (!isValidPassCode(code)) {
            Toast.makeText(getActivity(), R.string.lock_toast_msg_passcode_four_digits, Toast.LENGTH_SHORT).show();
            return;
        }
        Preferences preferences = Preferences.getInstance();
        preferences.setPassCode(code);
        // The hint is saved as typed, even when empty, and only after the code was accepted.
        preferences.setPassCodeHint(hintEdit.getText().toString());
        Toast.makeText(getActivity(), R.string.lock_toast_msg_passcode_saved, Toast.LENGTH_SHORT).show();
    }

    /**
     * PassWordActivity compares after exactly four key presses, so only four digits can match.
     */
    public static boolean isValidPassCode(String code) {
        // matches needs the whole string to fit, which means exactly four characters, each 0 to 9;
        // null is refused before the call.
        return code != null && code.matches("[0-9]{4}");
    }
}
