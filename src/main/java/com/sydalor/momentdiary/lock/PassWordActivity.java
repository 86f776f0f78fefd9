/*
 * Full-screen lock screen that asks for a four-digit passcode from on-screen ten-key buttons or
 * hardware number keys. Both input paths feed inputPasscode, which appends to inputPass and counts
 * presses in pushCount, while setTextVisible turns that count into four filled or empty dots. On
 * the fourth digit the entry is compared with the stored passcode: a match returns RESULT_OK and
 * closes, a mismatch clears the input and shows the hint. Colors come from the stored background
 * color and the global style, and setColor must run before setTextColorStateList because the
 * latter reads the backColor field.
 */
package com.sydalor.momentdiary.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.StyleManager;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;

/**
 * パスワード入力テンキー
 * 
 */
public class PassWordActivity extends Activity implements View.OnClickListener {

	private LinearLayout passcode;
	private LinearLayout tenkeyLayout;
	String prepass = "";
	/**
	 * Digits entered since the last reset; pushCount tracks its length and drives the dot display.
	 */
	String inputPass = "";
	int pushCount = 0;
	private int backColor;
	/**
	 * Text color list built by setTextColorStateList and applied to the prompt, every key and
	 * every dot.
	 */
	private ColorStateList csl = null;

	@Inject
	Preferences pref;

	AlertDialog.Builder alertDialogBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Injection.injectActivity(this, PassWordActivity.class);
		// Order matters: setColor stores backColor, which setTextColorStateList then reads to
		// build csl.
		setColor();
		setTextColorStateList();
		// Local copy of the stored background color, used only for the root layout below.
		int backColor = pref.getColor();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		passcode = (LinearLayout) getLayoutInflater().inflate(R.layout.passcode, null);

		tenkeyLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.passcode_tenkey_layout, null);

		TextView tv = new TextView(this);
		tv.setText(R.string.lock_alert_msg_enter_passcode);
		tv.setTextSize(20);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(csl);

		layout.addView(tv);
		layout.addView(passcode);
		layout.addView(tenkeyLayout);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(backColor);

		setTheme(android.R.style.Theme_Light_NoTitleBar);

		setContentView(layout);

		// inflaterからボタンを取得しOnClickListenerを登録
		setOrientation();

		Button btn1 = (Button) tenkeyLayout.findViewById(R.id.b1);
		Button btn2 = (Button) tenkeyLayout.findViewById(R.id.b2);
		Button btn3 = (Button) tenkeyLayout.findViewById(R.id.b3);
		Button btn4 = (Button) tenkeyLayout.findViewById(R.id.b4);
		Button btn5 = (Button) tenkeyLayout.findViewById(R.id.b5);
		Button btn6 = (Button) tenkeyLayout.findViewById(R.id.b6);
		Button btn7 = (Button) tenkeyLayout.findViewById(R.id.b7);
		Button btn8 = (Button) tenkeyLayout.findViewById(R.id.b8);
		Button btn9 = (Button) tenkeyLayout.findViewById(R.id.b9);
		Button btn0 = (Button) tenkeyLayout.findViewById(R.id.b0);
		Button btnDelete = (Button) tenkeyLayout.findViewById(R.id.delete);

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btn0.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		// ボタンの文字色変更
		btn1.setTextColor(csl);
		btn2.setTextColor(csl);
		btn3.setTextColor(csl);
		btn4.setTextColor(csl);
		btn5.setTextColor(csl);
		btn6.setTextColor(csl);
		btn7.setTextColor(csl);
		btn8.setTextColor(csl);
		btn9.setTextColor(csl);
		btn0.setTextColor(csl);
		btnDelete.setTextColor(csl);

		// 入力数表示テキストの色変更
		TextView t1 = (TextView) findViewById(R.id.t1);
		TextView t2 = (TextView) findViewById(R.id.t2);
		TextView t3 = (TextView) findViewById(R.id.t3);
		TextView t4 = (TextView) findViewById(R.id.t4);

		// The dot views can be found through the activity because setContentView has already
		// attached passcode.
		t1.setTextColor(csl);
		t2.setTextColor(csl);
		t3.setTextColor(csl);
		t4.setTextColor(csl);

	}

	public void setOrientation() {
		Configuration config = getResources().getConfiguration();
		// Only in portrait is the delete2 key looked up, given the click listener and colored.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// portの場合
			Button btnDelete2 = (Button) tenkeyLayout.findViewById(R.id.delete2);
			btnDelete2.setOnClickListener(this);
			// ボタンの文字色変更
			btnDelete2.setTextColor(csl);
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Returning true without calling super stops the default back handling, so the screen
			// cannot be dismissed this way.
			case KeyEvent.KEYCODE_BACK:
				// 戻るキーは無効
				return true;
			case KeyEvent.KEYCODE_0:
				inputPasscode(0);
				break;
			case KeyEvent.KEYCODE_1:
				inputPasscode(1);
				break;
			case KeyEvent.KEYCODE_2:
				inputPasscode(2);
				break;
			case KeyEvent.KEYCODE_3:
				inputPasscode(3);
				break;
			case KeyEvent.KEYCODE_4:
				inputPasscode(4);
				break;
			case KeyEvent.KEYCODE_5:
				inputPasscode(5);
				break;
			case KeyEvent.KEYCODE_6:
				inputPasscode(6);
				break;
			case KeyEvent.KEYCODE_7:
				inputPasscode(7);
				break;
			case KeyEvent.KEYCODE_8:
				inputPasscode(8);
				break;
			case KeyEvent.KEYCODE_9:
				inputPasscode(9);
				break;
			case KeyEvent.KEYCODE_STAR:
			case KeyEvent.KEYCODE_POUND:
			case KeyEvent.KEYCODE_DEL:
				resetInput();
				break;
			default:
				break;
		}
		// Handled digit and reset keys still fall through to the default key handling.
		return super.onKeyDown(keyCode, event);
	}

	public void inputPasscode(int inputNum) {
		inputPass = inputPass + String.valueOf(inputNum);
		pushCount++;
		setTextVisible();
		// Worked example: pressing 1, 2, 3, 4 builds "1234" with pushCount 4, which is then
		// compared with the stored passcode; on a mismatch the count returns to 0, so the next
		// press starts a fresh entry.
		if (pushCount == 4) {
			String passcode = pref.getPassCode();
			if (inputPass.equals(passcode)) {
				// RESULT_OK tells the calling activity that the passcode matched.
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				resetInput();
				showHint();
			}
		}
	}

	public void resetInput() {
		inputPass = "";
		pushCount = 0;
		setTextVisible();
	}

	@Override
	public void onClick(View v) {

		// Both delete keys clear the whole entry rather than removing a single digit.
		switch (v.getId()) {
			case R.id.b1:
				inputPasscode(1);
				break;
			case R.id.b2:
				inputPasscode(2);
				break;
			case R.id.b3:
				inputPasscode(3);
				break;
			case R.id.b4:
				inputPasscode(4);
				break;
			case R.id.b5:
				inputPasscode(5);
				break;
			case R.id.b6:
				inputPasscode(6);
				break;
			case R.id.b7:
				inputPasscode(7);
				break;
			case R.id.b8:
				inputPasscode(8);
				break;
			case R.id.b9:
				inputPasscode(9);
				break;
			case R.id.delete:
				resetInput();
				break;
			case R.id.delete2:
				resetInput();
				break;
			case R.id.b0:
				inputPasscode(0);
				break;
		}
	}

	private void setTextVisible() {
		TextView tv1 = (TextView) passcode.findViewById(R.id.t1);
		TextView tv2 = (TextView) passcode.findViewById(R.id.t2);
		TextView tv3 = (TextView) passcode.findViewById(R.id.t3);
		TextView tv4 = (TextView) passcode.findViewById(R.id.t4);
		// Only the dot for the newest press is filled; earlier dots stay filled because pushCount
		// rises by one at a time, and count 0 empties all four.
		switch (pushCount) {
			case 0:
				tv1.setText("○");
				tv2.setText("○");
				tv3.setText("○");
				tv4.setText("○");
				break;
			case 1:
				tv1.setText("●");
				break;
			case 2:
				tv2.setText("●");
				break;
			case 3:
				tv3.setText("●");
				break;
			case 4:
				tv4.setText("●");
				break;
		}
	}

	void setColor() {
		backColor = pref.getColor();
		// On a white background the classic and white styles use grey keys; any other background
		// gets white keys.
		switch (StyleManager.getGlobalStyle()) {
			case CLASSIC:
			case FLAT_WHITE:
				if (backColor == Color.WHITE) {
					setBtnColor(Color.parseColor("#adb1af"));
				} else {
					setBtnColor(Color.WHITE);
				}
				break;
			case FLAT_BLUE:
				setBtnColor(Color.parseColor("#1BA7F8"));
				break;
		}
	}

	void setBtnColor(int color) {
		// Recolors the first three states of the btn_tenkey selector: the first two get both fill
		// and a 3-pixel stroke, the third only the stroke.
		StateListDrawable sld = (StateListDrawable) getResources().getDrawable(R.drawable.btn_tenkey);
		sld.selectDrawable(0);
		GradientDrawable drawable = (GradientDrawable) sld.getCurrent();
		drawable.setStroke(3, color);
		drawable.setColor(color);
		sld.selectDrawable(1);
		GradientDrawable drawable1 = (GradientDrawable) sld.getCurrent();
		drawable1.setStroke(3, color);
		drawable1.setColor(color);
		sld.selectDrawable(2);
		GradientDrawable drawable2 = (GradientDrawable) sld.getCurrent();
		drawable2.setStroke(3, color);
	}

	private ColorStateList setTextColorStateList() {
		// Pressed and focused keys show the background color as text, unpressed keys the key color
		// chosen in setColor, so the text contrasts with the key fill.
		int stateSet[][] = {{android.R.attr.state_pressed}, {android.R.attr.state_focused}, {-android.R.attr.state_pressed}};
		switch (StyleManager.getGlobalStyle()) {
			case FLAT_BLUE:
				// The blue style has no focused entry: pressed shows the background color,
				// anything else blue.
				int stateSet1[][] = {{android.R.attr.state_pressed}, {-android.R.attr.state_pressed}};
				int colors1[] = {backColor, Color.parseColor("#1BA7F8")};
				csl = new ColorStateList(stateSet1, colors1);
				break;
			case CLASSIC:
			case FLAT_WHITE:
			default:
				if (backColor == Color.WHITE) {
					int colors[] = {backColor, backColor, Color.parseColor("#adb1af")};
					csl = new ColorStateList(stateSet, colors);
				} else {
					int colors[] = {backColor, backColor, Color.WHITE};
					csl = new ColorStateList(stateSet, colors);
				}
				break;
		}
		return csl;
	}

	private void showHint() {
		// The hint is read through Preferences.getInstance() here rather than the injected field.
		Preferences pref = Preferences.getInstance();
		// The message is the mismatch text, a line break, then the hint label, a colon and the
		// stored hint.
		Toast.makeText(
				this,
				getResources().getString(R.string.lock_and_pref_toast_msg_pass_diff) + "\n"
						+ getResources().getString(R.string.lock_and_pref_pass_hint) + ":" + pref.getPassCodeHint(),
				Toast.LENGTH_SHORT).show();
	}

}
