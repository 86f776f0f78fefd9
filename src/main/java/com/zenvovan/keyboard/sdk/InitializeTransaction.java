/*
 * Single-method hook. An implementation receives the KeyboardSDK instance that it is to set up.
 */
package com.zenvovan.keyboard.sdk;

/**
 * SDKの初回初期化時に一度だけ呼ばれる処理.
 */
public interface InitializeTransaction {
    void init(KeyboardSDK sdk);
}
