/*
 * Distinct codes for matching permission, IME-enable and gallery results.
 */
package com.zenvovan.keyboard.sdk.config;

/**
 * request code.
 */

public interface RequestCode {
    int PERMISSIONS = 10000;
    int IME_ENABLED = 10001;
    int GALLERY = 10002;
}
