/*
 * Robolectric tests of the custom-theme flow. A host activity asks the SDK to start
 * CreateThemeActivity, and the test answers the image-picker request with a generated PNG. It then
 * clicks through the crop screen and the colour screen until the activity finishes with a theme
 * id. A second test checks that the saved instance state stays under the binder limit while a
 * large picture is loaded, and that a recreated activity can still make the theme. A third checks
 * that recreation does not open the picker again, and the last adds a theme directly to check the
 * stored image size, thumbnail size and removal.
 */
package com.zenvovan.keyboard.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.KeyboardSDKTest;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.model.CustomTheme;
import com.zenvovan.keyboard.sdk.util.CustomThemeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateThemeActivityTest {

    /**
     * Fetched in setUp only after the SDK reset, so every test works on the instance that exists
     * after that reset.
     */
    private KeyboardSDK sdk;

    @Before
    public void setUp() throws Exception {
        // The reset comes before sharedInstance so the instance returned on the next line is the
        // one created after the reset, not one left from an earlier test.
        KeyboardSDKTest.resetSdk();
        sdk = KeyboardSDK.sharedInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void createsThemeFromPickedImage() throws Exception {
        // A plain host activity is enough: the SDK call only records a started intent on the
        // host's shadow, and that intent is then used to build the real CreateThemeActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 1 of each colour list is what the clicks at child position 1 pick later: RED as
        // the text colour and BLUE as the line colour, which the final assertions check.
        sdk.startCreateThemeActivityForResult(host, 5, Arrays.asList(Color.WHITE, Color.RED),
                Arrays.asList(Color.TRANSPARENT, Color.BLUE));
        CreateThemeActivity activity = Robolectric.buildActivity(CreateThemeActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        // Creating the activity already asks for an image through the document picker; Robolectric
        // only records that request, so the test must deliver the result itself.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // A blank 800x600 PNG written to the cache dir becomes the picked image once its file URI
        // is returned.
        File picture = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The crop screen appears only after the picture has loaded, so the test polls for its
        // decide button before clicking it.
        KeyboardSDKTest.waitFor(() -> activity.findViewById(R.id.decide_button) != null);
        activity.findViewById(R.id.decide_button).performClick();
        // The create button shows up only on the colour screen, so its presence means the crop
        // step is done.
        KeyboardSDKTest.waitFor(() -> activity.findViewById(R.id.create_button) != null);

        ((RecyclerView) activity.findViewById(R.id.text_color_recycler_view)).getChildAt(1).performClick();
        ((RecyclerView) activity.findViewById(R.id.line_color_recycler_view)).getChildAt(1).performClick();
        activity.findViewById(R.id.create_button).performClick();
        // Making the theme completes only after the click returns, so the test polls isFinishing
        // instead of asserting right away.
        KeyboardSDKTest.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String id = shadowOf(activity).getResultIntent().getStringExtra("custom_theme_id");
        CustomTheme current = sdk.getCurrentCustomTheme();
        // The id in the result extra must match the SDK's current theme, which shows that creating
        // a theme also selects it.
        assertEquals(id, current.getId());
        assertEquals(Color.RED, current.getTextColor());
        assertEquals(Color.BLUE, current.getLineColor());
        assertEquals(1, sdk.getCustomThemeList(CustomTheme.Type.USER_IMAGE).size());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theCropAndColourScreensKeepThePictureOutOfTheSavedState() throws Exception {
        // Built without an SDK intent because this test only needs the picker request made on
        // creation.
        ActivityController<CreateThemeActivity> controller = Robolectric.buildActivity(CreateThemeActivity.class).setup();
        CreateThemeActivity activity = controller.get();
        File picture = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 2000x1500 ARGB_8888 bitmap holds 2000 * 1500 * 4 = 12,000,000 bytes of pixels.
            // That is far over the 1 MB check below, so any copy of the picture kept in the bundle
            // would fail it.
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        KeyboardSDKTest.waitFor(() -> activity.findViewById(R.id.decide_button) != null);
        // The state size is checked on the crop screen here, and again on the colour screen after
        // deciding.
        assertSavedStateFitsABinderCall(controller);
        activity.findViewById(R.id.decide_button).performClick();
        KeyboardSDKTest.waitFor(() -> activity.findViewById(R.id.create_button) != null);
        assertSavedStateFitsABinderCall(controller);

        // A rotation keeps the picture, so the theme is still made.
        controller.recreate();
        controller.get().findViewById(R.id.create_button).performClick();
        KeyboardSDKTest.waitFor(controller.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    /**
     * Runs one background-and-return cycle and parcels the captured Bundle to measure its bytes.
     * The calls go pause, stop, save, restart, start, resume, so the controller ends resumed and
     * the test can keep clicking.
     */
    private static void assertSavedStateFitsABinderCall(ActivityController<CreateThemeActivity> controller) {
        // Going to the background saves the state, which must fit the 1 MB binder buffer.
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state).restart().start().resume();
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // dataSize counts the bytes written into the parcel; the limit is 1024 * 1024 = 1,048,576.
        assertTrue(parcel.dataSize() < 1024 * 1024);
        // Parcels are taken from a pool by obtain, so this one is handed back.
        parcel.recycle();
    }

    @Test
    public void recreationDoesNotOpenThePickerAgain() {
        ActivityController<CreateThemeActivity> controller = Robolectric.buildActivity(CreateThemeActivity.class).setup();
        // setup runs onCreate, so the picker request is already recorded.
        assertNotNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        controller.recreate();
        // The rebuilt activity must not ask again, so it has to tell a restore apart from a first
        // start.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void themeFiles() throws Exception {
        // addCustomTheme reports back through a callback; the list collects the theme and the wait
        // below polls for it.
        List<CustomTheme> created = new ArrayList<>();
        sdk.addCustomTheme(Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888), Color.BLACK, Color.GRAY,
                (success, theme) -> created.add(theme));
        KeyboardSDKTest.waitFor(() -> !created.isEmpty());
        String id = created.get(0).getId();
        CustomThemeUtil files = CustomThemeUtil.sharedInstance(RuntimeEnvironment.getApplication());
        File directory = new File(RuntimeEnvironment.getApplication().getFilesDir(), "custom_theme/" + id);
        // Theme files sit under filesDir/custom_theme/<id>, and getCustomThemeDirPath must return
        // that same path.
        assertEquals(directory.getPath(), files.getCustomThemeDirPath(id));

        // The picture is cut to the keyboard (shorter screen side by its height), the thumbnail to a square of a third.
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // For example, a 720x1280 screen gives side 720, so the image is 720 wide and the
        // thumbnail is round(720 / 3.0f) = 240 pixels on each side.
        int side = Math.min(metrics.widthPixels, metrics.heightPixels);
        // The file named image in the theme folder holds the cut picture.
        Bitmap image = BitmapFactory.decodeFile(new File(directory, "image").getPath());
        assertEquals(side, image.getWidth());
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.background_image_height),
                image.getHeight());
        Bitmap[] thumbnail = new Bitmap[1];
        // A one-element array lets the callback lambda hand the loaded bitmap back to the test.
        files.loadThumbnail(created.get(0), (success, bitmap) -> thumbnail[0] = bitmap);
        KeyboardSDKTest.waitFor(() -> thumbnail[0] != null);
        assertEquals(Math.round(side / 3.0f), thumbnail[0].getWidth());
        assertEquals(thumbnail[0].getWidth(), thumbnail[0].getHeight());

        sdk.removeCustomTheme(id);
        // Removal deletes the whole theme folder as well as the list entry.
        assertFalse(directory.exists());
        assertTrue(sdk.getCustomThemeList(CustomTheme.Type.USER_IMAGE).isEmpty());
    }
}
