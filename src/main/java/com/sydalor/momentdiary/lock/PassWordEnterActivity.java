package com.sydalor.momentdiary.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.pref.Preferences;

/**
 * Sets a new 4-digit passcode on the tenkey of PassWordActivity. With password_mode "edit" (from
 * the settings screen) the code is entered twice; when both match, a hint is asked for, and the
 * code, the hint and pass mode on are stored. Back leaves without changing anything.
 */
public class PassWordEnterActivity extends Activity implements View.OnClickListener {

	public static final String EXTRA_PASSWORD_MODE = "password_mode";
	public static final String PASSWORD_MODE_EDIT = "edit";

	private static final int PASSCODE_LENGTH = 4;

	private LinearLayout passcode;
	private LinearLayout tenkeyLayout;
	private TextView messageText;

	/**
	 * The first entry while confirming, or null while the first entry is being typed.
	 */
	String firstPass = null;
	String inputPass = "";

	Preferences pref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = Preferences.getInstance();

		// Only the edit mode exists; anything else has nothing to set.
		if (!PASSWORD_MODE_EDIT.equals(getIntent().getStringExtra(EXTRA_PASSWORD_MODE))) {
			finish();
			return;
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		passcode = (LinearLayout) getLayoutInflater().inflate(R.layout.passcode, null);
		tenkeyLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.passcode_tenkey_layout, null);

		messageText = new TextView(this);
		messageText.setText(R.string.lock_msg_enter_new_passcode);
		messageText.setTextSize(20);
		messageText.setGravity(Gravity.CENTER);
		messageText.setTextColor(Color.WHITE);

		layout.addView(messageText);
		layout.addView(passcode);
		layout.addView(tenkeyLayout);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(pref.getColor());

		setContentView(layout);

		int[] keyIds = {R.id.b0, R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6, R.id.b7,
				R.id.b8, R.id.b9, R.id.delete, R.id.delete2};
		for (int id : keyIds) {
			Button key = (Button) tenkeyLayout.findViewById(id);
			// delete2 is only in the portrait tenkey.
			if (key != null) {
				key.setOnClickListener(this);
			}
		}
		setTextVisible();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.delete || id == R.id.delete2) {
			resetInput();
			return;
		}
		int[] digitIds = {R.id.b0, R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6, R.id.b7,
				R.id.b8, R.id.b9};
		for (int i = 0; i < digitIds.length; i++) {
			if (id == digitIds[i]) {
				inputPasscode(i);
				return;
			}
		}
	}

	public void inputPasscode(int inputNum) {
		if (inputPass.length() >= PASSCODE_LENGTH) {
			return;
		}
		inputPass = inputPass + inputNum;
		setTextVisible();
		if (inputPass.length() < PASSCODE_LENGTH) {
			return;
		}
		if (firstPass == null) {
			// First entry done: the same code once more.
			firstPass = inputPass;
			resetInput();
			messageText.setText(R.string.lock_msg_enter_passcode_again);
		} else if (firstPass.equals(inputPass)) {
			askHint(inputPass);
		} else {
			// The two entries differ: start over from the first one.
			Toast.makeText(this, R.string.lock_toast_msg_passcode_not_match, Toast.LENGTH_SHORT).show();
			firstPass = null;
			resetInput();
			messageText.setText(R.string.lock_msg_enter_new_passcode);
		}
	}

	public void resetInput() {
		inputPass = "";
		setTextVisible();
	}

	/**
	 * The hint is shown by PassWordActivity after a wrong code. It may stay empty.
	 */
	private void askHint(final String code) {
		final EditText hintEdit = new EditText(this);
		hintEdit.setSingleLine();
		hintEdit.setText(pref.getPassCodeHint());
		new AlertDialog.Builder(this)
				.setTitle(R.string.lock_and_pref_pass_hint)
				.setView(hintEdit)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					pref.setPassCode(code);
					pref.setPassCodeHint(hintEdit.getText().toString());
					pref.setPassMode(true);
					Toast.makeText(this, R.string.lock_toast_msg_passcode_saved, Toast.LENGTH_SHORT).show();
					setResult(Activity.RESULT_OK);
					finish();
				})
				.show();
	}

	/**
	 * Fills one circle per digit typed.
	 */
	private void setTextVisible() {
		int[] circleIds = {R.id.t1, R.id.t2, R.id.t3, R.id.t4};
		for (int i = 0; i < circleIds.length; i++) {
			TextView circle = (TextView) passcode.findViewById(circleIds[i]);
			circle.setText(i < inputPass.length() ? "●" : "○");
		}
	}
}
