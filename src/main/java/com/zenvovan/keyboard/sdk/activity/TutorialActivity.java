/*
 * Hosts TutorialFragment and forwards the window's focus changes to it, because a fragment does
 * not get onWindowFocusChanged on its own. The result starts as RESULT_CANCELED. The forwarding
 * depends on the class-name tag given when the fragment is first added.
 */
package com.zenvovan.keyboard.sdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.app.Activity;
import com.zenvovan.keyboard.sdk.fragment.tutorial.TutorialFragment;

/**
 * キーボードの切り替え方法のチュートリアル画面. 最後まで進むとRESULT_OKで閉じます.
 */
public class TutorialActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // The result stays cancelled if the user leaves before the tutorial finishes.
        setResult(RESULT_CANCELED);
        // On recreation the restored fragment keeps its tag, so forwarding focus still finds it.
        if (savedInstanceState == null) {
            TutorialFragment fragment = TutorialFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Tagged with the class name so onWindowFocusChanged can find the fragment again.
            transaction.replace(R.id.container, fragment, fragment.getClass().getName());
            transaction.commit();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The IME picker reports its result only through focus changes.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TutorialFragment.class.getName());
        // The instanceof check also rejects null, which is returned before the fragment has been
        // added.
        if (fragment instanceof TutorialFragment) {
            ((TutorialFragment) fragment).onWindowFocusChanged(hasFocus);
        }
    }
}
