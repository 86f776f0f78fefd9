// Stand-in for the Mozc input engine's protocol-buffer commands, which no registry serves: only
// the storage kinds the settings screen clears.
package com.zenvovan.keyboard.sdk.mozc.protobuf;

public final class ProtoCommands {

    private ProtoCommands() {}

    public static final class GenericStorageEntry {

        private GenericStorageEntry() {}

        public enum StorageType {
            SYMBOL_HISTORY,
            EMOTICON_HISTORY,
            EMOJI_HISTORY
        }
    }
}
