// Stand-in for the maio SDK, which no registry serves: why an ad failed.
package jp.maio.sdk.android;

public enum FailNotificationReason {
    UNKNOWN,
    NETWORK,
    AD_STOCK_OUT
}
