/*
 * Success carries whether a new notice exists and its URL. Failure carries nothing.
 */
package com.zenvovan.keyboard.sdk.callback;

/**
 * 新しいお知らせの確認結果を受け取るコールバック.
 */
public interface CheckNewNoticeCallback {
    void onSuccess(boolean hasNewNotice, String newNoticeUrl);

    void onFailure();
}
