/*
 * Shows one step of keyboard activation, chosen by the Type given to newInstance: granting
 * permissions, enabling the keyboard, or selecting it. The type is kept in the arguments and read
 * back in onCreate. It then decides which layout is inflated, which page is wired up and which
 * title is set. The permission and enable buttons first open an explanatory AlertDialogFragment,
 * and its result in onAlertDialogResult starts the request. The select button starts its request
 * directly. Every request callback ends in finishWithResult, which passes RESULT_OK or
 * RESULT_CANCELED to the host activity and finishes it.
 */
package com.zenvovan.keyboard.sdk.fragment.activate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.activity.ActivateKeyboardActivity;
import com.zenvovan.keyboard.sdk.app.Fragment;
import com.zenvovan.keyboard.sdk.fragment.dialog.alert.AlertDialogFragment;
import com.zenvovan.keyboard.sdk.util.KeyboardUtil;
import com.zenvovan.keyboard.sdk.util.PermissionUtil;

public class ActivateKeyboardFragment extends Fragment implements AlertDialogFragment.Callback {

    // ================================================================================================
    // ARGUMENTS
    // ================================================================================================

    private static final String ARG_TYPE = "arg_type";

    // ================================================================================================
    // MEMBER VARIABLES
    // ================================================================================================

    private PermissionUtil permissionUtil;
    private KeyboardUtil keyboardUtil;
    private ActivateKeyboardActivity.Type type;

    // ================================================================================================
    // LIFECYCLE
    // ================================================================================================

    public static ActivateKeyboardFragment newInstance(ActivateKeyboardActivity.Type type) {
        ActivateKeyboardFragment fragment = new ActivateKeyboardFragment();
        Bundle bundle = new Bundle();
        // The type is stored in the arguments rather than only in a field, so it survives when the
        // system recreates the fragment. onCreate reads it back under the same key.
        bundle.putSerializable(ARG_TYPE, type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The forwarding methods at the end use these two fields and skip forwarding while they
        // are still null.
        permissionUtil = PermissionUtil.sharedInstance(getContext());
        keyboardUtil = KeyboardUtil.sharedInstance(getContext());
        // Requires creation through newInstance, because the type is read only from the arguments.
        type = (ActivateKeyboardActivity.Type) getArguments().getSerializable(ARG_TYPE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null view from the base class is kept as is. Only when it returns null does the
        // type pick one of three tutorial layouts.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            switch (type) {
                case PERMISSIONS:
                    view = inflater.inflate(R.layout.fragment_tutorial_page_01, container, false);
                    break;
                case ENABLED:
                    view = inflater.inflate(R.layout.fragment_tutorial_page_02, container, false);
                    break;
                case SELECTED:
                    view = inflater.inflate(R.layout.fragment_tutorial_page_03, container, false);
                    break;
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each page setter looks up child views by id, so it has to run here, after the view
        // exists.
        switch (type) {
            case PERMISSIONS:
                showPermissionsPage();
                break;
            case ENABLED:
                showEnabledPage();
                break;
            case SELECTED:
                showSelectedPage();
                break;
        }
    }

    // ================================================================================================
    // PRIVATE METHODS
    // ================================================================================================

    private void showPermissionsPage() {
        AppCompatImageView imageView = (AppCompatImageView) findViewById(R.id.image_view);
        // An id of 0 means no drawable was found under that name, so the layout's own image is
        // left in place.
        int id = getDrawableId("keyboard_sdk_request_permissions_image");
        if (id != 0) imageView.setImageResource(id);

        AppCompatButton nextButton = (AppCompatButton) findViewById(R.id.next_button);
        // Same fallback for the button text: an id of 0 keeps the layout's label.
        id = getStringId("keyboard_sdk_request_permission_button_text");
        if (id != 0) nextButton.setText(id);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app label fills the %s in the message, which asks the user to allow access
                // so every feature of the app can be used.
                String appName = getAppName();
                // Request code 10000 sends this dialog's result to the permission branch of
                // onAlertDialogResult.
                new AlertDialogFragment.Builder()
                        .title("お願い")
                        .message(String.format("%sの全ての機能を使うために、アクセスの許可をしてください", appName))
                        .positive("OK")
                        .build()
                        .show(ActivateKeyboardFragment.this, 10000);
            }
        });
    }

    private void showEnabledPage() {
        AppCompatImageView imageView = (AppCompatImageView) findViewById(R.id.image_view);
        int id = getDrawableId("keyboard_sdk_request_enabled_image");
        if (id != 0) imageView.setImageResource(id);

        AppCompatButton nextButton = (AppCompatButton) findViewById(R.id.next_button);
        id = getStringId("keyboard_sdk_request_enabled_button_text");
        if (id != 0) nextButton.setText(id);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appName = getAppName();
                // The title says the app does not collect highly sensitive data. The message uses
                // the label twice to explain that Android's warning appears for any third-party
                // keyboard and that no passwords or card numbers are gathered. Code 10001 sends
                // the result to the enable branch.
                new AlertDialogFragment.Builder()
                        .title(String.format("%sは機密性の高い情報は取得しておりません", appName))
                        .message(String.format("%s有効時に表示される注意は、全ての他社製キーボード利用時にAndroidから表示されるものです。\nパスワードやクレジットカード番号が収集される危険性があると" +
                                "の記載がありますが、%sではこれらの情報は一切収集しておりません。", appName, appName))
                        .positive("OK")
                        .build()
                        .show(ActivateKeyboardFragment.this, 10001);
            }
        });
    }

    private void showSelectedPage() {
        AppCompatImageView imageView = (AppCompatImageView) findViewById(R.id.image_view);
        int id = getDrawableId("keyboard_sdk_request_selected_image");
        if (id != 0) imageView.setImageResource(id);

        AppCompatButton nextButton = (AppCompatButton) findViewById(R.id.next_button);
        id = getStringId("keyboard_sdk_request_selected_button_text");
        if (id != 0) nextButton.setText(id);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two pages, no dialog comes first. The click starts the
                // selection request at once, and its outcome becomes the activity result.
                keyboardUtil.requestSelected(new KeyboardUtil.RequestSelectedCallback() {
                    @Override
                    public void onSelected(boolean isSelected) {
                        finishWithResult(isSelected);
                    }
                });
            }
        });
    }

    private String getAppName() {
        PackageManager manager = getContext().getPackageManager();
        // Loads the label declared for the whole application, not for this activity, through the
        // package manager.
        return getContext().getApplicationContext().getApplicationInfo().loadLabel(manager).toString();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts at 0, so a missing string resource leaves the title unchanged.
        int id = 0;
        switch (type) {
            case PERMISSIONS:
                id = getStringId("keyboard_sdk_request_permissions_title");
                break;
            case ENABLED:
                id = getStringId("keyboard_sdk_request_enabled_title");
                break;
            case SELECTED:
                id = getStringId("keyboard_sdk_request_selected_title");
                break;
        }
        if (id != 0) setTitle(id);
    }

    private void finishWithResult(boolean success) {
        // true becomes RESULT_OK and false becomes RESULT_CANCELED. The activity check skips
        // setResult and finish when a callback arrives after the fragment has been detached.
        int resultCode = success ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        if (getActivity() != null) {
            getActivity().setResult(resultCode);
            getActivity().finish();
        }
    }

    // ================================================================================================
    // INTERFACE METHODS
    // ================================================================================================

    // <<AlertDialogFragment.Callback>>

    @Override
    public void onAlertDialogResult(int requestCode, AlertDialogFragment.Result result) {
        // Only the request code is checked, not the Result. So OK, back-press cancel or any other
        // dialog outcome still goes on to the request, and an unknown code does nothing.
        switch (requestCode) {
            case 10000:
                permissionUtil.requestPermissions(this, new PermissionUtil.RequestPermissionCallback() {
                    @Override
                    public void onRequestPermission(boolean isPermit) {
                        finishWithResult(isPermit);
                    }
                });
                break;
            case 10001:
                keyboardUtil.requestEnabled(this, new KeyboardUtil.RequestEnabledCallback() {
                    @Override
                    public void onEnabled(boolean isEnabled) {
                        finishWithResult(isEnabled);
                    }
                });
                break;
        }
    }

    // ================================================================================================
    // OVERRIDE METHODS
    // ================================================================================================

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the outcome to the same permissionUtil instance that onAlertDialogResult used to
        // start the request. The guard covers results delivered before onCreate has set the field.
        if (permissionUtil != null) {
            permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (keyboardUtil != null) {
            // keyboardUtil, which was given this fragment when the enable request started,
            // receives every activity result unfiltered, with its request code.
            keyboardUtil.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Nothing in this class calls this method, so a caller must pass focus changes in.
     * keyboardUtil receives them only after onCreate has run.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (keyboardUtil != null) {
            keyboardUtil.onWindowFocusChanged(hasFocus);
        }
    }
}
