/*
 * Shows the state of the cloud account. Each onResume hides the values behind progress bars, then
 * starts a chain of calls. CloudAccountCheckTask reports to onAccountCheckResult, which starts
 * CloudSignInTask with the stored email and cloud password, and that task reports to
 * onSignInResult, which reveals the password and contract rows. A NO_CONNECTION check result
 * closes the screen. The au variant hides the contract section. Buttons open the password screen,
 * an account-change confirmation, the cloud terms, or the subscription screen.
 */
package com.sydalor.momentdiary.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.momentdiary.DeviceVariant;
import com.sydalor.momentdiary.NetworkUtil;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.billing.JoinSubscriptionActivity;
import com.sydalor.momentdiary.cloudapi.CloudApiClient;
import com.sydalor.momentdiary.cloudsync.CloudAccountCheckTask;
import com.sydalor.momentdiary.cloudsync.CloudCheckCallback;
import com.sydalor.momentdiary.cloudsync.CloudSignInCallback;
import com.sydalor.momentdiary.cloudsync.CloudSignInTask;
import com.sydalor.momentdiary.pref.AppPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class AccountInfoActivity extends Activity implements OnClickListener,
		CloudSignInCallback, CloudCheckCallback {

	/**
	 * Loads the cloud terms (an au-specific resource on that variant), keeping line breaks that
	 * readLine strips, into a dialog whose OK button SignupTermsListener handles.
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
				new SignupTermsListener(this));
		return builder.create();
	}

	@Override
	public final void onRequestError() {
		this.finish();
	}

	@Override
	public final void onSignInResult(int responseCode) {
		AppPreferences prefs = AppPreferences.getInstance(this);
		ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar_password);
		pb.setVisibility(View.INVISIBLE);
		TextView tv = (TextView) findViewById(R.id.textview_password);
		tv.setVisibility(View.VISIBLE);
		if (responseCode == HttpURLConnection.HTTP_OK) {
			tv.setText("************");
		} else {
			tv.setText(R.string.password_changed_by_another_phone);
			prefs.setCloudPassword("");
		}
		
		Button btnChangePassword = (Button) findViewById(R.id.button_change_password);
		// Disabled by onResume and enabled only once this result arrives.
		btnChangePassword.setEnabled(true);
		btnChangePassword.setOnClickListener(this);

		// Expiry and contract rows exist only outside the au variant, and onResume already hid
		// them there.
		if(!DeviceVariant.isAuVersion(this)){
			pb = (ProgressBar) findViewById(R.id.progressbar_paid_expire);
			pb.setVisibility(View.INVISIBLE);
			tv = (TextView) findViewById(R.id.textview_paid_expire);
			tv.setVisibility(View.VISIBLE);
			tv = (TextView) findViewById(R.id.textview_paid_expire);
	
			// Subscription plans show whether a contract is active; other plans show the formatted
			// paid expiry date.
			if(prefs.isSubscriptionPlan()){
				if (AppPreferences.isContracting()){
					tv.setText(R.string.summary_contracting);
				}else{
					tv.setText(R.string.summary_uncontract);
				}
			}else{
				tv.setText(NetworkUtil.formatExpireDate(prefs.getPaidExpireDate()));				
			}
			
			// The contract button becomes visible only for subscription plans and gets a click
			// listener only while no contract is active.
			if(prefs.isSubscriptionPlan()){
				Button btnContract = (Button) findViewById(R.id.button_contract);
				btnContract.setVisibility(View.VISIBLE);
				if (AppPreferences.isContracting()){
					btnContract.setEnabled(false);
				}else{
					btnContract.setEnabled(true);
					btnContract.setOnClickListener(this);				
				}
			}
		}

	}

	@Override
	public final void onAccountCheckResult(int responseCode) {
		if (responseCode == CloudApiClient.NO_CONNECTION) {
			onRequestError();
			return;
		}
		AppPreferences prefs = AppPreferences.getInstance(this);
		prefs.getGoogleAccount();
		
		String userEmail = prefs.getUserEmail();
		String cloudId = prefs.getCloudPassword();
		
		CloudSignInCallback callback = this;
		CloudSignInTask task = new CloudSignInTask(this, callback);
		task.execute(userEmail, cloudId);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_change_password:
			startActivity(new Intent(this, ChangeCloudPasswordActivity.class));
			break;
		case R.id.button_change_account:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.message_account_change_warning);
			builder.setPositiveButton(android.R.string.ok,
					new AccountChangeListener(this));
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.button_view_terms:
			createTermsDialog().show();
			break;
		case R.id.button_contract:
			// API levels below 8 get a toast instead of the subscription screen.
			if(Build.VERSION.SDK_INT < 8){
				CharSequence text = getText(R.string.cannot_use_function);
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}else{
				Intent i = new Intent(this, JoinSubscriptionActivity.class);
				startActivity(i);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() runs here before setContentView, and the activity then ends without reaching
		// onResume, whose view lookups need that layout.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			CharSequence text = getText(R.string.toast_cannot_connect_network);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(R.layout.account_info);
		// Pins the requested orientation to the one the screen has at creation, so later rotation
		// does not change it.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		AppPreferences prefs = AppPreferences.getInstance(this);

		TextView tv = (TextView) findViewById(R.id.textview_last_sync);
		// The last-sync label is filled once at creation and is not refreshed in onResume.
		tv.setText(NetworkUtil.formatLastSync(prefs.getLastSyncTime()));
		tv.invalidate();

		Button btn = (Button) this.findViewById(R.id.button_view_terms);
		btn.setOnClickListener(this);

		Button btnChangeAccount = (Button) findViewById(R.id.button_change_account);
		btnChangeAccount.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppPreferences prefs = AppPreferences.getInstance(this);
		
		// The account check uses the Google account, while onAccountCheckResult signs in with the
		// stored user email.
		String userEmail = prefs.getGoogleAccount();
		
		TextView tv = (TextView) findViewById(R.id.textview_google_account);
		tv.setText(userEmail);
		
		// The password value stays hidden behind the progress bar until onSignInResult swaps them
		// back.
		ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar_password);
		pb.setVisibility(View.VISIBLE);
		tv = (TextView) findViewById(R.id.textview_password);
		tv.setVisibility(View.GONE);
		// On au the contract title, value and button are removed from the layout entirely.
		if(DeviceVariant.isAuVersion(this)){
			View v = findViewById(R.id.title_contract);
			v.setVisibility(View.GONE);
			v = findViewById(R.id.view_contract);
			v.setVisibility(View.GONE);
			v = findViewById(R.id.button_contract);
			v.setVisibility(View.GONE);
		}else{
			pb = (ProgressBar) findViewById(R.id.progressbar_paid_expire);
			pb.setVisibility(View.VISIBLE);
			tv = (TextView) findViewById(R.id.textview_paid_expire);
			tv.setVisibility(View.GONE);
		}

		Button btnChangePassword = (Button) findViewById(R.id.button_change_password);
		// Stays disabled until onSignInResult enables it, so it cannot be used while the check is
		// running.
		btnChangePassword.setEnabled(false);
		
		Button btnContract = (Button) findViewById(R.id.button_contract);
		// Hidden on every resume; onSignInResult shows it again only for subscription plans.
		btnContract.setVisibility(View.GONE);			

		CloudCheckCallback callback = this;
		CloudAccountCheckTask task = new CloudAccountCheckTask(this, callback);
		task.execute(userEmail);
	}

}
