/*
 * Shows a confirmation dialog that, when accepted, calls clearUserHistory and clearUserPrediction
 * on a SessionExecutor. newInstance stores only the preference key for the base class. The
 * executor comes from getInstanceInitializedIfNecessary, which is given a SessionHandlerFactory
 * built on the current context.
 */
package com.zenvovan.keyboard.sdk.fragment.settings.dialog;

import android.os.Bundle;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

import com.zenvovan.keyboard.sdk.mozc.session.SessionExecutor;
import com.zenvovan.keyboard.sdk.mozc.session.SessionHandlerFactory;

public class ClearConversionHistoryDialog extends PreferenceDialogFragmentCompat {

    public static ClearConversionHistoryDialog newInstance(String key) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY, key);
        ClearConversionHistoryDialog dialog = new ClearConversionHistoryDialog();
        dialog.setArguments(bundle);
        return  dialog;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // On cancel or dismiss nothing is called.
        if ( positiveResult ) {
            SessionExecutor executor = SessionExecutor.getInstanceInitializedIfNecessary(
                    new SessionHandlerFactory(getContext()), getContext());
            executor.clearUserHistory();
            executor.clearUserPrediction();
        }
    }
}
