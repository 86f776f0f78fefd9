package com.zenvovan.keyboard.sdk.config;

/**
 * DBの設定.
 */

public interface DatabaseConfig {
    // DBのバージョン
    int VERSION = 5;

    // DBのファイル名
    String FILENAME = "omega_keyboard_sdk.db";
}
