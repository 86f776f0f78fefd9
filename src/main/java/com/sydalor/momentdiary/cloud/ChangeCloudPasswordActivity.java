package com.sydalor.momentdiary.cloud;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.momentdiary.NetworkUtil;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.cloudsync.CloudAccountCheckTask;
import com.sydalor.momentdiary.cloudsync.CloudCheckCallback;
import com.sydalor.momentdiary.cloudsync.CloudIdHelper;
import com.sydalor.momentdiary.cloudsync.CloudPasswordChangeTask;
import com.sydalor.momentdiary.cloudsync.CloudResultCallback;
import com.sydalor.momentdiary.cloudsync.CloudSignInCallback;
import com.sydalor.momentdiary.cloudsync.CloudSignInTask;
import com.sydalor.momentdiary.pref.AppPreferences;

/**
 * Activity for changing the Cloud password
 *
 * This Activity has 2 View,
 * 1. To change Cloud password with input old Password once + new password twice.
 * 2. To sign in with the Cloud password for the first time.
 */
public class ChangeCloudPasswordActivity extends Activity
									implements OnClickListener
										, CloudResultCallback
										, CloudSignInCallback
										, CloudCheckCallback {

	/**
	 * Read once in onCreate; an empty value means no cloud password is stored yet and selects the
	 * first-time sign-in view.
	 */
	private String savedPassword;
	private String googleAccount;
	/**
	 * Password typed by the user, held across the async task and written to preferences only after
	 * the server answers 200.
	 */
	private String newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// when Network not available then can't sign up
		if(!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.toast_cannot_connect_network, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		setContentView(R.layout.change_cloud_password);

		// keep the current orientation
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// google account
		AppPreferences pref = AppPreferences.getInstance(this);
		this.googleAccount = pref.getGoogleAccount();
		TextView googleAccountText = (TextView)findViewById(R.id.textview_google_account);
		googleAccountText.setText(googleAccount);

		// saved cloud password decides which view is shown
		this.savedPassword = pref.getCloudPassword();
		// Both forms are in the one layout; only the matching one is made visible, and the other
		// stays hidden.
		if (this.savedPassword.equals("")) {
			// show the first time sign in view
			LinearLayout signUpVew = (LinearLayout) findViewById(R.id.signupped_first_time);
			signUpVew.setVisibility(View.VISIBLE);

			Button registerButton = (Button) findViewById(R.id.button_register_first_time);
			registerButton.setOnClickListener(this);
			Button cancelButton = (Button) findViewById(R.id.button_cancel_first_time);
			cancelButton.setText(android.R.string.cancel);
			cancelButton.setOnClickListener(this);
		} else {
			LinearLayout changeVew = (LinearLayout) findViewById(R.id.signupped);
			changeVew.setVisibility(View.VISIBLE);

			Button registerButton = (Button) findViewById(R.id.button_register_change);
			registerButton.setOnClickListener(this);
			Button cancelButton = (Button) findViewById(R.id.button_cancel_change);
			cancelButton.setText(android.R.string.cancel);
			cancelButton.setOnClickListener(this);
		}
	}

	/** handles the register and cancel buttons */
	@Override
	public	void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancel_first_time:
		case R.id.button_cancel_change:
			finish();
			break;

		case R.id.button_register_first_time:
			LinearLayout signUpVew = (LinearLayout) findViewById(R.id.signupped_first_time);
			EditText passwordView = (EditText) signUpVew.findViewById(R.id.cloud_password_first_time);
			String inputPassword = passwordView.getText().toString();

			// Stored before the async check so onAccountCheckResult can sign in with it; this path
			// does not apply the match or length checks.
			this.newPassword = inputPassword;

			// change view to communicating
			signUpVew.setVisibility(View.INVISIBLE);
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.beforeCommunication);
			progressBar.setVisibility(View.VISIBLE);

			// check the account before Signing in
			new CloudAccountCheckTask(this, this).execute(this.googleAccount);
			break;

		case R.id.button_register_change:
			LinearLayout changePasswordView = (LinearLayout) findViewById(R.id.signupped);
			EditText oldPasswordView = (EditText) changePasswordView.findViewById(R.id.cloud_password_current);
			String inputOldPassword = oldPasswordView.getText().toString();

			AppPreferences pref = AppPreferences.getInstance(this);
			String password = pref.getCloudPassword();

			// when input password is wrong
			if (!password.equals(inputOldPassword)) {
				// show failed toast
				Toast.makeText(ChangeCloudPasswordActivity.this, R.string.password_failed, Toast.LENGTH_SHORT).show();
				return;
			}

			EditText newPasswordView = (EditText) changePasswordView.findViewById(R.id.cloud_password_change);
			String inputNewPassword = newPasswordView.getText().toString();

			EditText newPasswordVerifyView = (EditText)changePasswordView.findViewById(R.id.cloud_password_verify_change);
			String passwordVerify = newPasswordVerifyView.getText().toString();

			// check if verified
			if(!inputNewPassword.equals(passwordVerify)) {
				Toast.makeText(ChangeCloudPasswordActivity.this, R.string.password_verify_failed, Toast.LENGTH_SHORT).show();
				return;
			}

			// if the password is too short
			if(inputNewPassword.length() < 6) {
				Toast.makeText(ChangeCloudPasswordActivity.this, R.string.password_too_short, Toast.LENGTH_SHORT).show();
				return;
			}

			// Preferences keep the old password until onPasswordChangeResult gets 200.
			this.newPassword = inputNewPassword;

			// change view to communicating
			changePasswordView.setVisibility(View.INVISIBLE);
			ProgressBar progressBar2 = (ProgressBar) findViewById(R.id.beforeCommunication);
			progressBar2.setVisibility(View.VISIBLE);

			String userId = CloudIdHelper.toCloudId(googleAccount);

			// try to change password by sending the old and the new password
			new CloudPasswordChangeTask(this, this).execute(userId, inputOldPassword, inputNewPassword);
			break;
		}
	}

	/**
	 * call back of CloudAccountCheckTask
	 */
	@Override
	public void onAccountCheckResult(int resultCode) {
		// Any code other than 200 closes the activity without a toast.
		if (resultCode == 200) {

			// sign in with the id of the stored account and the input password
			String userName = CloudIdHelper.toCloudId(googleAccount);
			new CloudSignInTask(this, this).execute(userName, newPassword);

		} else {
			finish();
			return;
		}
	}

	/**
	 * call back of CloudSignInTask Sign In result
	 */
	@Override
	public void onSignInResult(int resultCode) {

		if (resultCode == 200) {

			Toast.makeText(ChangeCloudPasswordActivity.this, R.string.toast_signined, Toast.LENGTH_SHORT).show();

			// save account
			AppPreferences pref = AppPreferences.getInstance(ChangeCloudPasswordActivity.this);

			// save account information if succeeded
			if (googleAccount != null) {
				pref.setCloudAccount(googleAccount);
				pref.setCloudId(CloudIdHelper.toCloudId(googleAccount));
			}

			// save password when of success
			if (this.newPassword != null) {
				pref.setCloudPassword(this.newPassword);
			}

			finish();
			return;

		} else if (resultCode == 401) { // password is wrong

			// show failed toast
			Toast.makeText(ChangeCloudPasswordActivity.this, R.string.password_failed, Toast.LENGTH_SHORT).show();

			// show the password input again
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.beforeCommunication);
			progressBar.setVisibility(View.INVISIBLE);
			LinearLayout signInView = (LinearLayout)findViewById(R.id.signupped_first_time);
			signInView.setVisibility(View.VISIBLE);

		} else { // when there is another error

			Toast.makeText(ChangeCloudPasswordActivity.this, R.string.error_occured, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
	}

	/**
	 * call back of CloudPasswordChangeTask
	 */
	@Override
	public void onPasswordChangeResult(int resultCode) {
		if (resultCode == 200) {
			// when succeeded
			Toast.makeText(ChangeCloudPasswordActivity.this,  R.string.password_changed, Toast.LENGTH_SHORT).show();

			// change old password by new one
			AppPreferences pref = AppPreferences.getInstance(ChangeCloudPasswordActivity.this);
			// Only reached on 200; on failure the stored password is unchanged and the change form
			// is shown again.
			pref.setCloudPassword(this.newPassword);

			finish();
		} else {
			Toast.makeText(ChangeCloudPasswordActivity.this,  R.string.password_change_failed, Toast.LENGTH_SHORT).show();
			// show the password change view again
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.beforeCommunication);
			progressBar.setVisibility(View.INVISIBLE);
			LinearLayout signInView = (LinearLayout)findViewById(R.id.signupped);
			signInView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * call back that closes this activity
	 */
	@Override
	public void onCancelled() {
		finish();
	}
}
