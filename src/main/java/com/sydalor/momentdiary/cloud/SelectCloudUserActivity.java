/*
 * Lets the user pick one of the device's Google accounts, agree to the terms and then either sign
 * in to the cloud service with an existing password or sign up with a new one. onCreate fills the
 * account spinner and wires every button to onClick, which starts CloudSignInTask or
 * CloudSignUpTask. Their results come back through the callback methods. The account-check
 * callback shows the sign-in panel or the sign-up panel. The fields selectedAccount and
 * newPassword carry the chosen account and the typed password from the click handler to the
 * callbacks, and a successful sign-in writes both to AppPreferences.
 */
package com.sydalor.momentdiary.cloud;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.momentdiary.DeviceVariant;
import com.sydalor.momentdiary.NetworkUtil;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.cloudsync.CloudCheckCallback;
import com.sydalor.momentdiary.cloudsync.CloudIdHelper;
import com.sydalor.momentdiary.cloudsync.CloudSignInCallback;
import com.sydalor.momentdiary.cloudsync.CloudSignInTask;
import com.sydalor.momentdiary.cloudsync.CloudSignUpCallback;
import com.sydalor.momentdiary.cloudsync.CloudSignUpTask;
import com.sydalor.momentdiary.pref.AppPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Cloud ユーザ選択アクティビティ
 */
public class SelectCloudUserActivity extends Activity
									implements OnClickListener
										, CloudSignInCallback
										, CloudSignUpCallback
										, CloudCheckCallback
{
	/**
	 * Google account already stored in preferences; here it is only used to choose which spinner
	 * entry starts out selected.
	 */
	String googleAccount;
	private String userId;
	private String savedPassword;
	/**
	 * Password typed in whichever form was submitted last; onSignInResult saves it only when it is
	 * non-null.
	 */
	private String newPassword;

	/**
	 * Package-visible account chosen in the spinner; both register paths turn it into a cloud id,
	 * and a successful sign-in stores it.
	 */
	String selectedAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The network check runs before setContentView, so without a connection the activity
		// closes before any layout is built.
		super.onCreate(savedInstanceState);

		// when Network not available then can't sign up
		if(!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.toast_cannot_connect_network, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		setContentView(R.layout.select_cloud_user);

		// Fixing the orientation to the current one keeps a rotation from recreating the activity,
		// which would lose fields such as newPassword while a cloud task is still running.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}


		// user account selection
		AppPreferences pref = AppPreferences.getInstance(this);
		this.googleAccount = pref.getGoogleAccount();
		this.userId = pref.getCloudId();
		this.savedPassword = pref.getCloudPassword();

		// A blank first entry means position 0 stands for no account, so each device account sits
		// one position after its index in the accounts array.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		int position = 0;
		adapter.add("");
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		AccountManager accountManager = AccountManager.get(this);
		// "com.google" is the account type that AccountManager uses for Google accounts.
		Account[] accounts = accountManager.getAccountsByType("com.google");
		for(int i = 0; i < accounts.length; i++) {
			String account = accounts[i].name;
			// Example: if the stored account is accounts[1], position becomes 2. If none matches,
			// position stays 0 and the blank entry is shown. If several match, the last one wins.
			if (account.equals(this.googleAccount)) {
				position = i + 1;
			}
			adapter.add(account);
		}

		Spinner spinner = (Spinner)findViewById(R.id.spinner_google_account);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AccountSelectedListener(this));
		spinner.setSelection(position);

		// All five buttons share onClick. The first-time and change panels are wired here even
		// while hidden, because the account check decides later which one becomes visible.
		Button viewTermsButton = (Button)findViewById(R.id.button_view_terms);
		viewTermsButton.setOnClickListener(this);
		Button registerButton = (Button)findViewById(R.id.button_register);
		registerButton.setOnClickListener(this);
		Button registerFirstButton = (Button)findViewById(R.id.button_register_first_time);
		registerFirstButton.setOnClickListener(this);
		Button cancelButton = (Button)findViewById(R.id.button_cancel);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(this);
		Button cancelFirstButton = (Button) findViewById(R.id.button_cancel_first_time);
		cancelFirstButton.setText(android.R.string.cancel);
		cancelFirstButton.setOnClickListener(this);
	}

	/**
	 * Builds the terms dialog from a raw text resource, using a separate terms file for the au
	 * device variant.
	 */
	private AlertDialog createTermsDialog() {
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.terms, null);

		// 内容読み込み
		InputStream stream;
		if(DeviceVariant.isAuVersion(this)) {
			stream = getResources().openRawResource(R.raw.terms_cloud_au);
		} else {
			stream = getResources().openRawResource(R.raw.terms_cloud);
		}

		StringBuilder builder = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			String line;
			while((line = reader.readLine()) != null) {
				// readLine strips line terminators, so each line gets a newline again to keep the
				// original line breaks in the dialog body.
				builder.append(line + "\n");
			}
			reader.close();
			// If reading fails partway, the exception is swallowed and the dialog shows whatever
			// text was read up to that point.
			stream.close();
		} catch (Exception e) {
			// Nothing we can do, so ignore the exception
		}

		TextView textView = (TextView) layout.findViewById(R.id.terms_body);
		textView.setText(builder.toString());

		// ダイアログ構築
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.term);
		dialogBuilder.setView(layout);
		dialogBuilder.setPositiveButton(android.R.string.ok, new TermsDialogOkListener(this));

		AlertDialog alertDialog = dialogBuilder.create();

		return alertDialog;
	}

	/** 同意した場合 */
	@Override
	public	void onClick(View v) {

		// The agreement checkbox is looked up once per click, and only the two register cases
		// check it.
		CheckBox checkbox = (CheckBox) findViewById(R.id.checkbox_agreement);

		switch (v.getId()) {

		case R.id.button_view_terms:
			// 規約ダイアログ生成
			AlertDialog dialog = createTermsDialog();
			dialog.show();
			break;

		case R.id.button_cancel_first_time:
		case R.id.button_cancel:
			finish();
			break;

		// Sign-in for an account that already exists. There is no length or confirm check here
		// because the server judges the password.
		case R.id.button_register_first_time:
			if (checkbox.isChecked()) {

				// when we have already had ID to be able to sign in.
				LinearLayout signUpVew = (LinearLayout) findViewById(R.id.signupped_first_time);
				EditText passwordView = (EditText) signUpVew.findViewById(R.id.cloud_password_first_time);
				String inputPassword = passwordView.getText().toString();

				this.newPassword = inputPassword;

				// change view to communicating
				signUpVew.setVisibility(View.INVISIBLE);
				// Hiding the form and making the spinner unclickable stops the account from
				// changing during the request. The retry branches of the callbacks make the
				// spinner clickable again.
				ProgressBar progressBar = (ProgressBar) findViewById(R.id.beforeCommunication);
				progressBar.setVisibility(View.VISIBLE);
				Spinner spinner = (Spinner)findViewById(R.id.spinner_google_account);
				spinner.setClickable(false);

				AppPreferences pref = AppPreferences.getInstance(this);
				// Signs in with the id of the account just picked, which success then saves.
				String userName = CloudIdHelper.toCloudId(this.selectedAccount);

				// The result comes back in onSignInResult.
				new CloudSignInTask(this, this).execute(userName, newPassword);

			} else {
				Toast.makeText(SelectCloudUserActivity.this, R.string.need_to_check_agreement, Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.button_register:
			if (checkbox.isChecked()) {
				LinearLayout signUpVew = (LinearLayout) findViewById(R.id.non_signupped);
				EditText passwordView = (EditText) signUpVew.findViewById(R.id.cloud_password);
				String inputPassword = passwordView.getText().toString();

				EditText passwordVerifyView = (EditText) signUpVew.findViewById(R.id.cloud_password_verify);
				String passwordVerify = passwordVerifyView.getText().toString();

				// check if verified
				if(!inputPassword.equals(passwordVerify)) {
					Toast.makeText(SelectCloudUserActivity.this, R.string.password_verify_failed, Toast.LENGTH_SHORT).show();
					break;
				}

				// if the password is too short
				if(inputPassword.length() < 6) {
					Toast.makeText(SelectCloudUserActivity.this, R.string.password_too_short, Toast.LENGTH_SHORT).show();
					break;
				}

				this.newPassword = inputPassword;

				// change view to communicating
				signUpVew.setVisibility(View.INVISIBLE);
				ProgressBar progressBar = (ProgressBar) findViewById(R.id.beforeCommunication);
				progressBar.setVisibility(View.VISIBLE);
				Spinner spinner = (Spinner)findViewById(R.id.spinner_google_account);
				spinner.setClickable(false);

				// set sign up preference
				AppPreferences pref = AppPreferences.getInstance(this);
				// Both cloud date bounds are set to the same fixed timestamp before the sign-up
				// request is sent, so they stay reset even if sign-up fails.
				pref.setCloudDateFrom("1900-01-01T00:00:00+0000");
				pref.setCloudDateTo("1900-01-01T00:00:00+0000");

				// sign up with the selected google account
				String id = CloudIdHelper.toCloudId(this.selectedAccount);
				// Sends the account name, its derived cloud id and the password. The result
				// arrives in onSignUpResult or onSignUpFailed, and neither stores the account or
				// password in preferences.
				new CloudSignUpTask(this, this).execute(this.selectedAccount, id, inputPassword);

			} else {
				Toast.makeText(SelectCloudUserActivity.this, R.string.need_to_check_agreement, Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	/**
	 * call back of the account check
	 */
	@Override
	public void onAccountCheckResult(int resultCode) {
		// A 200 means the account exists, so the sign-in panel is shown. A 401 or 404 shows the
		// sign-up panel instead. Any other code closes the activity.
		if (resultCode == 200) {

			// when account exists.
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.beforeCommunication);
			progressBar.setVisibility(View.INVISIBLE);
			LinearLayout signUpVew = (LinearLayout) findViewById(R.id.signupped_first_time);
			signUpVew.setVisibility(View.VISIBLE);
			Spinner spinner = (Spinner)findViewById(R.id.spinner_google_account);
			spinner.setClickable(true);

		} else if (resultCode == 401 || resultCode == 404) {
			// show the sign up view
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.beforeCommunication);
			progressBar.setVisibility(View.INVISIBLE);
			LinearLayout signUpVew = (LinearLayout) findViewById(R.id.non_signupped);
			signUpVew.setVisibility(View.VISIBLE);
			Spinner spinner = (Spinner)findViewById(R.id.spinner_google_account);
			spinner.setClickable(true);

		} else { // when there is another error
			Toast.makeText(SelectCloudUserActivity.this,  R.string.error_occured, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
	}

	/**
	 * call back of CloudSignInTask Sign In result
	 */
	@Override
	public void onSignInResult(int resultCode) {

		// On a 200, the account, its derived id and the password are saved and the activity
		// closes. A 401 shows the sign-in form again. A 404 or 403 switches to the sign-up form.
		// Any other code closes the activity.
		if (resultCode == 200) {

			Toast.makeText(SelectCloudUserActivity.this, R.string.toast_signined, Toast.LENGTH_SHORT).show();

			// save account
			AppPreferences pref = AppPreferences.getInstance(SelectCloudUserActivity.this);

			// save account information if succeeded
			if (this.selectedAccount != null) {
				// The null check skips saving the account and id when no account was selected.
				pref.setCloudAccount(this.selectedAccount);
				String id = CloudIdHelper.toCloudId(this.selectedAccount);
				pref.setCloudId(id);
			}

			// save password when of success
			if (this.newPassword != null) {
				pref.setCloudPassword(this.newPassword);
			}

			finish();
			return;

		} else if (resultCode == 401) { // password is wrong

			// show the password input again
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.beforeCommunication);
			progressBar.setVisibility(View.INVISIBLE);
			LinearLayout signInView = (LinearLayout)findViewById(R.id.signupped_first_time);
			signInView.setVisibility(View.VISIBLE);
			Spinner spinner = (Spinner)findViewById(R.id.spinner_google_account);
			spinner.setClickable(true);

		} else if (resultCode == 404
				|| resultCode == 403) {

			// when account doesn't exist.
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.beforeCommunication);
			progressBar.setVisibility(View.INVISIBLE);
			LinearLayout signUpVew = (LinearLayout) findViewById(R.id.non_signupped);
			signUpVew.setVisibility(View.VISIBLE);
			Spinner spinner = (Spinner)findViewById(R.id.spinner_google_account);
			spinner.setClickable(true);

		} else { // when there is another error
			Toast.makeText(SelectCloudUserActivity.this,  R.string.error_occured, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
	}

	/**
	 * call back of CloudSignUpTask
	 */
	@Override
	public void onSignUpResult(int resultCode) {

		// Both branches close the activity; only the toast differs between success and failure.
		if (resultCode == 200) {
			Toast.makeText(SelectCloudUserActivity.this, R.string.toast_signuped, Toast.LENGTH_SHORT).show();

			finish();
			return;

		} else { // when there is another error
			Toast.makeText(SelectCloudUserActivity.this,  R.string.toast_signup_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
	}

	/**
	 * call back of CloudSignUpTask when sign up failed
	 */
	@Override
	public void onSignUpFailed() {
		// Unlike onSignUpResult, this callback carries no result code, but it ends the same way as
		// a failed sign-up.
		Toast.makeText(SelectCloudUserActivity.this,  R.string.toast_signup_failed, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * call back when an error happened
	 */
	@Override
	public void onError() {
		// Any error reported by a task shows a generic message and closes the activity.
		Toast.makeText(SelectCloudUserActivity.this,  R.string.error_occured, Toast.LENGTH_SHORT).show();
		finish();
	}

}
