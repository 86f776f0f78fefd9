// Stand-in for the Mozc input engine's user dictionary protocol buffers, which no registry serves:
// a plain command object with a type, built as the settings screen builds it.
package com.zenvovan.keyboard.sdk.mozc.protobuf;

public final class ProtoUserDictionaryStorage {

    private ProtoUserDictionaryStorage() {}

    public static final class UserDictionaryCommand {

        public enum CommandType {
            CLEAR_STORAGE
        }

        private final CommandType type;

        private UserDictionaryCommand(CommandType type) {
            this.type = type;
        }

        public CommandType getType() {
            return type;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private CommandType type;

            private Builder() {}

            public Builder setType(CommandType type) {
                this.type = type;
                return this;
            }

            public UserDictionaryCommand build() {
                return new UserDictionaryCommand(type);
            }
        }
    }
}
