package com.zenvovan.keyboard.sdk.callback;

/**
 * 動画広告のポイント取得のcallback.
 **/

public interface MovieRewardGetPointCallback {
    /**
     * 制限回数を超えた.
     */
    void onLimitPlay();

    /**
     * 正常にポイントを取得した.
     * @param totalPoint ポイント
     */
    void onSuccess(int totalPoint);

    /**
     * ポイントの取得に失敗した.
     */
    void onFailure();
}
