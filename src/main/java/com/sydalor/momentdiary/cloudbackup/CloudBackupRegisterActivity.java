/*
 * One form in two modes, chosen by the login extra and flipped by the switch button. Submit checks
 * the fields through RegisterFormValidateResult. Login saves the account at once. Register opens
 * the terms screen, and only on its OK posts the account from a background call. Both paths end in
 * openCloudBackup, and alertDialog holds whichever dialog is up so onDestroy can close it.
 */
package com.sydalor.momentdiary.cloudbackup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.accounts.AccountBlzLogic;
import com.sydalor.momentdiary.accounts.TermsInfoActivity;
import com.sydalor.momentdiary.cloudapi.CloudApiClient;
import com.sydalor.momentdiary.cloudapi.CloudAsync;
import com.sydalor.momentdiary.core.SimpleHeaderUIActivity;
import com.sydalor.momentdiary.utils.TextViewStatusUtil;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.ContentView;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.utils.injection.annotations.OnClick;
import com.sydalor.momentdiary.utils.injection.annotations.ViewById;
import com.sydalor.momentdiary.widget.Alert;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * The backup account form. To register: user name, password twice, then the cloud backup terms
 * must be agreed to before the account is made on the server. To log in (extra "login"): user name
 * and password, which CloudBackupActivity then checks with the server. Either way the account is
 * kept and the backup screen opens.
 */
@ContentView(R.layout.cloudbackup_activity_register)
public class CloudBackupRegisterActivity extends SimpleHeaderUIActivity {

    /**
     * True opens the form in login mode; an absent or false extra gives the register form.
     */
    public static final String EXTRA_LOGIN = "login";

    /**
     * Request code for the terms screen; onActivityResult registers only for this code together
     * with RESULT_OK.
     */
    private static final int REQ_TERMS = 1;

    @ViewById
    private EditText userNameTxt;
    @ViewById
    private EditText pwdTxt;
    @ViewById
    private EditText pwd2Txt;
    @ViewById
    private View pwd2Group;
    @ViewById
    private Button submitBtn;
    @ViewById
    private TextView switchModeBtn;

    @Inject
    private AccountBlzLogic accountBlzLogic;

    /**
     * First the register progress dialog, then the failure alert that replaces it.
     */
    private AlertDialog alertDialog;
    /**
     * Decides whether the second password is checked and whether submit logs in or starts
     * registration.
     */
    private boolean loginMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; updateMode, two lines below, already reads the view fields,
        // so they must be bound by then.
        Injection.injectActivity(this, CloudBackupRegisterActivity.class);
        super.onCreate(savedInstanceState);
        loginMode = getIntent().getBooleanExtra(EXTRA_LOGIN, false);
        updateMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    private void updateMode() {
        setTitleText(loginMode ? R.string.cloud_backup_login : R.string.cloud_backup_register);
        pwd2Group.setVisibility(loginMode ? View.GONE : View.VISIBLE);
        submitBtn.setText(loginMode ? R.string.cloud_backup_login : R.string.cloud_backup_register);
        switchModeBtn.setText(loginMode ? R.string.cloud_backup_to_register : R.string.cloud_backup_to_login);
    }

    @OnClick
    private void onSwitchModeBtnClick(View view) {
        loginMode = !loginMode;
        updateMode();
    }

    @OnClick
    private void onSubmitBtnClick(View view) {
        // Passwords are taken as typed. A null second password in login mode makes validate skip
        // the length rule and count that field as equal.
        RegisterFormValidateResult result = RegisterFormValidateResult.validate(
                userNameTxt.getText().toString().trim(),
                pwdTxt.getText().toString(),
                loginMode ? null : pwd2Txt.getText().toString());
        // showValidateResult marks every field before answering, so all errors show at once, not
        // just the first.
        if (!showValidateResult(result)) {
            return;
        }
        if (loginMode) {
            // No server request is made here; these are the same values that were just validated.
            accountBlzLogic.login(userNameTxt.getText().toString().trim(), pwdTxt.getText().toString());
            openCloudBackup();
            return;
        }
        // A new account needs the terms agreed to first.
        Intent intent = new Intent(this, TermsInfoActivity.class);
        intent.putExtra(TermsInfoActivity.EXTRA_ONLY_SHOW_OK, false);
        startActivityForResult(intent, REQ_TERMS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as backing out of the terms, leaves the form as it is; the fields
        // are read again on return.
        if (requestCode == REQ_TERMS && resultCode == RESULT_OK) {
            register(userNameTxt.getText().toString().trim(), pwdTxt.getText().toString());
        }
    }

    /**
     * Marks each field; true when the form can be sent.
     */
    private boolean showValidateResult(RegisterFormValidateResult result) {
        // Each switch either shows an error or clears an earlier one, so a field fixed since the
        // last submit loses its mark; results without a message of their own, such as OK, clear
        // it.
        switch (result.getUserNameResult()) {
            case EMPTY:
                TextViewStatusUtil.displayNG(userNameTxt, R.string.cloud_backup_msg_please_enter_user_name);
                break;
            case INVALID:
                TextViewStatusUtil.displayNG(userNameTxt, R.string.cloud_backup_msg_invalid_user_name);
                break;
            default:
                TextViewStatusUtil.clearStatus(userNameTxt);
                break;
        }
        switch (result.getPwdResult()) {
            case EMPTY:
                TextViewStatusUtil.displayNG(pwdTxt, R.string.cloud_backup_msg_please_enter_password);
                break;
            case TOO_SHORT:
                TextViewStatusUtil.displayNG(pwdTxt, R.string.cloud_backup_msg_pwd_too_short);
                break;
            default:
                TextViewStatusUtil.clearStatus(pwdTxt);
                break;
        }
        // Only the register form has a second field; EMPTY and NOT_EQUAL share one message.
        if (!loginMode) {
            if (result.getPwdAgainResult() == RegisterFormValidateResult.PwdAgainValidateResult.EQUAL) {
                TextViewStatusUtil.clearStatus(pwd2Txt);
            } else {
                TextViewStatusUtil.displayNG(pwd2Txt, R.string.cloud_backup_msg_please_enter_password_again_correctly);
            }
        }
        return result.isValid();
    }

    private void register(final String userName, final String password) {
        // Indeterminate; onDestroy closes it if the screen goes away mid-request.
        alertDialog = ProgressDialog.show(this,
                getString(R.string.cloud_backup_communicating),
                getString(R.string.cloud_backup_msg_registering), true);
        // The first lambda sends the name and password as a form to users and returns only the
        // HTTP status; the second lambda acts on that status.
        CloudAsync.run(() -> {
            Map<String, String> form = new HashMap<>();
            form.put("name", userName);
            form.put("password", password);
            return new CloudApiClient().send("POST", "users", form).getStatus();
        }, status -> {
            alertDialog.dismiss();
            // 200 saves the account and opens the backup screen, 409 says the name is taken, and
            // any other status, including no connection, shows the connection error; each failure
            // alert takes the progress dialog's place in alertDialog.
            if (status == HttpURLConnection.HTTP_OK) {
                accountBlzLogic.login(userName, password);
                openCloudBackup();
            } else if (status == HttpURLConnection.HTTP_CONFLICT) {
                alertDialog = Alert.show(this, R.string.cloud_backup_msg_user_name_used,
                        R.string.cloud_backup_register_failed);
            } else {
                alertDialog = Alert.show(this, R.string.cloud_backup_msg_connection_error,
                        R.string.cloud_backup_register_failed);
            }
        });
    }

    private void openCloudBackup() {
        // finish removes this form, so going back from the backup screen does not return to it.
        startActivity(new Intent(this, CloudBackupActivity.class));
        finish();
    }
}
