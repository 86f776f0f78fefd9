/*
 * Settings screen that places SettingsFragment in R.id.container on a fresh start. The fragment
 * receives the container id so that it can swap its own sub-pages into the same view.
 */
package com.zenvovan.keyboard.sdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.app.Activity;
import com.zenvovan.keyboard.sdk.fragment.settings.SettingsFragment;

/**
 * キーボードの設定画面. 下位のページは同じコンテナで差し替えられ、戻るで前のページに戻ります.
 */
public class SettingsActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Skipped on recreation, because the restored fragment and its pages are already attached.
        if (savedInstanceState == null) {
            SettingsFragment fragment = SettingsFragment.newInstance(R.id.container);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment, fragment.getClass().getName());
            transaction.commit();
        }
    }
}
