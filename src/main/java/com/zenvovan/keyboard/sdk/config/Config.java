package com.zenvovan.keyboard.sdk.config;

/**
 * 共通に必要な設定の定数.
 */

public interface Config {
    // カスタムテーマを保存する基準のディレクトリ名
    String CUSTOM_THEME_DIR = "custom_theme";

    // カスタムテーマの背景ファイル名
    String CUSTOM_THEME_IMAGE_NAME = "image";

    // カスタムテーマのサムネイル画像ファイル名
    String CUSTOM_THEME_THUMBNAIL_NAME = "thumbnail";

    // ログインボーナスのリセット時間
    int RESET_LOGIN_BONUS_HOUR = 4;

    // 抽選くじのインターのミリ秒
    long LOTTERY_INTERVAL = 1 * 60 * 60 * 1000;
}
