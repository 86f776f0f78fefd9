/*
 * Makes the inherited user dictionary tool available under this package without changing its
 * behavior.
 */
package com.zenvovan.keyboard.sdk.activity;

public class UserDictionaryToolActivity extends com.zenvovan.keyboard.sdk.mozc.userdictionary.UserDictionaryToolActivity {
}
