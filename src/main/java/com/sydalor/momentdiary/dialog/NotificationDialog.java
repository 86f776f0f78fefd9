/*
 * Shows one notification entry as a dialog-styled activity. onCreate picks the entry from the item
 * list by the index in the launching intent and decides whether it may be shown. onResume then
 * fills the title, message, buttons, checkbox and image, using the text set that matches the
 * default locale. Images come either from a drawable resource named by the entry or from a
 * background download, and both are scaled to the dialog frame for the current orientation;
 * onConfigurationChanged re-fits the frame and any downloaded image after a rotation. The button
 * callbacks, the close handler and onPause can record the entry's id through
 * NotificationManager.setNeverDisplayDialog, which makes later launches finish in onCreate.
 */
package com.sydalor.momentdiary.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.HeaderAndFooterUI;
import com.sydalor.momentdiary.core.StyleManager;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.ContentView;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.utils.injection.annotations.ViewById;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * The activity is also the receiver of the item list's button callbacks, registered through
 * setOnButtonClick in onCreate.
 */
@ContentView(R.layout.dialog_tips)
public class NotificationDialog extends Activity implements
        NotificationItemList.OnTipsDialogsButtonClick {

    /**
     * Intent extra keys. For the index key, Bundle.getInt yields 0 when the extra is missing, so a
     * launch without it shows the first item.
     */
    public static final String DIALOG_TIPS_DISPLAY_TYPE = "dialog_tips_display_type";
    public static final String DIALOG_TIPS_DISPLAY_ITEM_INDEX = "dialog_tips_display_item_index";

    /**
     * The view fields below are never assigned in this class; they are filled during
     * Injection.injectActivity in onCreate and are null until that call returns.
     */
    @ViewById(R.id.dialog_frame)
    private RelativeLayout dialogFrame;

    @ViewById(R.id.dialog_tips_button_container)
    private LinearLayout dialogTipsButtonContainer;

    @ViewById(R.id.dialog_header)
    private RelativeLayout howToHeader;

    /**
     * Made visible in onResume only when the entry has a usable image; its non-null check also
     * gates scaling in scaleAndSetBitMap and in the download task.
     */
    @ViewById(R.id.body_image)
    private LinearLayout bodyImage;

    @ViewById(R.id.body_text)
    private LinearLayout bodyText;

    @ViewById(R.id.notificationProgressBar)
    private ProgressBar notificationProgressBar;

    @ViewById(R.id.dialog_message)
    private TextView message;

    @ViewById(R.id.dialog_title)
    private TextView title;

    @ViewById(R.id.dialog_image)
    private ImageView image;

    /**
     * Its checked state is read in onPause and in the close and negative handlers to decide
     * whether the entry is stored as never displayed again.
     */
    @ViewById(R.id.dialog_tips_repeate_button)
    private CheckBox dialog_tips_repeate_button;

    @ViewById(R.id.positive_button)
    private Button positiveButton;

    @ViewById(R.id.negative_button)
    private Button negativeButton;

    @ViewById(R.id.neutral_button)
    private Button neutralButton;

    /**
     * Supplies the frame background colour in applyStyle.
     */
    @Inject
    private Preferences pref;

    /**
     * Entry chosen in onCreate; it stays null when onCreate finishes early, which onResume checks
     * before building anything.
     */
    private NotificationItem item;

    /**
     * Static, so it is computed once per class load from NotificationManager's home directory.
     */
    private static final String IMG_DIR = NotificationManager.getHomeDir() + "/images";

    /**
     * Shared static. onResume rewrites it to the language subfolder before any download starts,
     * and the entry's image link is appended to it. Example: a ko_KR locale gives IMG_DIR + "/ko/"
     * + link.
     */
    private static String IMG_DIR_TMP = IMG_DIR + "/jp/";

    private static final String JP = "/jp/";
    private static final String EN = "/en/";
    private static final String KO = "/ko/";

    public static final int MAX_CHARACTER = 200;

    /**
     * Set only in onCreate, and true only when the entry has an option item, its display type lies
     * in 0..3 and its id is not marked never-display; onResume finishes the activity while it is
     * false.
     */
    private boolean isAllowedToDisplayDialog = false;

    private enum LOCATION {
        JAPAN, KOREA, ENG,
    }

    /**
     * Last downloaded bitmap, already scaled, kept so onConfigurationChanged can rescale it; it
     * stays null for drawable-resource images.
     */
    private Bitmap loadedBitmap = null;

    /**
     * Orientation measured in onResume; scaleAndSetBitMap uses it as a fallback.
     */
    private int initialOrientation = Configuration.ORIENTATION_UNDEFINED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first, because it binds the view and preference fields that every later method
        // reads.
        Injection.injectActivity(this,
                NotificationDialog.class);

        final NotificationItemList tipsDialogItemList = new NotificationItemList();

        final Intent intent = getIntent();

        // Each nested guard finishes the activity when its input is missing: no intent, no extras,
        // a negative index, or a null or empty item list.
        if (intent == null) {
            finish();

        } else {

            // Lets the item list call back onPositiveButtonClick, onNegativeButtonClick and
            // onNeutralButtonClick on this activity.
            tipsDialogItemList.setOnButtonClick(this);

            final Bundle bundle = intent.getExtras();

            if (bundle == null) {
                finish();

            } else {
                final int index = bundle
                        .getInt(DIALOG_TIPS_DISPLAY_ITEM_INDEX);

                if (index < 0) {
                    finish();

                } else {
                    final List<NotificationItem> tipsDialogItems = tipsDialogItemList
                            .getItemList();

                    if (tipsDialogItems == null || tipsDialogItems.isEmpty()) {
                        finish();

                    } else {

                        item = tipsDialogItems.get(index);

                        final NotificationOption.NotificationDialogOptionItem tipsDialogOptionItem = item.getTipsDialogOptionItem();

                        // A missing option item maps to -1, which fails the range check below.
                        final int type = tipsDialogOptionItem != null ? tipsDialogOptionItem
                                .getDisplayType() : -1;

                        // Example: display type 2 passes (2 > -1 and 2 < 4); type 4 or -1 leaves
                        // isAllowedToDisplayDialog false and the dialog closes in onResume.
                        if (tipsDialogOptionItem != null
                                && tipsDialogOptionItem.getDisplayType() > -1
                                && type < 4) {

                            // An id stored by setNeverDisplayDialog blocks the dialog here on
                            // every later launch.
                            isAllowedToDisplayDialog = !NotificationManager.isNeverDisplayDialog(tipsDialogOptionItem.getId());

                        }

                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isAllowedToDisplayDialog) {
            finish();
        }

        // Null when onCreate stopped early, in which case no view is filled.
        if (item != null) {

            final NotificationOption.NotificationDialogOptionItem tipsDialogOptionItem = item
                    .getTipsDialogOptionItem();

            // decide language
            LOCATION location;
            // Locale.equals compares language and country, so only ja_JP selects Japanese and only
            // ko_KR selects Korean; a bare ja or ko locale falls through to the others set. The
            // image folder is switched to match, so downloaded images come from the same language
            // set as the text.
            if (Locale.getDefault().equals(Locale.JAPAN)) {
                location = LOCATION.JAPAN;

                IMG_DIR_TMP = IMG_DIR + JP;

            } else if (Locale.getDefault().equals(Locale.KOREA)) {
                location = LOCATION.KOREA;

                IMG_DIR_TMP = IMG_DIR + KO;

            } else {

                IMG_DIR_TMP = IMG_DIR + EN;

                location = LOCATION.ENG;
            }

            // Empty strings are the defaults, so a missing localized text leaves the matching view
            // empty or its button hidden rather than passing null on.
            String myTitle = "";
            String myMessage = "";
            String imageLink = "";
            // The image type is shared by all languages; only the image link differs per locale.
            final String imageType = tipsDialogOptionItem.getImageType();

            String positiveText = "";
            String negativeText = "";
            String neutralText = "";

            switch (location) {

                case JAPAN:

                    if (tipsDialogOptionItem.getJpTitle() != null) {
                        myTitle = tipsDialogOptionItem.getJpTitle();
                    }
                    if (tipsDialogOptionItem.getJpMessage() != null) {
                        myMessage = tipsDialogOptionItem.getJpMessage();

                    }

                    if (tipsDialogOptionItem.getPositiveTextJp() != null) {
                        positiveText = tipsDialogOptionItem.getPositiveTextJp();

                    }

                    if (tipsDialogOptionItem.getNegativeTextJp() != null) {
                        negativeText = tipsDialogOptionItem.getNegativeTextJp();

                    }

                    if (tipsDialogOptionItem.getNeutralTextJp() != null) {
                        neutralText = tipsDialogOptionItem.getNeutralTextJp();

                    }

                    // Taken as is and possibly null; the image check further down skips images
                    // when the link is null or empty.
                    imageLink = tipsDialogOptionItem.getImageLinkJp();
                    break;

                case KOREA:

                    if (tipsDialogOptionItem.getKrTitle() != null) {
                        myTitle = tipsDialogOptionItem.getKrTitle();
                    }
                    if (tipsDialogOptionItem.getKrMessage() != null) {
                        myMessage = tipsDialogOptionItem.getKrMessage();
                    }

                    if (tipsDialogOptionItem.getPositiveTextKo() != null) {
                        positiveText = tipsDialogOptionItem.getPositiveTextKo();

                    }

                    if (tipsDialogOptionItem.getNegativeTextKo() != null) {
                        negativeText = tipsDialogOptionItem.getNegativeTextKo();

                    }

                    if (tipsDialogOptionItem.getNeutralTextKo() != null) {
                        neutralText = tipsDialogOptionItem.getNeutralTextKo();

                    }

                    imageLink = tipsDialogOptionItem.getImageLinkKr();
                    break;

                case ENG:

                    if (tipsDialogOptionItem.getOthersTitle() != null) {
                        myTitle = tipsDialogOptionItem.getOthersTitle();
                    }

                    if (tipsDialogOptionItem.getOthersMessage() != null) {
                        myMessage = tipsDialogOptionItem.getOthersMessage();
                    }

                    if (tipsDialogOptionItem.getPositiveTextEn() != null) {
                        positiveText = tipsDialogOptionItem.getPositiveTextEn();

                    }

                    if (tipsDialogOptionItem.getNegativeTextEn() != null) {
                        negativeText = tipsDialogOptionItem.getNegativeTextEn();

                    }

                    if (tipsDialogOptionItem.getNeutralTextEn() != null) {
                        neutralText = tipsDialogOptionItem.getNeutralTextEn();

                    }

                    imageLink = tipsDialogOptionItem.getImageLinkOthers();

                    break;
                default:
                    break;

            }

            // in case title empty we should not show
            if (myTitle != null && !myTitle.equals("")) {
                title.setText(myTitle);

                // The body text section is shown only for a non-empty message.
                if (myMessage != null && !myMessage.equals("")) {
                    bodyText.setVisibility(View.VISIBLE);
                    message.setText(myMessage);
                }

                // A button is first shown only when the entry has a listener for it, then hidden
                // again below when its localized text is empty, so both are needed for it to
                // appear. Positive and negative clicks go through the inner listener classes,
                // while the neutral click goes straight to the entry's own listener.
                if (item.getPositiveButtonListener() != null) {
                    positiveButton.setVisibility(View.VISIBLE);
                    positiveButton.setOnClickListener(new PositiveButtonClick());
                }

                if (item.getNegativeButtonListener() != null) {
                    negativeButton.setVisibility(View.VISIBLE);
                    negativeButton.setOnClickListener(new NegativeButtonClick());

                }

                if (item.getNeutralButtonListener() != null) {
                    neutralButton.setVisibility(View.VISIBLE);
                    neutralButton
                            .setOnClickListener(item.getNeutralButtonListener());

                }

                if (positiveText != null && !positiveText.equals("")) {
                    positiveButton.setText(positiveText);

                } else {
                    positiveButton.setVisibility(View.GONE);
                }

                if (negativeText != null && !negativeText.equals("")) {
                    negativeButton.setText(negativeText);

                } else {
                    negativeButton.setVisibility(View.GONE);
                }

                if (neutralText != null && !neutralText.equals("")) {
                    neutralButton.setText(neutralText);

                } else {
                    neutralButton.setVisibility(View.GONE);
                }


                // Hiding the checkbox also changes what the close and negative handlers do:
                // without it they retire the entry unconditionally.
                if (!tipsDialogOptionItem.isShowCheckBox()) {
                    dialog_tips_repeate_button.setVisibility(View.GONE);
                } else {
                    dialog_tips_repeate_button.setVisibility(View.VISIBLE);
                }

                applyStyle();

                // The measured orientation is stored for the fallback in scaleAndSetBitMap and
                // sizes the frame right away.
                initialOrientation = getScreenOrientation();

                scaleDialogFrameByOrietation(initialOrientation);

                if (imageLink != null
                        && !imageLink.equals("")
                        && imageType != null
                        && !imageType.equals("")) {

                    // "id" treats the link as a drawable resource name resolved against this
                    // package and scales it on the UI thread; "link" downloads it in the
                    // background. Any other type shows no image.
                    if (imageType.equals("id")) {

                        bodyImage.setVisibility(View.VISIBLE);
                        // A resource image needs no download, so the progress bar is hidden at
                        // once.
                        notificationProgressBar.setVisibility(View.GONE);

                        final Resources resources = getResources();
                        final int imageId = resources.getIdentifier(imageLink, "drawable", getPackageName());

                        Drawable drawable = resources.getDrawable(imageId);

                        if (drawable != null) {

                            // The resource must be a bitmap drawable for this cast to succeed.
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                            if (bitmap != null) {

                                // -1 means no orientation override, so the scale follows the
                                // current display shape.
                                bitmap = scaleAndSetBitMap(bitmap, -1);

                                image.setImageBitmap(bitmap);

                                image.setBackgroundColor(resources.getColor(R.color.color_white));

                            }

                        }

                    } else if (tipsDialogOptionItem.getImageType().equals("link")) {

                        bodyImage.setVisibility(View.VISIBLE);

                        final int imageId = image.getId();
                        // The path is the language folder plus the link, opened as a java.net.URL
                        // by DownloadImageTask; the progress bar stays visible until onPostExecute
                        // hides it.
                        displayImageViewByUrl(IMG_DIR_TMP + imageLink, imageId);

                    }
                }

            } else {
                finish();
            }

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Re-fits the frame first, then rescales the stored downloaded bitmap with the new
        // orientation as the override; resource images are not re-fitted because loadedBitmap
        // stays null for them.
        scaleDialogFrameByOrietation(newConfig.orientation);

        if (loadedBitmap != null && image != null && image.isShown()) {
            image.setImageBitmap(scaleAndSetBitMap(loadedBitmap, newConfig.orientation));

        }

    }

    /**
     * Derived from the display size rather than the configuration: wider than tall is landscape,
     * and anything else, including a square display, is portrait.
     */
    private int getScreenOrientation() {
        Display display = getWindowManager().getDefaultDisplay();

        return display.getWidth() > display.getHeight() ? Configuration.ORIENTATION_LANDSCAPE
                : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Returns the bitmap scaled to fit the dialog frame, or the input unchanged when bodyImage or
     * the bitmap is null or the computed size is not positive. orient overrides the measured
     * orientation only when it is landscape or portrait; any other value such as -1 keeps the
     * display-derived one.
     */
    private Bitmap scaleAndSetBitMap(Bitmap bitmap, int orient) {

        if (bodyImage != null && bitmap != null) {

            int orientation = 0;
            Display display = getWindowManager().getDefaultDisplay();
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();

            double targetRatio = 1;

            if (display.getWidth() > display.getHeight()) {

                orientation = Configuration.ORIENTATION_LANDSCAPE;

            } else {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }

            if (orientation != Configuration.ORIENTATION_LANDSCAPE
                    && orientation != Configuration.ORIENTATION_PORTRAIT) {
                orientation = initialOrientation;
            }

            if (orient == Configuration.ORIENTATION_LANDSCAPE
                    || orient == Configuration.ORIENTATION_PORTRAIT) {
                orientation = orient;
            }

            // Portrait fits the width only. Example: a frame 720 wide and a 360x200 image give a
            // ratio of 2.0 and a 720x400 result.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                targetRatio = (1.0 * dialogFrame.getWidth()) / imageWidth;

            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                // Landscape fits the space left after the header, buttons and message. Example: a
                // 600-high frame minus 80, 100 and 120 leaves 300; with a frame width of 800 and a
                // 400x200 image, heightRatio is 1.5 and widthRatio 2.0, so the smaller 1.5 wins
                // and the result is 600x300.
                int myHeight = dialogFrame.getHeight()
                        - howToHeader.getHeight()
                        - dialogTipsButtonContainer.getHeight()
                        - message.getHeight();

                int myWidth = dialogFrame.getWidth();

                double heightRatio = (1.0 * myHeight) / imageHeight;
                double widthRatio = (1.0 * myWidth) / imageWidth;

                if (widthRatio > heightRatio) {

                    targetRatio = heightRatio;

                } else {

                    targetRatio = widthRatio;

                }
            } else {
                Log.e("Unknown ! should not reach here");
            }

            int myWidth = (int) (imageWidth * targetRatio);
            int myHeight = (int) (bitmap.getHeight() * targetRatio);

            // A frame not yet laid out reports a width of 0, which gives a size of 0, so the
            // original bitmap is returned unscaled; a negative landscape height skips scaling the
            // same way.
            if (myWidth > 0 && myHeight > 0) {

                bitmap = Bitmap.createScaledBitmap(bitmap, myWidth, myHeight,
                        true);

            }

            return bitmap;

        }

        return bitmap;
    }

    /**
     * Landscape sets the frame width to the display height and centres it, so a 1280x720 display
     * gives a 720-pixel-wide frame; portrait makes it fill the parent width. Any other value
     * leaves the layout untouched.
     */
    private void scaleDialogFrameByOrietation(int orientation) {

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            Display display = getWindowManager().getDefaultDisplay();
            layoutParams.width = display.getHeight();
            layoutParams.gravity = Gravity.CENTER;
            dialogFrame.setLayoutParams(layoutParams);

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.gravity = Gravity.CENTER;

            dialogFrame.setLayoutParams(layoutParams);

        }

    }

    /**
     * Looks the views up directly rather than through the injected fields. The header gets the
     * shared header background, the frame gets the preferred colour and the close button gets the
     * named style.
     */
    private void applyStyle() {

        RelativeLayout dialog_inner_framme = (RelativeLayout) findViewById(R.id.dialog_frame);
        RelativeLayout dialog_header = (RelativeLayout) findViewById(R.id.dialog_header);
        Button dialog_close = (Button) findViewById(R.id.dialog_close);

        HeaderAndFooterUI.drawBackground(dialog_header);
        dialog_inner_framme.setBackgroundColor(pref.getColor());
        StyleManager.apply(dialog_close, "md_close");

    }

    @Override
    public void onPause() {
        super.onPause();

        // Runs on every pause, including the one that follows finish, so a checked box is saved
        // whichever way the dialog closes.
        if (dialog_tips_repeate_button.isChecked()) {
            final NotificationOption.NotificationDialogOptionItem tipsDialogOptionItem = item
                    .getTipsDialogOptionItem();

            NotificationManager.setNeverDisplayDialog(tipsDialogOptionItem
                    .getId());

        }
    }

    /**
     * Public with a View parameter, the form Android uses for handlers named in a layout's onClick
     * attribute. Without the checkbox the entry is always retired; with it, only when the box is
     * checked.
     */
    public void onDialogCloseBtnClick(View view) {

        final NotificationOption.NotificationDialogOptionItem tipsDialogOptionItem = item
                .getTipsDialogOptionItem();

        if (!tipsDialogOptionItem.isShowCheckBox()) {
            NotificationManager.setNeverDisplayDialog(tipsDialogOptionItem
                    .getId());
        } else if (dialog_tips_repeate_button.isChecked()) {
            NotificationManager.setNeverDisplayDialog(tipsDialogOptionItem
                    .getId());

        }
        finish();
    }

    /**
     * Callback from the item list. The entry is retired before any navigation, so it stays retired
     * even when opening the target fails.
     */
    @Override
    public void onPositiveButtonClick() {

        final NotificationOption.NotificationDialogOptionItem tipsDialogOptionItem = item
                .getTipsDialogOptionItem();

        NotificationManager.setNeverDisplayDialog(tipsDialogOptionItem.getId());

        String uriTypeString = tipsDialogOptionItem
                .getUrlType();

        if (uriTypeString == null || uriTypeString.equals("")) {

            finish();

        } else {

            String uriString = tipsDialogOptionItem.getUrl();

            if (uriString == null || uriString.equals("")) {
                finish();

            } else {

                // The type string is mapped through the lookup on the NIL constant; only LINK and
                // ACTIVITY navigate, and every other result just closes.
                final NotificationUtils.NOTIFICATION_URL_TYPE urlType = NotificationUtils.NOTIFICATION_URL_TYPE.NIL
                        .getNotificationUrlType(uriTypeString);

                switch (urlType) {

                    case LINK:

                        try {
                            Uri uri = Uri.parse(uriString);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // Starts the viewer in a new task; any parse or start failure is
                            // logged, and the finally block closes the dialog in both cases.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        } catch (Exception e) {
                            Log.e(e);

                        } finally {
                            finish();
                        }

                        break;

                    case ACTIVITY:

                        Class<?> c = null;

                        try {
                            // For this type the URL field holds a fully qualified class name.
                            c = Class.forName(uriString);

                        } catch (ClassNotFoundException e) {

                            Log.e(e);

                            finish();

                        }

                        // This one activity name is limited to the ja_JP locale; other locales get
                        // a toast and close without launching.
                        if (uriString.contains("TolotActivity") && !Locale.getDefault().equals(Locale.JAPAN)) {
                            Toast.makeText(this, "This function is not supported in your country", Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        }

                        // c stays null when the class lookup failed, and then the dialog closes
                        // without starting anything.
                        if (c == null) {
                            finish();

                        } else {

                            Intent intent = new Intent(this, c);

                            try {
                                startActivity(intent);

                            } catch (ActivityNotFoundException e) {

                                Log.e(e);
                            } finally {
                                finish();
                            }
                        }

                        break;

                    default:
                        finish();
                        break;
                }
            }
        }
    }

    @Override
    public void onNeutralButtonClick() {
        // Retires the entry regardless of the checkbox.
        final NotificationOption.NotificationDialogOptionItem tipsDialogOptionItem = item
                .getTipsDialogOptionItem();
        NotificationManager.setNeverDisplayDialog(tipsDialogOptionItem.getId());
        finish();
    }

    @Override
    public void onNegativeButtonClick() {
        final NotificationOption.NotificationDialogOptionItem tipsDialogOptionItem = item
                .getTipsDialogOptionItem();

        // Same rule as the close handler: retired unconditionally when no checkbox is shown,
        // otherwise only when the box is checked.
        if (!tipsDialogOptionItem.isShowCheckBox()) {
            NotificationManager.setNeverDisplayDialog(tipsDialogOptionItem
                    .getId());

        } else if (dialog_tips_repeate_button.isChecked()) {

            NotificationManager.setNeverDisplayDialog(tipsDialogOptionItem
                    .getId());
        }

        finish();
    }

    /**
     * An AsyncTask instance can execute only once, so each call builds a fresh task bound to the
     * image view.
     */
    private void displayImageViewByUrl(String urlString, int imageId) {

        new DownloadImageTask(image).execute(urlString);
    }

    /**
     * Downloads and scales the image off the UI thread, then hands the result back to the image
     * view on the UI thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used. A failed open or decode is logged and leaves the result
            // null.
            String urldisplay = urls[0];
            Bitmap myBitmap = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                try {
                    myBitmap = BitmapFactory.decodeStream(in);
                } finally {
                    // The stream is closed even when decoding throws.
                    in.close();
                }
            } catch (Exception e) {
                Log.e(e);
            }

            // Scaling runs here on the worker thread, before the result reaches the UI thread.
            if (bodyImage != null && myBitmap != null) {
                myBitmap = scaleAndSetBitMap(myBitmap, -1);

            }

            return myBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The result is applied only if the image view is still on screen; otherwise it is
            // dropped and the progress bar keeps showing. A null result clears the image and
            // resets loadedBitmap to null.
            if (bmImage != null && bmImage.isShown()) {

                notificationProgressBar.setVisibility(View.GONE);
                bmImage.setImageBitmap(result);
                loadedBitmap = result;

            }

        }
    }

    /**
     * Listener attached to the positive button in onResume. It follows the same steps as
     * onPositiveButtonClick but builds the toast and the explicit intent from the base context.
     */
    class PositiveButtonClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            final NotificationOption.NotificationDialogOptionItem tipsDialogOptionItem = item
                    .getTipsDialogOptionItem();

            NotificationManager.setNeverDisplayDialog(tipsDialogOptionItem
                    .getId());

            final String uriTypeString = tipsDialogOptionItem
                    .getUrlType();

            if (uriTypeString == null || uriTypeString.equals("")) {

                finish();

            } else {

                final String uriString = tipsDialogOptionItem.getUrl();

                if (uriString == null || uriString.equals("")) {
                    finish();

                } else {

                    final NotificationUtils.NOTIFICATION_URL_TYPE urlType = NotificationUtils.NOTIFICATION_URL_TYPE.NIL
                            .getNotificationUrlType(uriTypeString);

                    switch (urlType) {

                        case LINK:

                            try {
                                Uri uri = Uri.parse(uriString);
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            } catch (Exception e) {
                                Log.e(e);

                            } finally {

                                finish();

                            }

                            break;

                        case ACTIVITY:

                            Class<?> c = null;

                            if (uriString != null) {

                                try {
                                    c = Class.forName(uriString);
                                } catch (ClassNotFoundException e) {

                                    Log.e(e);
                                    finish();
                                }

                            }

                            if (uriString != null && uriString.contains("TolotActivity")
                                    && !Locale.getDefault().equals(Locale.JAPAN)) {
                                Toast.makeText(getBaseContext(), "This function is not supported in your country", Toast.LENGTH_SHORT).show();
                                finish();
                                break;
                            }

                            if (c == null) {
                                finish();

                            } else {

                                Intent intent = new Intent(
                                        getBaseContext(), c);

                                try {
                                    startActivity(intent);

                                } catch (ActivityNotFoundException e) {

                                    Log.e(e);

                                } finally {

                                    finish();

                                }

                            }

                            break;

                        default:
                            finish();
                            break;

                    }
                }
            }
        }

    }

    /**
     * Retires the entry here only when no checkbox is shown; a checked box is saved instead by
     * onPause once finish pauses the activity.
     */
    class NegativeButtonClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            final NotificationOption.NotificationDialogOptionItem tipsDialogOptionItem = item
                    .getTipsDialogOptionItem();

            if (!tipsDialogOptionItem.isShowCheckBox()) {
                NotificationManager.setNeverDisplayDialog(tipsDialogOptionItem
                        .getId());

            }

            finish();
        }
    }
}
