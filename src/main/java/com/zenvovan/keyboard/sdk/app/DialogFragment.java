package com.zenvovan.keyboard.sdk.app;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;

/**
 * 子Fragmentに呼び出しようのDialogFragment.
 */

public abstract class DialogFragment extends AppCompatDialogFragment {

    /**
     * 子Fragmentは表示する.
     * @param fragment 親Fragment
     */
    public void show(android.support.v4.app.Fragment fragment) {
        // Defaults to request code -1 and the class name as tag.
        show(fragment, -1);
    }

    /**
     * 子Fragmentは表示する.
     * @param fragment 親Fragment
     * @param requestCode 要求コード
     */
    public void show(android.support.v4.app.Fragment fragment, int requestCode) {
        show(fragment, requestCode, this.getClass().getName());
    }

    /**
     * 子Fragmentは表示する.
     * @param fragment 親Fragment
     * @param requestCode 要求コード
     * @param tag Fragment tag
     */
    public void show(android.support.v4.app.Fragment fragment, int requestCode, String tag) {
        // The target fragment is cleared. Only the request code is kept, readable through
        // getTargetRequestCode().
        setTargetFragment(null, requestCode);
        // The dialog is added to the parent's child manager, so it belongs to that fragment. A
        // null or empty tag falls back to the class name.
        super.show(fragment.getChildFragmentManager(), TextUtils.isEmpty(tag) ? this.getClass().getName() : tag);
    }

    /**
     * TargetFragmentに呼び出し用の「show」メソッドのため、AppCompatDialogFragmentの「show」メソッドは呼び出し禁止.
     * @param manager {FragmentManager}
     * @param tag {String}
     */
    @Override
    @Deprecated
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    /**
     * Deprecated for the same reason as the manager overload. Use show(Fragment ...) instead.
     */
    @Override
    @Deprecated
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }
}
