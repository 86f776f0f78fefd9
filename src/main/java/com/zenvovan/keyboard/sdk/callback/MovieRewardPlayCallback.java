package com.zenvovan.keyboard.sdk.callback;

import com.zenvovan.keyboard.sdk.config.MovieRewardPlayFailureReason;

/**
 * 動画広告の再生のcallback.
 **/

public interface MovieRewardPlayCallback {

    /**
     * 動画を再生が終了した.
     */
    void onFinishPlay();

    /**
     * 動画の再生をキャンセルした.
     */
    void onCancel();

    /**
     * 動画の再生に失敗した.
     */
    void onFailure(MovieRewardPlayFailureReason reason);
}
