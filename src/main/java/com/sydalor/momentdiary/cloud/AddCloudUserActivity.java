/*
 * Lets the user pick a Google account and then either register a new cloud account or sign in to
 * an existing one for the first time on this device. Responses from the account check and sign-in
 * choose between two panels: signupped_first_time, which asks for the existing password, and
 * non_signupped, which asks for a new password twice. While a request runs, the spinner is locked
 * and a progress bar replaces the panel. Only a successful sign-in writes the account and password
 * to AppPreferences. Every other outcome either shows a panel again or closes the screen with a
 * toast.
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
import com.sydalor.momentdiary.cloudsync.CloudIdHelper;
import com.sydalor.momentdiary.cloudsync.CloudSignInCallback;
import com.sydalor.momentdiary.cloudsync.CloudSignInTask;
import com.sydalor.momentdiary.cloudsync.CloudSignUpCallback;
import com.sydalor.momentdiary.cloudsync.CloudSignUpTask;
import com.sydalor.momentdiary.cloudsync.CloudCheckCallback;
import com.sydalor.momentdiary.pref.AppPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class AddCloudUserActivity extends Activity implements
		OnClickListener, CloudSignInCallback, CloudSignUpCallback,
		CloudCheckCallback {

	/**
	 * Package-private. Used here as the account to check, sign in with, or sign up, but nothing in
	 * this class assigns it.
	 */
	String selectedAccount;

	private String userEmail;
	private String cloudId;

	/**
	 * Password typed in either panel. onSignInResult stores it only after a 200 response.
	 */
	private String password;
	
	/**
	 * The Google account stored in preferences, read in onCreate to preselect the spinner.
	 */
	String googleAccount;

	/**
	 * Loads the cloud terms (au-specific on that variant) into a dialog, re-adding the newlines
	 * readLine strips. Its OK button is handled by AddCloudUserTermsListener.
	 */
	private AlertDialog createTermsDialog() {
		LayoutInflater factory = getLayoutInflater();
		LinearLayout termView = (LinearLayout) factory.inflate(R.layout.terms, null);

		InputStream fin;
		if(DeviceVariant.isAuVersion(this)){
			fin = this.getResources().openRawResource(R.raw.terms_cloud_au);
		}else{
			fin = this.getResources().openRawResource(R.raw.terms_cloud);
		}

		StringBuilder terms = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(fin));
			String strLine;

			while ((strLine = br.readLine()) != null) {
				terms.append(strLine + "\n");
			}
			br.close();
			fin.close();
		} catch (Exception e) {
		}

		TextView term_body = (TextView) termView.findViewById(R.id.terms_body);
		term_body.setText(terms.toString());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.term);
		builder.setView(termView);

		builder.setPositiveButton(android.R.string.ok,
				new AddCloudUserTermsListener(this));
		return builder.create();
	}


	@Override
	public final void onError() {
		Toast.makeText(this, R.string.toast_signup_failed, Toast.LENGTH_SHORT)
				.show();
		this.finish();
	}

	@Override
	public final void onSignUpResult(int responseCode) {
		switch (responseCode) {
		case HttpURLConnection.HTTP_OK:
			CharSequence text = getText(R.string.toast_signuped);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			text = getText(R.string.toast_signup_failed);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
	}

	@Override
	public final void onRequestError() {
		Toast.makeText(this, R.string.error_occured, Toast.LENGTH_SHORT)
				.show();
		this.finish();
	}

	@Override
	public final void onSignInResult(int responseCode) {
		switch (responseCode) {
		case HttpURLConnection.HTTP_OK:
			CharSequence text = getText(R.string.toast_signined);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			AppPreferences prefs = AppPreferences.getInstance(this);
			// The null checks leave stored values unchanged when no account was picked or no
			// password was typed.
			if(selectedAccount != null){
				prefs.setGoogleAccount(selectedAccount);
				prefs.setUserEmail(selectedAccount);
			}
			if(password != null){
				prefs.setCloudPassword(password);
			}
			finish();
			break;
		case HttpURLConnection.HTTP_NOT_FOUND:
		case HttpURLConnection.HTTP_FORBIDDEN:
			// non signupped user
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.beforeCommunication);
			progressBar.setVisibility(View.INVISIBLE);

			LinearLayout llNonSignupped = (LinearLayout) findViewById(R.id.non_signupped);
			llNonSignupped.setVisibility(View.VISIBLE);
			// spinner should be set clickable again
			Spinner ddGoogleAccount = (Spinner) findViewById(R.id.spinner_google_account);
			ddGoogleAccount.setClickable(true);
			break;
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			progressBar = (ProgressBar) findViewById(R.id.beforeCommunication);
			progressBar.setVisibility(View.INVISIBLE);

			LinearLayout llSignuppedFirstTime = (LinearLayout) findViewById(R.id.signupped_first_time);
			llSignuppedFirstTime.setVisibility(View.VISIBLE);
			// spinner should be set clickable again
			ddGoogleAccount = (Spinner) findViewById(R.id.spinner_google_account);
			ddGoogleAccount.setClickable(true);
			break;
		default:
			text = getText(R.string.error_occured);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
	}

	@Override
	public final void onAccountCheckResult(int responseCode) {

		switch (responseCode) {
		case HttpURLConnection.HTTP_OK:
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.beforeCommunication);
			progressBar.setVisibility(View.INVISIBLE);

			LinearLayout llSignuppedFirstTime = (LinearLayout) findViewById(R.id.signupped_first_time);
			llSignuppedFirstTime.setVisibility(View.VISIBLE);
			// spinner should be set clickable again
			Spinner ddGoogleAccount = (Spinner) findViewById(R.id.spinner_google_account);
			ddGoogleAccount.setClickable(true);

			break;
		case HttpURLConnection.HTTP_UNAUTHORIZED:
		case HttpURLConnection.HTTP_NOT_FOUND:
			progressBar = (ProgressBar) findViewById(R.id.beforeCommunication);
			progressBar.setVisibility(View.INVISIBLE);

			LinearLayout llSignupped = (LinearLayout) findViewById(R.id.non_signupped);
			llSignupped.setVisibility(View.VISIBLE);
			// spinner should be set clickable again
			ddGoogleAccount = (Spinner) findViewById(R.id.spinner_google_account);
			ddGoogleAccount.setClickable(true);
			break;
		default:
			CharSequence text = getText(R.string.error_occured);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Looked up once for every click; the register case below looks up the same id again.
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_agreement);

		switch (view.getId()) {
		case R.id.button_view_terms:
			createTermsDialog().show();
			break;
		// The agreement box must be checked. The panel is then hidden, progress shown and the
		// spinner locked until a callback reveals a panel or closes the screen.
		case R.id.button_register_first_time: {
			if(checkBox.isChecked()){
				LinearLayout llSignupped = (LinearLayout) findViewById(R.id.signupped_first_time);
				EditText pw = (EditText) llSignupped
						.findViewById(R.id.cloud_password_first_time);
				// Kept in the field so onSignInResult can store it after a successful sign-in.
				password = pw.getText().toString();
				llSignupped.setVisibility(View.INVISIBLE);
				ProgressBar progressBar = (ProgressBar) findViewById(R.id.beforeCommunication);
				progressBar.setVisibility(View.VISIBLE);

				Spinner ddGoogleAccount = (Spinner) findViewById(R.id.spinner_google_account);
				ddGoogleAccount.setClickable(false);

				AppPreferences prefs = AppPreferences.getInstance(this);
				CloudSignInCallback callback = this;
				CloudSignInTask task = new CloudSignInTask(this, callback);
				// Signs in with the account just picked, which success then stores.
				task.execute(selectedAccount, password);
			}else{
				CharSequence text = getText(R.string.need_to_check_agreement);
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case R.id.button_cancel_first_time:
		case R.id.button_cancel: {
			finish();
			break;
		}
		case R.id.button_register: {
			if(((CheckBox)findViewById(R.id.checkbox_agreement)).isChecked()){
				LinearLayout llNonSignupped = (LinearLayout) findViewById(R.id.non_signupped);
				EditText field_password = (EditText) llNonSignupped
						.findViewById(R.id.cloud_password);
				// This local shadows the field, which is assigned only after both checks below
				// pass.
				String password = field_password.getText().toString();
				EditText field_password_verify = (EditText) llNonSignupped
						.findViewById(R.id.cloud_password_verify);
				String password_verify = field_password_verify.getText().toString();
				// Mismatch is checked before length, so two different short passwords report a
				// mismatch. Example: typing abc12 in both fields passes this check, then fails the
				// length check with 5 characters.
				if (!password.equals(password_verify)) {
					CharSequence text = getText(R.string.password_verify_failed);
					Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
					return;
				}
				if (password.length() < 6) {
					CharSequence text = getText(R.string.password_too_short);
					Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
					return;
				}
				this.password = password;
				llNonSignupped.setVisibility(View.INVISIBLE);

				ProgressBar progressBar = (ProgressBar) findViewById(R.id.beforeCommunication);
				progressBar.setVisibility(View.VISIBLE);
				Spinner ddGoogleAccount = (Spinner) findViewById(R.id.spinner_google_account);
				ddGoogleAccount.setClickable(false);

				AppPreferences prefs = AppPreferences.getInstance(this);
				// Both sync timestamps are reset to the same fixed early value before the sign-up
				// request is sent.
				prefs.setLastUploadTime("1900-01-01T00:00:00+0000");
				prefs.setLastDownloadTime("1900-01-01T00:00:00+0000");
				
				CloudSignUpCallback callback = this;
				CloudSignUpTask task = new CloudSignUpTask(this, callback);
				// Sends the account, a cloud id derived from it by CloudIdHelper, and the
				// validated password; the result arrives in onSignUpResult or onError.
				task.execute(selectedAccount, CloudIdHelper.toCloudId(selectedAccount), password);
			}else{
				CharSequence text = getText(R.string.need_to_check_agreement);
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}
		}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish() comes before setContentView, so none of the view lookups below run without a
		// network.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			CharSequence text = getText(R.string.toast_cannot_connect_network);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(R.layout.add_cloud_user);
		// Pins the requested orientation to the one present at creation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		AppPreferences prefs = AppPreferences.getInstance(this);
		this.googleAccount = prefs.getGoogleAccount();

		userEmail = prefs.getUserEmail();
		// Both values are read from preferences at creation, but no method in this class reads
		// these fields afterward.
		cloudId = prefs.getCloudPassword();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		// Position 0 is an empty entry, so account i sits at position i + 1 and selection 0 means
		// no account is picked.
		adapter.add("");
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		int selectedIndex = 0;

		Account[] accounts = AccountManager.get(this)
				.getAccountsByType("com.google");
		for (int i = 0; i < accounts.length; i++) {
			String email = accounts[i].name;
			// Example: with accounts a and b and b stored, selectedIndex becomes 2. With no match
			// it stays 0, and if a name repeats, the last match wins.
			if (email.equals(this.googleAccount)) {
				selectedIndex = i + 1;
			}
			adapter.add(email);
		}

		Spinner ddGoogleAccount = (Spinner) findViewById(R.id.spinner_google_account);
		ddGoogleAccount.setAdapter(adapter);
		ddGoogleAccount
				.setOnItemSelectedListener(new AccountSelectListener(this));
		// The selection is applied after AccountSelectListener is attached.
		ddGoogleAccount.setSelection(selectedIndex);

		Button btnTerm = (Button) this.findViewById(R.id.button_view_terms);
		btnTerm.setOnClickListener(this);

		// view of non signupped user
		Button btnRegister = (Button) this.findViewById(R.id.button_register);
		btnRegister.setOnClickListener(this);

		// view of signupped user, but sign in for the first time
		Button btnRegisterFirstTime = (Button) this.findViewById(R.id.button_register_first_time);
		btnRegisterFirstTime.setOnClickListener(this);
		
		// Both cancel buttons share one label and simply close the screen through onClick.
		Button btnCancelRegister = (Button) this.findViewById(R.id.button_cancel);
		btnCancelRegister.setText(android.R.string.cancel);
		btnCancelRegister.setOnClickListener(this);
		Button btnCancelRegisterFirstTime = (Button) this.findViewById(R.id.button_cancel_first_time);
		btnCancelRegisterFirstTime.setText(android.R.string.cancel);
		btnCancelRegisterFirstTime.setOnClickListener(this);
	}
}
