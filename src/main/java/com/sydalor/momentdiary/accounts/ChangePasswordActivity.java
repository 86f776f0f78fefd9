/*
 * Lets a signed-in user set a new password. Two input fields are validated as the user types. Once
 * both agree and meet the minimum length, the change button asks for confirmation and then calls
 * the account logic asynchronously. A progress dialog covers the request, after which a success
 * dialog finishes the activity or a failure dialog leaves it open. The single alertDialog field
 * points at the latest dialog, so onDestroy can dismiss whichever one is still showing.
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
import com.sydalor.momentdiary.cloudbackup.RegisterFormValidateResult.PwdAgainValidateResult;
import com.sydalor.momentdiary.cloudbackup.RegisterFormValidateResult.PwdValidateResult;
import com.sydalor.momentdiary.core.SimpleHeaderUIActivity;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.utils.TextViewStatusUtil;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.ContentView;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.utils.injection.annotations.OnClick;
import com.sydalor.momentdiary.utils.injection.annotations.ViewById;
import com.sydalor.momentdiary.widget.Alert;

@ContentView(R.layout.cloudbackup_activity_change_password)
public class ChangePasswordActivity extends SimpleHeaderUIActivity {

    /**
     * Shared by the click guard and validatePassword, so a five-character password is flagged
     * while typing and also ignored on click.
     */
    private static final int MIN_PWD_LENGTH = 6;

    /**
     * Each new dialog overwrites this field, so only the most recent dialog is dismissed in
     * onDestroy.
     */
    private AlertDialog alertDialog;

    @Inject private AccountBlzLogic accountBlzLogic;
    @Inject private Preferences pref;

    @ViewById
    private TextView userNameTxt;
    @ViewById
    private TextView oldPwdTxt;
    @ViewById
    private EditText newPwdTxt;
    @ViewById
    private EditText newPwd2Txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Injection.injectActivity(this, ChangePasswordActivity.class);
        super.onCreate(savedInstanceState);
        setTitleText(R.string.account_change_pwd);

        // The stored password is shown as the current one. The user name is refreshed in onResume
        // instead.
        oldPwdTxt.setText(pref.getPassword());
        newPwdTxt.addTextChangedListener(onNewPwdTxtChange);
        newPwd2Txt.addTextChangedListener(onNewPwd2TxtChange);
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

    @OnClick(R.id.changePwdBtn)
    private void onChangeBtnClick(View v) {
        String pwd = newPwdTxt.getText().toString();
        // A mismatch or a too-short password makes the button do nothing. The inline errors set by
        // the text watchers are the only feedback.
        if (!pwd.equals(newPwd2Txt.getText().toString()) || pwd.length() < MIN_PWD_LENGTH) {
            return;
        }
        // pwd is captured by the lambda, so edits made while the confirmation is open do not
        // change the value that is sent.
        alertDialog = Alert.show(
                this,
                R.string.account_change_pwd_confirm,
                R.string.account_change_pwd, 9,
                (dialog, whichButton) -> {
                    dialog.dismiss();
                    // Any button other than the positive one only closes the dialog.
                    if (whichButton == AlertDialog.BUTTON_POSITIVE) {
                        doChangePassword(pwd);
                    }
                });
    }

    private void doChangePassword(String password) {
        alertDialog = ProgressDialog.show(this,
                getString(R.string.cloud_backup_communicating),
                getString(R.string.account_change_pwd_changing),
                true);
        // The callback receives an integer result, and only 200 counts as success. The progress
        // dialog is dismissed first so that the result dialog can replace it in alertDialog.
        accountBlzLogic.changePasswordAsync(password, (result) -> {
            alertDialog.dismiss();
            if (result == 200) {
                alertDialog = Alert.show(
                        this,
                        R.string.account_change_pwd_success,
                        R.string.account_change_pwd, 4,
                        (dialog, whichButton) -> {
                            dialog.dismiss();
                            // The activity closes only after the user acknowledges the success
                            // dialog.
                            finish();
                        });
            } else {
                alertDialog = Alert.show(
                        this,
                        R.string.account_change_pwd_failed,
                        R.string.account_change_pwd);
            }
        });
    }

    /**
     * Both watchers re-run both validations, because a change in either field can make the match
     * between them valid or invalid.
     */
    private TextWatcher onNewPwdTxtChange = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            PwdValidateResult pwdResult = validatePassword(s.toString());
            PwdAgainValidateResult pwd2Result = validatePasswordAgain(newPwd2Txt.getText().toString());
            updatePasswordGroup(pwdResult, pwd2Result, newPwdTxt);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no-op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // no op
        }
    };

    private TextWatcher onNewPwd2TxtChange = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            PwdValidateResult pwdResult = validatePassword(newPwdTxt.getText().toString());
            PwdAgainValidateResult pwd2Result = validatePasswordAgain(s.toString());
            updatePasswordGroup(pwdResult, pwd2Result, newPwd2Txt);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no-op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // no op
        }
    };

    private PwdValidateResult validatePassword(String password) {
        if (password.isEmpty()) {
            return PwdValidateResult.EMPTY;
        } else if (password.length() < MIN_PWD_LENGTH) {
            return PwdValidateResult.TOO_SHORT;
        } else {
            return PwdValidateResult.OK;
        }
    }

    private PwdAgainValidateResult validatePasswordAgain(String passwordAgain) {
        if (passwordAgain.isEmpty()) {
            return PwdAgainValidateResult.EMPTY;
        }

        // Compares against the live content of the first field, so the pair is always checked as
        // currently typed.
        String password = newPwdTxt.getText().toString();
        if (password.equals(passwordAgain)) {
            return PwdAgainValidateResult.EQUAL;
        } else {
            return PwdAgainValidateResult.NOT_EQUAL;
        }
    }

    private void updatePasswordGroup(PwdValidateResult pwdResult, PwdAgainValidateResult pwd2Result, EditText pwdView) {

        // Example: a first field of "abc" gives TOO_SHORT, which marks the first field and clears
        // the second. "abcdef" with "abcdeg" gives OK and NOT_EQUAL, which marks the first field
        // OK and the second NG. An empty first field with text in the second shows the
        // please-enter-password error on the second field.
        switch(pwdResult) {
            case EMPTY:
                newPwdTxt.setError(null);
                if (pwd2Result != PwdAgainValidateResult.EMPTY) {
                    TextViewStatusUtil.displayNG(newPwd2Txt, R.string.cloud_backup_msg_please_enter_password);
                } else {
                    newPwd2Txt.setError(null);
                }
                break;
            case TOO_SHORT:
                TextViewStatusUtil.displayNG(newPwdTxt, R.string.cloud_backup_msg_pwd_too_short);
                newPwd2Txt.setError(null);
                break;
            case NONE:
                newPwdTxt.setError(null);
                newPwd2Txt.setError(null);
                break;
            case OK:
                TextViewStatusUtil.displayOK(newPwdTxt);

                switch(pwd2Result) {
                    case EQUAL:
                        TextViewStatusUtil.displayOK(newPwd2Txt);
                        break;

                    // Both EMPTY and NOT_EQUAL land here, so an empty confirmation field is shown
                    // as an error once the first password is valid.
                    default:
                        TextViewStatusUtil.displayNG(
                                newPwd2Txt, R.string.cloud_backup_msg_please_enter_password_again_correctly);
                        break;
                }
                break;
        }
    }
}
