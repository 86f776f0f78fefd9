/*
 * Lets the user pick diary photos from a grid and hands them to an external photo-book app.
 * onCreate gets a LazyImageList of diaries with attached images from a cache, from the retained
 * instance, or from a fresh load. showImages then builds the TolotImageViewerAdapter once that
 * list is ready. After the user confirms a share, startTolotApp copies each chosen image to a temp
 * file and has TolotInfo build the XML strings sent as CREATE_BOOK intent extras. The config
 * dialog sets hasDate and hasTime, which shape each photo's text page.
 */
package com.sydalor.momentdiary.tolot;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.SimpleHeaderAndFooterUIActivity;
import com.sydalor.momentdiary.diary.AttachedImageDiaryFilter;
import com.sydalor.momentdiary.imageviewer.DiaryImage;
import com.sydalor.momentdiary.imageviewer.LazyImageList;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.storage.ExternalStorageManager;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.ContentView;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

@ContentView(R.layout.tolot_activity_image_viewer)
public class TolotActivity extends SimpleHeaderAndFooterUIActivity {
    /**
     * Bundle key for the checked grid positions, which are indexes into lazyImageList.
     */
    private static final String BUNDLE_CHECKED_LIST = "BUNDLE_CHECKED_LIST";

    private ProgressBar loadingBar;
    private LazyImageList lazyImageList;
    private GridView imageViewer;
    private TextView checkedDiaryNum;
    private TolotImageViewerAdapter imageviewerAdapter;
    /**
     * Together with hasTime, records the choice made in the config dialog; the pair is passed to
     * TolotInfo.setPages when the book is built.
     */
    private Boolean hasDate = false;
    private Boolean hasTime = false;
    @Inject
    private ExternalStorageManager externalStorageManager;

    /**
     * Only onComplete matters here: once loading finishes, the grid is built.
     */
    private LazyImageList.OnListUpdateListener listUpdateListener = new LazyImageList.OnListUpdateListener() {
        @Override
        public void onUpdate(LazyImageList list, int from, int to) {
            // do nothing
        }

        @Override
        public void onComplete(LazyImageList list) {
            showImages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so @Inject fields such as externalStorageManager are filled
        // in before anything later uses them.
        Injection.injectActivity(this, TolotActivity.class);
        super.onCreate(savedInstanceState);

        setTitleText(R.string.tolot_title_create_photo_book);

        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
        // try to load LazyImageList on create
        lazyImageList = LazyImageList.getTmpCache();
        if (lazyImageList == null) {
            lazyImageList = (LazyImageList) getLastNonConfigurationInstance();
        }
        // An existing list is treated as already loaded and shown at once; only a new list goes
        // through load() and reaches showImages via listUpdateListener.
        if (lazyImageList != null) {
            showImages();
        } else {
            lazyImageList = new LazyImageList(new AttachedImageDiaryFilter());
            lazyImageList.setUpdateListener(listUpdateListener);
            lazyImageList.load();
        }

        initThemes();

        // The hint dialog appears only on a first start, not when the activity is recreated with
        // saved state, for example after a rotation.
        if (savedInstanceState == null) {
            AlertDialog.Builder tolotOpenDialogBuilder = new AlertDialog.Builder(this);
            tolotOpenDialogBuilder.setMessage(R.string.tolot_msg_select_photo);
            tolotOpenDialogBuilder.setPositiveButton(android.R.string.yes, null);
            AlertDialog confirmTolotOpenDialog = tolotOpenDialogBuilder.create();
            confirmTolotOpenDialog.show();
        }

    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Only a fully loaded list is handed to the next instance, because onCreate calls
        // showImages directly on any list it gets back.
        return lazyImageList.isLoaded() ? lazyImageList : null;
    }

    @Override
    protected void onDestroy() {
        // Cancels the list's work whether or not it was retained for the next instance.
        lazyImageList.cancel();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the adapter only exists once images have been shown
        if (imageviewerAdapter != null) {
            outState.putIntegerArrayList(BUNDLE_CHECKED_LIST, imageviewerAdapter.getCheckedList());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        ArrayList<Integer> checkedList = savedInstanceState.getIntegerArrayList(BUNDLE_CHECKED_LIST);
        // The saved positions are applied only when the adapter already exists at restore time.
        if (imageviewerAdapter != null && checkedList != null) {
            imageviewerAdapter.setCheckedList(checkedList);
        }
    }

    private void initThemes() {
        Preferences preferences = Preferences.getInstance();
        int backColor = preferences.getBackgroundColor();

        float[] hsv = new float[3];
        TextView noImageTxt = (TextView) findViewById(R.id.noImageTxt);

        // The brightness (V) of the background decides the text colour: below 0.6, for example V =
        // 0.3, the text is white; otherwise it is black.
        Color.colorToHSV(backColor, hsv);
        if (hsv[2] < 0.6) {
            noImageTxt.setTextColor(Color.WHITE);
        } else {
            if (preferences.getBackgroundColor() == Color.WHITE) {
                noImageTxt.setTextColor(Color.BLACK);
            } else {
                noImageTxt.setTextColor(Color.BLACK);
            }
        }

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.imageViewerLayout);
        layout.setBackgroundColor(backColor);
    }

    public void onShareBtnClick(View v) {
        // With no images there is no adapter, so the button does nothing in that case.
        if (lazyImageList.size() > 0) {
            // check empty
            if (imageviewerAdapter.getCheckedDiaryImageNum() == 0) {
                Toast.makeText(this, R.string.tolot_plz_select_at_least_1_photo, Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder tolotDiaryDialogBuilder = new AlertDialog.Builder(this);
                tolotDiaryDialogBuilder.setTitle(R.string.tolot_connect_to_tolot);
                tolotDiaryDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startTolotApp();
                    }
                });
                tolotDiaryDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog confirmTolotDialog = tolotDiaryDialogBuilder.create();
                confirmTolotDialog.show();
            }
        }
    }

    public void onConfigBtnClick(View v) {
        final CharSequence[] items = {getText(R.string.tolot_text_only),
                getText(R.string.tolot_date_and_text),
                getText(R.string.tolot_date_and_text_and_time)};
        AlertDialog.Builder dateConfigDialogBuilder = new AlertDialog.Builder(this);
        dateConfigDialogBuilder.setTitle(R.string.tolot_title_setting);
        // Preselects the current setting: hasTime gives 2, hasDate alone gives 1, and neither
        // gives 0.
        Integer position = 0;
        if (hasTime) {
            position = 2;
        } else {
            position = hasDate ? 1 : 0;
        }
        dateConfigDialogBuilder.setSingleChoiceItems(items, position, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The choice takes effect as soon as an item is tapped; the OK button only closes
                // the dialog.
                switch (item) {
                    case 0: {
                        hasDate = false;
                        hasTime = false;
                        break;
                    }
                    case 1: {
                        hasDate = true;
                        hasTime = false;
                        break;
                    }
                    case 2: {
                        hasDate = true;
                        hasTime = true;
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        dateConfigDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog confirmDateConfigDialog = dateConfigDialogBuilder.create();
        confirmDateConfigDialog.show();
    }

    private void showImages() {
        loadingBar.setVisibility(View.GONE);

        imageViewer = (GridView) findViewById(R.id.imageViewer);
        checkedDiaryNum = (TextView) findViewById(R.id.diaryCountTxt);
        // The adapter is created only when there is at least one image; otherwise
        // imageviewerAdapter stays null and the "no image" text is shown.
        if (lazyImageList.size() > 0) {
            imageviewerAdapter = new TolotImageViewerAdapter(this, lazyImageList, checkedDiaryNum);
            imageViewer.setAdapter(imageviewerAdapter);
        } else {
            findViewById(R.id.noImageTxt).setVisibility(View.VISIBLE);
        }
    }

    private void startTolotApp() {
        // The images come in the order they were checked, which becomes the page order of the
        // book.
        List<DiaryImage> lstDiaryImage = imageviewerAdapter.getCheckedDiaryImage();
        List<TolotExportImage> lstTolotImage = new ArrayList<TolotExportImage>();

        try {
            for (DiaryImage diaryImage : lstDiaryImage) {
                // Each copy keeps the source file's extension, for example "jpg", and is paired
                // with its diary's backup id so TolotInfo can look up the diary text.
                File externalFile = externalStorageManager.getTempFile(FilenameUtils.getExtension(diaryImage.getFile().getName()));
                FileUtils.copyFile(diaryImage.getFile(), externalFile);

                TolotExportImage tolotImage = new TolotExportImage(externalFile, diaryImage.getBackupId());
                lstTolotImage.add(tolotImage);
            }
        } catch (IOException e) {
            // If any copy fails, the copies made so far are deleted, and no intent is sent.
            deleteTmpFiles(lstTolotImage);
            Toast.makeText(this, R.string.tolot_toast_msg_img_export_error, Toast.LENGTH_LONG).show();
            return;
        }

        TolotInfo tolotinfo = new TolotInfo();
        Intent intent = new Intent("com.tolot.android.action.CREATE_BOOK");
        String info = tolotinfo.getInfo();
        intent.putExtra("info", info);
        // setBook stamps the current date, and it must run before getBook.
        tolotinfo.setBook();
        String book = tolotinfo.getBook();
        intent.putExtra("book", book);
        // Each image yields two pages, so 3 images give extras page1 to page6; setContent is then
        // called with that count so its spine refers to the same ids.
        tolotinfo.setPages(lstTolotImage, hasDate, hasTime);
        List<String> pages = tolotinfo.getPages();
        for (int i = 0; i < pages.size(); i++) {
            String page_no = "page" + (i + 1);
            intent.putExtra(page_no, pages.get(i));
        }
        tolotinfo.setContent(pages.size());
        String content = tolotinfo.getContent();
        intent.putExtra("content", content);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the action, the temp copies are removed and a browser
            // page is opened instead; on success the copies are not deleted here.
            deleteTmpFiles(lstTolotImage);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://plus.tolot.com/install/android/")));
        }
    }

    private void deleteTmpFiles(List<TolotExportImage> tolotImages) {
        for (TolotExportImage tolotImage : tolotImages) {
            // deleteQuietly ignores files that are missing or cannot be deleted.
            FileUtils.deleteQuietly(tolotImage.getImageFile());
        }
    }
}
