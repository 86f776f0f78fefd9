// Stand-in for the i-mobile ad SDK, which no registry serves: why a spot has no ad.
package jp.co.imobile.sdkads.android;

public enum FailNotificationReason {
    /** The stand-in never has an ad to deliver. */
    NOT_DELIVERY_AD
}
