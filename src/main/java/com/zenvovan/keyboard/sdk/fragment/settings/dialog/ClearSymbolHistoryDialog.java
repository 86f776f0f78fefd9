/*
 * Shows a confirmation dialog that, when accepted, clears three generic storage types through a
 * SessionExecutor. newInstance stores only the preference key, which the base class uses to find
 * its preference. onDialogClosed gets the executor from getInstanceInitializedIfNecessary with a
 * SessionHandlerFactory for the current context.
 */
package com.zenvovan.keyboard.sdk.fragment.settings.dialog;

import android.os.Bundle;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands;
import com.zenvovan.keyboard.sdk.mozc.session.SessionExecutor;
import com.zenvovan.keyboard.sdk.mozc.session.SessionHandlerFactory;

public class ClearSymbolHistoryDialog extends PreferenceDialogFragmentCompat {

    public static ClearSymbolHistoryDialog newInstance(String key) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY, key);
        ClearSymbolHistoryDialog dialog = new ClearSymbolHistoryDialog();
        dialog.setArguments(bundle);
        return  dialog;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if ( positiveResult ) {
            SessionExecutor executor = SessionExecutor.getInstanceInitializedIfNecessary(
                    new SessionHandlerFactory(getContext()), getContext());
            // The emoji, emoticon and symbol histories are each cleared with a separate
            // clearStorage call. On a negative close none of them are touched.
            executor.clearStorage(ProtoCommands.GenericStorageEntry.StorageType.EMOJI_HISTORY);
            executor.clearStorage(ProtoCommands.GenericStorageEntry.StorageType.EMOTICON_HISTORY);
            executor.clearStorage(ProtoCommands.GenericStorageEntry.StorageType.SYMBOL_HISTORY);
        }
    }
}
