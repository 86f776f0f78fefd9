/*
 * Account deletion screen that requires the user to retype the stored password before the delete
 * button works. A text watcher compares each edit with the saved password and keeps
 * isVaildPassword in step. The button then asks for confirmation, shows a progress dialog while
 * the asynchronous delete runs, and reports success or failure. On success the caller gets
 * RESULT_OK once the user closes the message.
 */
package com.sydalor.momentdiary.accounts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.SimpleHeaderUIActivity;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.utils.TextViewStatusUtil;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.ContentView;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.utils.injection.annotations.OnClick;
import com.sydalor.momentdiary.utils.injection.annotations.ViewById;
import com.sydalor.momentdiary.widget.Alert;

@ContentView(R.layout.cloudbackup_activity_delete_account)
public class DeleteAccountActivity extends SimpleHeaderUIActivity {

    @Inject private AccountBlzLogic accountBlzLogic;
    @Inject private Preferences pref;

    /**
     * Holds the dialog shown last, so onDestroy can dismiss it if the activity goes away while it
     * is open.
     */
    private AlertDialog alertDialog;

    @ViewById
    private TextView userNameTxt;
    @ViewById
    private EditText passwordTxt;

    /**
     * Written only by the password watcher and read by the delete click handler. It starts false,
     * so the button does nothing until a matching password is typed.
     */
    private boolean isVaildPassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Injection.injectActivity(this, DeleteAccountActivity.class);
        super.onCreate(savedInstanceState);
        setTitleText(R.string.cloud_backup_delete_account);
        passwordTxt.addTextChangedListener(onPasswordTxtChange);
    }

    @Override
    protected void onResume() {
        super.onResume();
        userNameTxt.setText(pref.getUserName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }
    }

    private TextWatcher onPasswordTxtChange = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // The check is made locally against the saved password, and no request is sent while
            // typing.
            String registeredPassword = pref.getPassword();
            String inputPassword = s.toString();

            if (!inputPassword.isEmpty()) {
                if (registeredPassword.equals(inputPassword)) {
                    TextViewStatusUtil.displayOK(passwordTxt);
                    isVaildPassword = true;
                } else {
                    TextViewStatusUtil.displayNG(passwordTxt, R.string.cloud_backup_invalid_pwd);
                    isVaildPassword = false;
                }
            } else {
                // An empty field clears any mark instead of showing an error, but it still counts
                // as invalid.
                TextViewStatusUtil.clearStatus(passwordTxt);
                isVaildPassword = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no-op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // no-op
        }
    };

    @OnClick(R.id.deleteBtn)
    private void onDeleteBtnClick(View v) {
        // Returns without any message. The inline mark on the password field is the only feedback.
        if (!isVaildPassword) {
            return;
        }

        alertDialog = Alert.show(
                this,
                R.string.cloud_backup_delete_account_confirm,
                R.string.cloud_backup_delete_account, 9,
                (dialog, whichButton) -> {
                    dialog.dismiss();
                    if (whichButton == AlertDialog.BUTTON_POSITIVE) {
                        doDeleteUser();
                    }
                });

    }

    private void doDeleteUser() {
        alertDialog = ProgressDialog.show(
                this,
                getString(R.string.cloud_backup_communicating),
                getString(R.string.cloud_backup_delete_account_deleting));

        // Only a result of 200 counts as success. Any other value shows the failure dialog and
        // keeps the screen open so the user can try again.
        accountBlzLogic.deleteUserAsync((result) -> {
            alertDialog.dismiss();
            if (result == 200) {
                alertDialog = Alert.show(
                        this,
                        R.string.cloud_backup_delete_account_success_message,
                        R.string.cloud_backup_delete_account_success, 4,
                        (dialog, whichButton) -> {
                            dialog.dismiss();
                            // RESULT_OK is set only here, after a successful deletion and the
                            // user's acknowledgement. Leaving the screen any other way yields the
                            // default result.
                            setResult(RESULT_OK);
                            finish();
                        });
            } else {
                alertDialog = Alert.show(
                        this,
                        getString(R.string.cloud_backup_delete_failure_message),
                        getString(R.string.cloud_backup_delete_failure));
            }
        });
    }
}
