/*
 * Reasons a video ad failed to play, passed to MovieRewardPlayCallback.onFailure.
 */
package com.zenvovan.keyboard.sdk.config;

/**
 * 動画広告の再生に失敗した理由.
 **/
public enum MovieRewardPlayFailureReason {
    OTHER,
    NOT_INIT_SDK,
    NOT_LOGIN,
    EMPTY_ADS
}
