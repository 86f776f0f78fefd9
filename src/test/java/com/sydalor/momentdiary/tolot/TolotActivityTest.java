/*
 * Drives the photo book screen through Robolectric, from the diary pictures stored on disk to the
 * intent it sends to the photo book app. Each test stores picture diaries, opens the screen past
 * its hint dialog, taps grid cells and footer buttons, and confirms dialogs. It then reads the
 * started activity's intent. The helpers share one application and its package manager, so apps
 * installed with installApp decide which intent the screen can start. The static storePictureDiary
 * is also used by the page-building test in this package.
 */
package com.sydalor.momentdiary.tolot;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.injection.Injection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TolotActivityTest {

    /**
     * Robolectric gives each test a fresh application, so this field and the diary store it backs
     * hold no data from earlier tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Background tasks then run inline on the calling thread, so picture loading and copying
        // have finished once a click or looper idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Starting an activity no app takes fails, as on a device.
        shadowOf(app).checkActivities(true);
    }

    /** A picture diary "id" dated minutesAgo minutes ago, its picture a small JPEG in the diary folder. */
    static void storePictureDiary(String id, String text, int minutesAgo) throws Exception {
        // The JPEG goes to the path the storage manager gives for this id, where the screen reads
        // it back; the diary row below only points to it through its id and "jpg" extension.
        File picture = Injection.getBean(InternalStorageManager.class).getDiaryFile(id);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Calendar cal = Calendar.getInstance();
        // Subtracting minutes orders the diaries by age: a larger minutesAgo sorts further down
        // the newest-first grid.
        cal.add(Calendar.MINUTE, -minutesAgo);
        Diary diary = new Diary();
        diary.setBackupId(id);
        // Backup and group id both take the given id, so the picture file, the diary and later
        // lookups such as findDiary share one key.
        diary.setGroupId(id);
        diary.setCategory(Diary.Category.PICTURE);
        diary.setExt("jpg");
        diary.setDate(DateUtils.getDateStringForSave(cal));
        diary.setUtc(cal.getTime());
        diary.setTitle(text);
        diary.setCreated(new Date());
        diary.setUpdated(new Date());
        DiaryBizLogic.getInstance().insert(diary);
    }

    /**
     * Registers a made-up activity for the filter, so an implicit intent matching it resolves
     * instead of failing under checkActivities.
     */
    private void installApp(String name, IntentFilter filter) {
        ComponentName component = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        // startActivity resolves implicit intents only against filters carrying CATEGORY_DEFAULT,
        // so without it the screen would find no app.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Opens the photo book screen as the tile does, past its hint, with its pictures loaded. */
    private TolotActivity openPhotoBook() {
        TolotActivity screen = Robolectric.buildActivity(TolotActivity.class, new Intent(app, TolotActivity.class))
                .setup().get();
        // Runs the posted loading work and lets the hint dialog appear before it is looked up.
        ShadowLooper.idleMainLooper();
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.tolot_msg_select_photo), shadowOf(hint).getMessage().toString());
        // Clicking the positive button closes the hint; the second idle then lets the grid fill.
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static void tapPicture(TolotActivity screen, int position) {
        GridView grid = screen.findViewById(R.id.imageViewer);
        // Builds a fresh cell for the position and clicks its picture, which reaches the
        // activity's checking logic through the adapter without needing the grid laid out.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.imageDiary).performClick();
    }

    /**
     * The send action is the footer's third child, index 2.
     */
    private static void send(TolotActivity screen) {
        ((ViewGroup) screen.findViewById(R.id.footer)).getChildAt(2).performClick();
    }

    /**
     * Copies of chosen pictures are expected here, under the app's external cache.
     */
    private static File tempDir() {
        return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "temp");
    }

    @Test
    public void threeCheckedDiaryPhotosAreSentAsABookToThePhotoBookApp() throws Exception {
        // Only an app answering the create-book action is installed, so the confirmed send starts
        // it rather than the install page.
        installApp("photobook", new IntentFilter("com.tolot.android.action.CREATE_BOOK"));
        // The ampersand and angle brackets check that titles are escaped when written into the
        // page markup.
        storePictureDiary("p1", "first & <best>", 3);
        storePictureDiary("p2", "second", 2);
        storePictureDiary("p3", "third", 1);
        storePictureDiary("p4", "not chosen", 0);

        TolotActivity screen = openPhotoBook();
        assertEquals(4, ((GridView) screen.findViewById(R.id.imageViewer)).getAdapter().getCount());
        // Newest first: p4, p3, p2, p1. Checked in the order p1, p2, p3.
        tapPicture(screen, 3);
        // Three checks out of a limit of 31 leave 28, which the counter shows.
        tapPicture(screen, 2);
        tapPicture(screen, 1);
        assertEquals("28", ((TextView) screen.findViewById(R.id.diaryCountTxt)).getText().toString());
        send(screen);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.tolot_connect_to_tolot), shadowOf(confirm).getTitle().toString());
        // Confirming starts the copy and send; idling lets the posted start run before the intent
        // is read.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent book = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.tolot.android.action.CREATE_BOOK", book.getAction());
        assertTrue(book.getStringExtra("info").contains("<info><version>1.0</version>"));
        assertTrue(book.getStringExtra("book").contains("<themeCode>1025</themeCode>"));
        // Each photo makes an image page and a text page.
        String[] texts = {"first &amp; &lt;best&gt;", "second", "third"};
        for (int i = 0; i < 3; i++) {
            // Pages are numbered from 1 in pairs: photo i has its image on page 2i+1 and its text
            // on page 2i+2, so i = 0 gives page1 and page2 and the third photo ends on page6.
            String imagePage = book.getStringExtra("page" + (2 * i + 1));
            Matcher src = Pattern.compile("<img src='([^']+)'").matcher(imagePage);
            assertTrue(imagePage, src.find());
            File copy = new File(src.group(1));
            assertEquals(tempDir(), copy.getParentFile());
            assertTrue(copy.getName().endsWith(".jpg"));
            // Equal length with the stored JPEG shows the copy holds the same bytes rather than a
            // re-encoded picture.
            assertEquals(Injection.getBean(InternalStorageManager.class).getDiaryFile("p" + (i + 1)).length(), copy.length());
            String textPage = book.getStringExtra("page" + (2 * i + 2));
            assertTrue(textPage, textPage.contains("data-item-type='text' >" + texts[i] + "</article>"));
        }
        // Three photos make six pages, so no seventh extra exists.
        assertNull(book.getStringExtra("page7"));
        String content = book.getStringExtra("content");
        // The content list must reference each of the six pages by id.
        for (int i = 1; i <= 6; i++) {
            assertTrue(content, content.contains("<itemref idref='page" + i + "'/>"));
        }
        assertFalse(content.contains("page7"));
    }

    @Test
    public void withoutThePhotoBookAppTheCopiesAreDroppedAndItsInstallPageOpens() throws Exception {
        // A browser handling http is installed but nothing answers the photo book action.
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addDataScheme("http");
        installApp("browser", browser);
        storePictureDiary("p1", "only", 0);

        TolotActivity screen = openPhotoBook();
        tapPicture(screen, 0);
        send(screen);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // With no book app, the screen opens this install page instead.
        assertEquals("http://plus.tolot.com/install/android/", opened.getDataString());
        String[] left = tempDir().list();
        // A missing temp folder and an empty one both pass; any file left behind fails the test.
        assertEquals(Collections.emptyList(), left == null ? Collections.emptyList() : Arrays.asList(left));
    }

    @Test
    public void atLeastOneAndAtMostThirtyOnePhotosCanBeChosen() throws Exception {
        for (int i = 0; i < 32; i++) {
            // Diary pi is i minutes old, so p0 is newest and sits at position 0 while p31 is at
            // 31.
            storePictureDiary("p" + i, "diary " + i, i);
        }
        TolotActivity screen = openPhotoBook();
        // Sending with nothing checked is refused with a toast and no dialog.
        send(screen);
        assertEquals(screen.getString(R.string.tolot_plz_select_at_least_1_photo), ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 32; i++) {
            // The first 31 taps fill the limit; the 32nd, on position 31, is refused with a toast
            // and its cell stays unchecked.
            tapPicture(screen, i);
        }
        TextView left = screen.findViewById(R.id.diaryCountTxt);
        assertEquals("0", left.getText().toString());
        assertEquals(screen.getString(R.string.tolot_msg_cannot_select_any_more), ShadowToast.getTextOfLatestToast());
        GridView grid = screen.findViewById(R.id.imageViewer);
        assertEquals(View.GONE, grid.getAdapter().getView(31, null, grid).findViewById(R.id.checkDiary).getVisibility());
        // Unchecking makes room for the one that did not fit.
        tapPicture(screen, 0);
        // Unchecking position 0 frees one slot, so the counter goes from 0 to 1.
        assertEquals("1", left.getText().toString());
        tapPicture(screen, 31);
        assertEquals("0", left.getText().toString());
        // Checking state is read from newly built cells, so it must live in the adapter's data
        // rather than in the views.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(31, null, grid).findViewById(R.id.checkDiary).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.checkDiary).getVisibility());
    }

    @Test
    public void thePageTextSettingPutsTheDiarysDateAndTimeAboveItsText() throws Exception {
        // The app must be installed because the text page is read from the started intent.
        installApp("photobook", new IntentFilter("com.tolot.android.action.CREATE_BOOK"));
        storePictureDiary("p1", "text", 0);
        // The stored date string is read back so the expected page text follows its format rather
        // than re-deriving it.
        String date = DiaryBizLogic.getInstance().findDiary("p1").getDate();

        TolotActivity screen = openPhotoBook();
        tapPicture(screen, 0);
        ((ViewGroup) screen.findViewById(R.id.footer)).getChildAt(0).performClick();
        AlertDialog setting = (AlertDialog) ShadowDialog.getLatestDialog();
        // The third option is the one that puts date and time above the text.
        shadowOf(setting).clickOnItem(2);
        setting.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        send(screen);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        String textPage = shadowOf(screen).getNextStartedActivity().getStringExtra("page2");
        // The expected text is the date string's first ten characters, a newline, characters 11 to
        // 15, another newline, then the diary text.
        assertTrue(textPage, textPage.contains(">" + date.substring(0, 10) + "\n" + date.substring(11, 16) + "\ntext</article>"));
    }
}
