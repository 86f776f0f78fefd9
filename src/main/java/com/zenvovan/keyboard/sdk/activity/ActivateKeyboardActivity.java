/*
 * Hosts the keyboard activation screen, with the step chosen by the Type extra. It also forwards
 * window focus changes to the activation fragment.
 */
package com.zenvovan.keyboard.sdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.app.Activity;
import com.zenvovan.keyboard.sdk.fragment.activate.ActivateKeyboardFragment;

public class ActivateKeyboardActivity extends Activity {

    public static final String ARG_TYPE = "arg_type";

    public enum Type {
        PERMISSIONS, ENABLED, SELECTED
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a type there is nothing to show, so the activity finishes at once with a
        // canceled result.
        if (!getIntent().hasExtra(ARG_TYPE)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Type type = (Type) getIntent().getSerializableExtra(ARG_TYPE);
        setContentView(R.layout.activity_activate);
        // Canceled stays the result unless something later replaces it.
        setResult(RESULT_CANCELED);
        ActivateKeyboardFragment fragment = ActivateKeyboardFragment.newInstance(type);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, fragment.getClass().getName());
        transaction.commit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Finds the fragment by the class-name tag used when it was added at creation, so the two
        // tags must stay the same.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ActivateKeyboardFragment.class.getName());
        if (fragment != null && fragment instanceof ActivateKeyboardFragment) {
            Log.d("KeyboardSDK", "on window focus changed : " + hasFocus);
            ((ActivateKeyboardFragment) fragment).onWindowFocusChanged(hasFocus);
        }
    }

}
