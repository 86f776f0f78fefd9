/*
 * Runs a paged setup tutorial inside its host activity and ends it by setting a result code. Pages
 * call back into nextPage, ensurePermission, ensureKeyboardEnabled, ensureKeyboardSelected and
 * finishWithResult. The ensure methods answer at once when the condition already holds; otherwise
 * they show an alert or start a request whose answer arrives later. That answer depends on the
 * host forwarding permission results, activity results and window focus changes into the shared
 * PermissionUtil and KeyboardUtil instances. The pager index is the tutorial's progress: moving
 * forward past the last page finishes with RESULT_OK, and going back from the first page cancels.
 */
package com.zenvovan.keyboard.sdk.fragment.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.app.Fragment;
import com.zenvovan.keyboard.sdk.fragment.dialog.alert.AlertDialogFragment;
import com.zenvovan.keyboard.sdk.util.KeyboardUtil;
import com.zenvovan.keyboard.sdk.util.PermissionUtil;

public class TutorialFragment extends Fragment implements AlertDialogFragment.Callback {

    public static TutorialFragment newInstance() {
        final TutorialFragment fragment = new TutorialFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private ViewPager pager;
    private TutorialPagerAdapter pagerAdapter;

    private PermissionUtil permissionUtil;
    private KeyboardUtil keyboardUtil;

    /**
     * Holds the callback that ensurePermission or ensureKeyboardEnabled saves so
     * onAlertDialogResult can answer it once the alert is dismissed; each call overwrites the
     * previous one, and only the enabled path clears it after delivery.
     */
    private ResultCallback pendingCallback;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both helpers are fetched here, so the forwarding methods below check for null in case
        // they run before onCreate.
        permissionUtil = PermissionUtil.sharedInstance(getContext());
        keyboardUtil = KeyboardUtil.sharedInstance(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the tutorial layout only when the base class supplies no view of its own.
        return v == null ? inflater.inflate(R.layout.fragment_tutorial, container, false) : v;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pager = (ViewPager) findViewById(R.id.view_pager);
        // Returning false consumes no touch event, so the pager still handles swipes itself.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return false;
            }
        });
        // The child fragment manager makes each page a child of this fragment, which the pages
        // rely on when they cast getParentFragment.
        pagerAdapter = new TutorialPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("チュートリアル");
    }

    /**
     * Moves forward one page with animation, or finishes with RESULT_OK from the last page; for
     * example, with a count of 5, item 3 moves to 4 and item 4 finishes.
     */
    void nextPage() {
        if (pager.getCurrentItem() < pagerAdapter.getCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        } else {
            finishWithResult(Activity.RESULT_OK);
        }
    }

    /**
     * Answers true at once when access is already permitted; otherwise it shows an explanatory
     * alert with request code 10_000, and the actual request starts only when that alert reports
     * back.
     */
    void ensurePermission(final ResultCallback callback) {
        pendingCallback = callback;

        if (permissionUtil.isPermit()) {
            if (callback != null) {
                callback.onResult(true);
            }
        } else {
            final String appName = getAppName();
            new AlertDialogFragment.Builder()
                    .title("お願い")
                    .message(String.format("%sの全ての機能を使うために、アクセスの許可をしてください", appName))
                    .positive("OK")
                    .build()
                    .show(this, 10_000);
        }
    }

    /**
     * Works the same way as ensurePermission, but the alert uses request code 10_001 and leads to
     * keyboardUtil.requestEnabled.
     */
    void ensureKeyboardEnabled(final ResultCallback callback) {
        pendingCallback = callback;

        if (keyboardUtil.isEnabled()) {
            if (callback != null) {
                callback.onResult(true);
            }
        } else {
            final String appName = getAppName();
            new AlertDialogFragment.Builder()
                    .title(String.format("%sは機密性の高い情報は取得しておりません", appName))
                    .message(String.format("%s有効時に表示される注意は、全ての他社製キーボード利用時にAndroidから表示されるものです。\nパスワードやクレジットカード番号が収集される危険性があるとの記載がありますが、%sではこれらの情報は一切収集しておりません。", appName, appName))
                    .positive("OK")
                    .build()
                    .show(this, 10_001);
        }
    }

    /**
     * Shows no alert and leaves pendingCallback alone, because the request's own callback captures
     * the caller's callback directly.
     */
    void ensureKeyboardSelected(final ResultCallback callback) {
        if (keyboardUtil.isSelected()) {
            if (callback != null) {
                callback.onResult(true);
            }
        } else {
            keyboardUtil.requestSelected(new KeyboardUtil.RequestSelectedCallback() {
                @Override
                public void onSelected(final boolean isSelected) {
                    if (callback != null) {
                        callback.onResult(isSelected);
                    }
                }
            });
        }
    }

    void finishWithResult(final int resultCode) {
        getActivity().setResult(resultCode);
        getActivity().finish();
    }

    private String getAppName() {
        final PackageManager pm = getContext().getPackageManager();
        return getContext().getApplicationContext().getApplicationInfo().loadLabel(pm).toString();
    }

    @Override
    public void onAlertDialogResult(final int requestCode, final AlertDialogFragment.Result result) {
        // The alert's result value is not inspected; for either known code, any outcome starts the
        // matching request.
        switch (requestCode) {
        case 10_000:
            permissionUtil.requestPermissions(this, new PermissionUtil.RequestPermissionCallback() {
                @Override
                public void onRequestPermission(final boolean isPermit) {
                    if (pendingCallback != null) {
                        pendingCallback.onResult(isPermit);
                    }
                }
            });

            break;
        case 10_001:
            keyboardUtil.requestEnabled(this, new KeyboardUtil.RequestEnabledCallback() {
                @Override
                public void onEnabled(final boolean isEnabled) {
                    if (pendingCallback != null) {
                        pendingCallback.onResult(isEnabled);
                        pendingCallback = null;
                    }
                }
            });
            break;
        default:
            break;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
            @NonNull final int[] grantResults) {
        // Hands the grant results to PermissionUtil so that its pending RequestPermissionCallback
        // can fire.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionUtil != null) {
            permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Routes activity results to KeyboardUtil, where the callback passed to requestEnabled is
        // answered.
        super.onActivityResult(requestCode, resultCode, data);

        if (keyboardUtil != null) {
            keyboardUtil.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * This is not an override, because fragments get no window focus callback; the host must call
     * it for KeyboardUtil to see focus changes.
     */
    public void onWindowFocusChanged(final boolean hasFocus) {
        if (keyboardUtil != null) {
            keyboardUtil.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps one page toward the start; on page 0 it finishes with RESULT_CANCELED
        // instead.
        if (pager.getCurrentItem() >= 1) {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        } else {
            finishWithResult(Activity.RESULT_CANCELED);
        }
    }
}
