/*
 * Launches the app as a user would and reports what it ends up showing. main runs start through
 * JUnitCore, prints each failure's trace and exits with 0 on success or 1 otherwise. start follows
 * the launch intent from activity to activity, then prints the texts of the last screen and saves
 * it as a PNG.
 */
package com.sydalor.momentdiary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host (Robolectric) as a user would: the manifest's MAIN/LAUNCHER activity, then every
 * screen it hands on to. Prints the texts on the last screen and saves a screenshot as target/start.png.
 * Not a test of a job: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppRunner.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = null;
		// Each hop builds the activity, lets the main looper run, and takes the next activity it
		// started. The cap of 5 ends a chain of screens that keep starting one another.
		for (int hops = 0; intent != null && hops < 5; hops++) {
			System.out.println("starting " + intent.getComponent().getClassName());
			activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			// Runs posted work, so an activity that forwards from a posted task has started its
			// next intent before the check.
			ShadowLooper.idleMainLooper();
			intent = shadowOf(activity).getNextStartedActivity();
		}
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The bitmap matches the decor view's laid-out size. NATIVE graphics mode makes
		// Robolectric actually draw pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/start.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// Views that are GONE or INVISIBLE are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
