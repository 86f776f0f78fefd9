/*
 * Receives whether one tutorial step succeeded.
 */
package com.zenvovan.keyboard.sdk.fragment.tutorial;

/**
 * チュートリアルの各手順の結果.
 */
interface ResultCallback {
    void onResult(boolean succeed);
}
