/*
 * Holds the fixed settings the SDK is initialized with; instances are made only through the nested
 * Builder. Callers get a Builder from newBuilder, set the two required values with adInfo plus any
 * optional ones, and call build. build rejects a missing symbol or token, then copies the builder
 * fields into a new instance. The package-private getters let SDK classes in the same package read
 * the values back, and nothing changes them afterwards.
 */
package com.zenvovan.keyboard.sdk;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.zenvovan.keyboard.sdk.model.ApplicationInfo;

public class InitializeParameter {
    private final String symbol;
    private final String token;
    private final String mediaId;
    private final String sdkKey;
    private final String zoneId;
    private final String unitId;
    private final String yUnitId;
    private final boolean stampSendEnabled;
    private final boolean stampSaveEnabled;
    private final boolean debug;

    /**
     * Private, so instances come only from Builder.build. The parameter order here is unitId,
     * yUnitId, zoneId, which differs from the field order, so any new call must follow this
     * signature rather than the field list.
     */
    private InitializeParameter(String symbol, String token, String mediaId, String sdkKey,
                                String unitId, String yUnitId, String zoneId,
                                boolean stampSendEnabled, boolean stampSaveEnabled, boolean isDebug) {
        this.symbol = symbol;
        this.token = token;
        this.mediaId = mediaId;
        this.sdkKey = sdkKey;
        this.zoneId = zoneId;
        this.unitId = unitId;
        this.yUnitId = yUnitId;
        this.stampSendEnabled = stampSendEnabled;
        this.stampSaveEnabled = stampSaveEnabled;
        this.debug = isDebug;
    }

    /**
     * These getters are package-private, so only code in this package can read the settings.
     */
    String getSymbol() { return symbol; }
    String getToken() { return token; }
    String getMediaId() { return mediaId; }
    String getSdkKey() { return sdkKey; }
    String getZoneId() { return zoneId; }
    String getUnitId() { return unitId; }
    String getYUnitId() { return yUnitId; }
    boolean isStampSendEnabled() { return stampSendEnabled; }
    boolean isStampSaveEnabled() { return stampSaveEnabled; }
    boolean isDebug() { return debug; }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String symbol = null;
        private String token = null;
        private String mediaId = null;
        private String sdkKey = null;
        private String zoneId = null;
        private String unitId = null;
        private String yUnitId = null;
        /**
         * Starts from the stored column default: an Integer default of 1 gives true and any other
         * number gives false, so a default of 0 gives false. The cast throws ClassCastException if
         * the default is not an Integer.
         */
        private boolean stampSendEnabled = ((Integer) ApplicationInfo.Column.STAMP_SEND_ENABLED.getDefaultValue()).intValue() == 1;
        private boolean stampSaveEnabled = ((Integer) ApplicationInfo.Column.STAMP_SAVE_ENABLED.getDefaultValue()).intValue() == 1;
        private boolean debug = false;

        Builder() {}

        /**
         * Symbol and token are the only values build requires. The annotations are hints only, so
         * a null still reaches the fields and is rejected later by build.
         */
        public Builder adInfo(@NonNull String symbol, @NonNull String token) {
            this.symbol = symbol;
            this.token = token;
            return this;
        }

        public Builder mediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder sdkKey(String sdkKey) {
            this.sdkKey = sdkKey;
            return this;
        }

        public Builder zoneId(String zoneId) {
            this.zoneId = zoneId;
            return this;
        }

        public Builder stampSendEnabled(boolean stampSendEnabled) {
            this.stampSendEnabled = stampSendEnabled;
            return this;
        }

        public Builder stampSaveEnabled(boolean stampSaveEnabled) {
            this.stampSaveEnabled = stampSaveEnabled;
            return this;
        }

        public Builder isDebug(boolean isDebug) {
            this.debug = isDebug;
            return this;
        }

        /**
         * Throws a NullPointerException with the given message when adInfo was never called or was
         * given null. The other strings may stay null and are passed on unchanged.
         */
        public InitializeParameter build() {
            String symbol = Preconditions.checkNotNull(this.symbol, "OmegaKeyboardSDKのSYMBOLを入力してください。");
            String token = Preconditions.checkNotNull(this.token, "OmegaKeyboardSDKのTOKENを入力してください");
            return new InitializeParameter(symbol, token, mediaId, sdkKey, unitId, yUnitId, zoneId, stampSendEnabled, stampSaveEnabled, debug);
        }
    }
}
