/*
 * Outcome-only callback: neither method receives any fetched values.
 */
package com.zenvovan.keyboard.sdk.callback;

/**
 * 設定値取得の結果を受け取るコールバック.
 */
public interface GetConfigCallback {
    void onSuccess();

    void onFailure();
}
