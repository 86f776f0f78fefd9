/*
 * Each outcome of the first-activation report has its own method, so a caller handles each case
 * separately.
 */
package com.zenvovan.keyboard.sdk.callback;

/**
 * 初回のキーボード有効化報告の結果を受け取るコールバック.
 */
public interface FirstKeyboardActivateCallback {
    /** キーボードが有効化・選択されていない */
    void onNotActivated();

    /** ユーザがログインしていない */
    void onNotLogin();

    /** 既に報告済み */
    void onAlreadyDone();

    /**
     * Carries no detail about why the report failed.
     */
    void onFailure();

    /** 報告完了. 獲得したポイントを受け取ります. */
    void onSuccess(int point);
}
