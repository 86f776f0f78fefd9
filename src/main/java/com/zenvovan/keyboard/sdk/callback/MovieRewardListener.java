/*
 * Callback told whenever the ability to show a video ad changes.
 */
package com.zenvovan.keyboard.sdk.callback;

/**
 * 動画広告が表示できるかどうかの変化コールバック.
 **/

public interface MovieRewardListener {
    void onChangeCanShow(boolean status);
}
