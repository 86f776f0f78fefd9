/*
 * Hosts FirstSettingsFragment in R.id.container. The result is left at RESULT_CANCELED unless it
 * is set again later, so a caller sees success only after the layout is saved.
 */
package com.zenvovan.keyboard.sdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.app.Activity;
import com.zenvovan.keyboard.sdk.fragment.settings.FirstSettingsFragment;

/**
 * キーボードの初期設定画面. 配列を決めるとRESULT_OKで閉じます.
 */
public class FirstSettingsActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_settings);
        // Cancelled stays the result unless the fragment saves a layout.
        setResult(RESULT_CANCELED);
        // Runs only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, so adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            FirstSettingsFragment fragment = FirstSettingsFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The class-name tag allows findFragmentByTag to look this fragment up.
            transaction.replace(R.id.container, fragment, fragment.getClass().getName());
            transaction.commit();
        }
    }
}
