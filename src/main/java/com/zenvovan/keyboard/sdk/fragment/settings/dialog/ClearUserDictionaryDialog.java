/*
 * Shows a confirmation dialog that, when accepted, sends a single CLEAR_STORAGE user dictionary
 * command through a SessionExecutor. newInstance stores only the preference key, which the base
 * class needs to find its preference. The executor comes from getInstanceInitializedIfNecessary
 * with a SessionHandlerFactory for the current context.
 */
package com.zenvovan.keyboard.sdk.fragment.settings.dialog;

import android.os.Bundle;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoUserDictionaryStorage;
import com.zenvovan.keyboard.sdk.mozc.session.SessionExecutor;
import com.zenvovan.keyboard.sdk.mozc.session.SessionHandlerFactory;

public class ClearUserDictionaryDialog extends PreferenceDialogFragmentCompat {
    public static ClearUserDictionaryDialog newInstance(String key) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY, key);
        ClearUserDictionaryDialog dialog = new ClearUserDictionaryDialog();
        dialog.setArguments(bundle);
        return  dialog;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if ( positiveResult ) {
            SessionExecutor executor = SessionExecutor.getInstanceInitializedIfNecessary(
                    new SessionHandlerFactory(getContext()), getContext());
            // The command sets only its type; no dictionary id or other fields are set on the
            // builder. Cancelling sends nothing.
            executor.sendUserDictionaryCommand(
                    ProtoUserDictionaryStorage.UserDictionaryCommand.newBuilder()
                            .setType(ProtoUserDictionaryStorage.UserDictionaryCommand.CommandType.CLEAR_STORAGE)
                            .build());
        }
    }
}
