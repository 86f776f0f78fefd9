/*
 * One method reports both the outcome of theme creation and the created theme.
 */
package com.zenvovan.keyboard.sdk.callback;

import com.zenvovan.keyboard.sdk.model.CustomTheme;

/**
 * テーマ作成の結果を受け取るコールバック. 失敗時のテーマはnullです.
 */
public interface CreateThemeCallback {
    void onComplete(boolean success, CustomTheme customTheme);
}
