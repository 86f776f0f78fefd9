/*
 * Resource name strings, each prefixed keyboard_sdk_, grouped by screen: permission request,
 * keyboard selection, keyboard enabling, first keyboard setting, tutorial finish, login bonus and
 * lottery.
 */
package com.zenvovan.keyboard.sdk.config;

/**
 * リソース名一覧.
 */

public interface ResName {
    String REQUEST_PERMISSIONS_IMAGE = "keyboard_sdk_request_permissions_image";
    String REQUEST_PERMISSIONS_TITLE = "keyboard_sdk_request_permissions_title";
    /**
     * The value spells "permission" in the singular while its two siblings use "permissions", so
     * the resource must carry exactly this name.
     */
    String REQUEST_PERMISSIONS_BUTTON_TEXT = "keyboard_sdk_request_permission_button_text";
    String REQUEST_SELECTED_IMAGE = "keyboard_sdk_request_selected_image";
    String REQUEST_SELECTED_TITLE = "keyboard_sdk_request_selected_title";
    String REQUEST_SELECTED_BUTTON_TEXT = "keyboard_sdk_request_selected_button_text";
    String REQUEST_ENABLED_BUTTON_TEXT = "keyboard_sdk_request_enabled_button_text";
    String REQUEST_ENABLED_IMAGE = "keyboard_sdk_request_enabled_image";
    String REQUEST_ENABLED_TITLE = "keyboard_sdk_request_enabled_title";
    String FIRST_KEYBOARD_SETTING_BUTTON_TEXT = "keyboard_sdk_first_keyboard_setting_button_text";
    String FINISH_TUTORIAL_IMAGE = "keyboard_sdk_finish_tutorial_image";
    String FINISH_TUTORIAL_BUTTON_TEXT = "keyboard_sdk_finish_tutorial_button_text";
    /**
     * The last two names hold the texts for the login bonus and lottery messages.
     */
    String GET_LOGIN_BONUS_TEXT = "keyboard_sdk_get_login_bonus_text";
    String GET_LOTTERY_TEXT = "keyboard_sdk_get_lottery_text";
}
