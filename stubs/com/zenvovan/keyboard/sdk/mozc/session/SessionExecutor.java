// Stand-in for the Mozc input engine's session executor, which no registry serves. The stand-in
// engine converts nothing, so its only stores are the user dictionary and the history the
// keyboard keeps in shared preferences; these calls clear them.
package com.zenvovan.keyboard.sdk.mozc.session;

import android.content.Context;

import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoUserDictionaryStorage;
import com.zenvovan.keyboard.sdk.mozc.userdictionary.UserDictionary;

public class SessionExecutor {
    /** Shared preferences file of the committed-word history and prediction data. */
    public static final String HISTORY_PREFERENCES = "mozc_history";
    /** Shared preferences file of the symbol, emoticon and emoji histories, one key per kind. */
    public static final String STORAGE_PREFERENCES = "mozc_storage";

    private static SessionExecutor instance;

    private final Context context;

    private SessionExecutor(Context context) {
        this.context = context;
    }

    public static SessionExecutor getInstanceInitializedIfNecessary(SessionHandlerFactory factory, Context context) {
        if (instance == null) {
            instance = new SessionExecutor(factory.getContext());
        }
        return instance;
    }

    public void clearUserHistory() {
        context.getSharedPreferences(HISTORY_PREFERENCES, Context.MODE_PRIVATE).edit().remove("history").apply();
    }

    public void clearUserPrediction() {
        context.getSharedPreferences(HISTORY_PREFERENCES, Context.MODE_PRIVATE).edit().remove("prediction").apply();
    }

    public void clearStorage(ProtoCommands.GenericStorageEntry.StorageType type) {
        context.getSharedPreferences(STORAGE_PREFERENCES, Context.MODE_PRIVATE).edit().remove(type.name()).apply();
    }

    /**
     * CLEAR_STORAGE removes every user dictionary entry. The returned status is always true.
     */
    public boolean sendUserDictionaryCommand(ProtoUserDictionaryStorage.UserDictionaryCommand command) {
        if (command.getType() == ProtoUserDictionaryStorage.UserDictionaryCommand.CommandType.CLEAR_STORAGE) {
            UserDictionary.getInstance(context).clear();
        }
        return true;
    }
}
