/*
 * Drives the screen for writing or editing one diary entry, held in listTargetDiary as a list of
 * Diary records that share a group id; the pictures dialog shows one item per record, and record 0
 * supplies the text, date, location and extension. A subclass fills that list in makeTargetDiary
 * on every resume. The views then draw from it and from the shared calendar cal. Saving, media
 * import, stickers and tags go through BaseEditDiaryPresenter, which calls back through the
 * BaseEditDiaryView methods. Pictures, videos and locations come back from other activities
 * through onActivityResult and are handed to the presenter together with the list. The saved-state
 * bundle keeps enough of the list (backup ids, categories, text, date, location) to rebuild it if
 * the activity is recreated, while enableViewClick blocks taps that would open a second dialog.
 */
package com.sydalor.momentdiary.activities.edit_diary_activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.MomentDiaryUtility;
import com.sydalor.momentdiary.ProductManager;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.cloudbackup.AutoCloudBackupManager;
import com.sydalor.momentdiary.core.AbstractMomentdiaryActivity;
import com.sydalor.momentdiary.core.HeaderAndFooterUI;
import com.sydalor.momentdiary.core.StickerTabHostUtils;
import com.sydalor.momentdiary.core.StyleManager;
import com.sydalor.momentdiary.core.VideoRecordActivity;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.imageviewer.DiaryMedia;
import com.sydalor.momentdiary.multipicture.MultiPicPagerDialog;
import com.sydalor.momentdiary.multipicture.MultiPictureDialogManager;
import com.sydalor.momentdiary.multipicture.MultiPicturesSelectActivity;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.storage.ExternalStorageManager;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.tag.TagCompAdapter;
import com.sydalor.momentdiary.utils.AlertDialogManager;
import com.sydalor.momentdiary.utils.BitmapUtil;
import com.sydalor.momentdiary.utils.ClipboardManager;
import com.sydalor.momentdiary.utils.ImageHandler;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.PermissionUtil;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.ContentView;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.utils.injection.annotations.OnClick;
import com.sydalor.momentdiary.utils.injection.annotations.ViewById;
import com.sydalor.momentdiary.widget.Alert;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@ContentView(R.layout.multi_pic_base_edit_activity)
public abstract class BaseEditDiaryActivity extends AbstractMomentdiaryActivity implements TabHost.TabContentFactory,
        MultiPicPagerDialog.OnPicOptionClickListener, BaseEditDiaryView, ActivityCompat.OnRequestPermissionsResultCallback {

    public static final int NUM_RECENT_STICKER = 30;

    /**
     * Item ids for the options menu built in onCreateOptionsMenu and dispatched in
     * onMenuItemSelected; every id used there must be distinct.
     */
    protected static final int MENU_ITEM_ID_SAVE        = 0;
    protected static final int MENU_ITEM_ID_EDIT        = 1;
    protected static final int MENU_ITEM_ID_BACK        = 2;
    protected static final int MENU_ITEM_ID_DELETE      = 3;
    /**
     * Submenu ids put the parent EDIT id in the upper bits: 1 << 4 is 16, so copy-all is 16,
     * cut-all 17 and paste 18, all clear of the top-level ids 0 to 4.
     */
    protected static final int MENU_ITEM_ID_EDIT_COPY_ALL = MENU_ITEM_ID_EDIT << 4;
    protected static final int MENU_ITEM_ID_EDIT_CUT_ALL  = MENU_ITEM_ID_EDIT << 4 | 1;
    protected static final int MENU_ITEM_ID_EDIT_PASTE    = MENU_ITEM_ID_EDIT << 4 | 2;
    protected static final int MENU_ITEM_ID_ADD_PIC     = 4;

    /**
     * Request codes shared by startActivityForResult and requestPermissions. Several are derived
     * from others, giving pick pictures 0, location 3, location permission 4, capture image 5,
     * camera permission 6, storage permission 7, take movie 8, pick movie 9 and record audio
     * permission 10. onActivityResult and onRequestPermissionsResult switch on these values, so
     * changing one base value shifts those derived from it, and all of them must stay distinct.
     */
    protected static final int REQUEST_PICK_PICTURES     = 0;

    protected static final int REQUEST_GET_LOCATION         = 3;

    protected static final int REQUEST_CODE_ACCESS_LOCATION_PERMISSION    = REQUEST_GET_LOCATION + 1;

    protected static final int REQUEST_CODE_CAPTURE_IMAGE = REQUEST_PICK_PICTURES + 5;

    private static final int REQUEST_CODE_CAMERA_PERMISSION = REQUEST_CODE_CAPTURE_IMAGE + 1;

    protected static final int REQUEST_CODE_STORAGE_PERMISSION = REQUEST_CODE_CAMERA_PERMISSION + 1;

    /**
     * 5 + 3 gives 8, stepping over 6 and 7, which the camera and storage permission codes already
     * use.
     */
    private static final int REQUEST_CODE_TAKE_MOVIE = REQUEST_CODE_CAPTURE_IMAGE + 3;

    private static final int REQUEST_CODE_PICK_MOVIE = REQUEST_CODE_CAPTURE_IMAGE + 4;

    private static final int REQUEST_CODE_RECORD_AUDIO_PERMISSION = REQUEST_CODE_TAKE_MOVIE + 2;

    /**
     * Sent as the second permission in each camera and microphone request; being protected and
     * non-final, a subclass may replace it before those requests are made.
     */
    protected String storagePermission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * The one calendar for the entry's date and time. The picker dialogs edit it, updateDateButton
     * and updateTimeButton draw it, and updateDiaryDateByNewCalendar copies it into every record.
     * It starts at the current moment.
     */
    protected final Calendar cal = GregorianCalendar.getInstance();

    /**
     * Filled by makeTargetDiary on each resume, or rebuilt from the bundle in
     * onBaseEditDiaryRestoreInstanceState, and set to null by destroyTargetDiary. Positions handed
     * back by the pictures dialog index into this list.
     */
    protected List<Diary> listTargetDiary;

    /**
     * True while the gallery picker is open; each pick-result handler clears it, for success and
     * for cancel alike.
     */
    protected boolean isSelectingPics = false;

    /**
     * Set by any activity result and kept across recreation. Once it is true, moveToCameraIfNeeded
     * no longer launches the camera or recorder, so a CAMERA or VIDEO start intent opens the
     * capture screen only once.
     */
    protected boolean isPassedOnActivityResult = false;

    /**
     * Caret offset that updateDiaryEditorText restores after setting the text;
     * setDiaryEdittorCursorPosition records it and the bundle keeps it.
     */
    private int mTitleSelection = 0;

    private DateFormat dateFormatForDisplay = DateUtils.getDateForDisplay();

    /**
     * Created lazily from externalStorageManager.getTempFile only when state is saved while the
     * camera is running; its path goes into the bundle as cameraFilePath.
     */
    private File cameraFile;
    @ViewById(R.id.picture) private ImageView diaryPicture;
    @ViewById(R.id.pictureShadow) private ImageView pictureShadow;
    @ViewById(R.id.picture_layout) private LinearLayout pictureContainer;
    @ViewById(R.id.photoContainer) private RelativeLayout photoContainer;
    @ViewById(R.id.picNumTxt) private TextView picNumTxt;
    @ViewById(R.id.pictureLoading) private ProgressBar loadingProgressBar;

    @ViewById(R.id.stamp) private ImageView diaryStamp;
    @ViewById(R.id.stampContainer) private FrameLayout stampContainer;
    @ViewById(R.id.edit_diary) private EditText diaryBody;
    @ViewById(R.id.button_edit_date) private Button buttonEditDate;
    @ViewById(R.id.button_edit_time) private Button buttonEditTime;
    @ViewById(R.id.map_miniBtn) private Button buttonLocation;

    @ViewById(R.id.limitTxt) private TextView limitTxt;

    private String cameraFilePath = null;
    /**
     * Guard against opening a second dialog. The date, time and delete handlers, and the add-media
     * handler on non-STB devices, set it false before showing their dialog; onResume and
     * setEnableViewClick set it back to true.
     */
    private boolean enableViewClick = true;

    /**
     * MediaStore row the camera writes into. It is kept in the bundle because the activity can be
     * recreated while the camera app is in front, and onCaptureImageActivityResult needs it
     * afterwards.
     */
    private Uri mediaUri;

    @Inject protected InternalStorageManager internalStorageManager;
    @Inject private Preferences pref;
    @Inject private AlertDialogManager alertDialogManager;
    @Inject private AutoCloudBackupManager autoCloudBackupManager;
    @Inject protected ExternalStorageManager externalStorageManager;

    private boolean isRotate = false;
    private boolean isAdded = false;
    /**
     * True from launching the camera or recorder until its result arrives; while true, saved state
     * also carries the camera file path and mediaUri.
     */
    private boolean isCameraStart = false;
    /**
     * While false, updatePhotosView returns without starting another preview load; the presenter
     * changes it through setIsLoadingFinish.
     */
    private boolean isLoadingPhotoFinish = true;
    /**
     * These two flags decide, in updatePhotoContainer, which parts of the picture area are
     * visible.
     */
    private boolean isHaveSticker = false;
    private boolean isHavePhoto = false;

    /**
     * Gates the save in onPause. It starts false and this class only reads it, so a subclass has
     * to set it before edits are saved.
     */
    protected boolean isStoragePermissionGranted = false;
    /**
     * Set once the camera or microphone has been asked for; that request carries storage too, since
     * a second request sent while one is open comes back cancelled.
     */
    protected boolean isCameraOrMicAsked = false;

    protected BaseEditDiaryPresenter baseEditDiaryPresenter;

    private StickerTabHostUtils tabHostUtils;

    /**
     * Injection comes first because every later step uses injected views or managers. setColor and
     * initDiaryEditor only style and prepare the editor; its text is filled later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Injection.injectActivity(this, BaseEditDiaryActivity.class);

        baseEditDiaryPresenter = new BaseEditDiaryPresenter();
        baseEditDiaryPresenter.attachView(this);

        tabHostUtils = new StickerTabHostUtils(this, this);

        StyleManager.applyAll(this);

        // On STB builds the location button is hidden, and onEditPictBtnClick goes straight to the
        // gallery picker.
        if (ProductManager.isSTB()) {
            buttonLocation.setVisibility(View.GONE);
        }

        // getInputExtras(true) creates the bundle if none exists; the flag travels to the input
        // method with the editor's input settings.
        Bundle inputExtras = diaryBody.getInputExtras(true);
        if (inputExtras != null) {
            inputExtras.putBoolean("allowEmoji", true);
        }

        setColor();
        initDiaryEditor();
        // onRestoreInstanceState runs after onStart, which is too late for moveToCameraIfNeeded
        // below. The flag is therefore read here so that a recreated activity does not launch the
        // camera a second time.
        if (savedInstanceState != null) {
            isPassedOnActivityResult = savedInstanceState.getBoolean("isPassedOnActivityResult");
        }
        moveToCameraIfNeeded();
    }

    /**
     * onActivityResult is delivered before onResume, so this pass redraws every view after a
     * result handler has passed new media to the presenter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        makeTargetDiary();
        // EditActivity finishes on a missing or unknown group and leaves no diary to show.
        if (listTargetDiary == null || listTargetDiary.isEmpty()) {
            finish();
            return;
        }
        // Reopens the click guard, which a dialog may have left closed before the activity was
        // paused.
        setEnableViewClick(true);
        initViews();
        showStickerTableIfNeeded();
    }

    /**
     * getChangingConfigurations is non-zero when the pause is part of a configuration change such
     * as rotation; it is passed through for the presenter to act on.
     */
    @Override
    protected void onPause() {
        if (isStoragePermissionGranted) {
            baseEditDiaryPresenter.saveDiary(listTargetDiary, diaryBody.getText().toString(), getChangingConfigurations());
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses dialogs registered with alertDialogManager, such as the tag dialog, so that
        // none outlives the window.
        alertDialogManager.dismissAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set before the switch, for every request code and for cancelled results too, so that
        // returning from a cancelled camera never starts it again. Unknown codes fall through and
        // are ignored.
        isPassedOnActivityResult = true;
        switch (requestCode) {
            case REQUEST_PICK_PICTURES:
                onBaseEditActivityResultPickPictures(resultCode, data);
                break;

            case REQUEST_CODE_TAKE_MOVIE:
                onTakeMovieActivityResult(resultCode, data);
                break;
            case REQUEST_CODE_PICK_MOVIE:
                onBaseEditActivityResultPickMovies(resultCode, data);
                break;
            case REQUEST_CODE_CAPTURE_IMAGE:
                onCaptureImageActivityResult(resultCode, data);
                break;

            case BaseEditDiaryActivity.REQUEST_GET_LOCATION:
                if (data == null) return;
                onBaseEditActivityResultGetLocation(resultCode, data);
                break;
        }
    }

    /**
     * On success the camera has written the image into the MediaStore row at mediaUri; the row's
     * file path column is read to build a File for the presenter. isCameraStart is cleared on both
     * paths.
     */
    private void onCaptureImageActivityResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            isCameraStart = false;
            return;
        }
        if (mediaUri != null) {
            Cursor cursor = getContentResolver().query(mediaUri, new String[]{MediaStore.Images.Thumbnails.DATA}, null, null, null);
            cursor.moveToFirst();
            File file = new File(cursor.getString(0));
            cursor.close();
            baseEditDiaryPresenter.saveDiaryAfterCapturedImage(listTargetDiary, file);
        }
        isCameraStart = false;
    }

    private void onTakeMovieActivityResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            isCameraStart = false;
            return;
        }
        // VideoRecordActivity was given a temporary path under this same "video_path" key in
        // addMovieFromCamera, and the path returned under that key is turned into the file to
        // save.
        String movieFilePath = data.getStringExtra("video_path");
        File file = new File(movieFilePath);
        baseEditDiaryPresenter.saveDiaryAfterTakenVideo(listTargetDiary, file, true);
        isCameraStart = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For camera and microphone only the first grant entry is checked, which is the camera or
        // microphone itself; the storage permission sent with it does not affect the branch. For
        // the location request exactly one granted entry counts as success.
        switch (requestCode) {
            case REQUEST_CODE_ACCESS_LOCATION_PERMISSION:
                if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtil.onPermissionNotGranted(this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            getString(R.string.activities_toast_msg_grant_location_permission),
                            getString(R.string.activities_alert_msg_never_show_location_permission_dialog_message),
                            isDoNotAskAgain -> {
                            });
                } else {
                    editLocation();
                }
                break;
            case REQUEST_CODE_CAMERA_PERMISSION:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.base_edit_activity_dialog_title_camera_permission_not_granted)
                            .setMessage(R.string.base_edit_activity_dialog_msg_camera_permission_not_granted)
                            .show();
                } else {
                    // Retries through moveToCameraIfNeeded, which launches only for a CAMERA or
                    // VIDEO start intent with no result yet. For a video start with neither
                    // permission the chain is camera request 6, grant, then microphone request 10,
                    // grant, then the recorder opens.
                    moveToCameraIfNeeded();
                }
                break;
            case REQUEST_CODE_RECORD_AUDIO_PERMISSION:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.base_edit_activity_dialog_title_record_audio_permission_not_granted)
                            .setMessage(R.string.base_edit_activity_dialog_msg_record_audio_permission_not_granted)
                            .show();
                } else {
                    moveToCameraIfNeeded();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onBaseEditDiarySaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        onBaseEditDiaryRestoreInstanceState(savedInstanceState);
    }

    /**
     * Every record in the group gets the same latitude and longitude from the result extras.
     */
    private void onBaseEditActivityResultGetLocation(int resultCode, Intent data) {
        for (Diary d : listTargetDiary) {
            d.setLatitude(data.getExtras().getDouble("latitude"));
            d.setLongitude(data.getExtras().getDouble("longitude"));
        }

    }

    /**
     * MultiPicturesSelectActivity returns the chosen paths as a string list under
     * "multi_pic_select"; the whole list goes to the presenter together with the records.
     */
    private void onBaseEditActivityResultPickPictures(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            isSelectingPics = false;
            return;
        }

        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                ArrayList<String> result = extras.getStringArrayList("multi_pic_select");
                baseEditDiaryPresenter.saveDiaryAfterSelectedFromGallery(listTargetDiary, result);
            }
        }
        isSelectingPics = false;
    }

    /**
     * Same flow as the picture pick, using the same "multi_pic_select" key, but the presenter
     * saves the paths as video records.
     */
    private void onBaseEditActivityResultPickMovies(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            isSelectingPics = false;
            return;
        }

        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                ArrayList<String> result = extras.getStringArrayList("multi_pic_select");
                baseEditDiaryPresenter.saveVideoDiaryAfterSelectedFromGallery(listTargetDiary, result);
            }
        }
        isSelectingPics = false;
    }

    private void onBaseEditDiarySaveInstanceState(Bundle outState) {
        // With no records, a placeholder is built so the bundle always holds at least one id. Its
        // new backup id doubles as its group id, its category is NO_FILE and its date comes from
        // cal.
        if (listTargetDiary == null || listTargetDiary.isEmpty()) {
            listTargetDiary = new ArrayList<>();

            Diary diary = new Diary();
            diary.setBackupId(MomentDiaryUtility.generateBackupID());
            diary.setGroupId(diary.getBackupId());
            diary.setGroupOrder(0);
            diary.setDate(DateUtils.getDateStringForSave(cal));
            diary.setUtc(cal.getTime());
            diary.setCategory(Diary.Category.NO_FILE);

            listTargetDiary.add(diary);
        }

        // Parallel arrays: index i holds the backup id and the category id of record i. The
        // restore method rebuilds each record from the same index.
        String[] backupIds = new String[listTargetDiary.size()];
        int[] categories = new int[listTargetDiary.size()];

        for (int i = 0; i < listTargetDiary.size(); i++) {

            backupIds[i] = listTargetDiary.get(i).getBackupId();
            categories[i] = listTargetDiary.get(i).getCategory().getId();
        }

        outState.putStringArray("backup_id", backupIds);
        outState.putIntArray("category", categories);
        outState.putString("title", diaryBody.getText().toString());
        outState.putInt("title_selection", mTitleSelection);
        // Only record 0's date, location and extension are saved; the restore method applies them
        // to every record it rebuilds.
        outState.putString("date", listTargetDiary.get(0).getDate());
        outState.putDouble("longitude", listTargetDiary.get(0).getLongitude());
        outState.putDouble("latitude", listTargetDiary.get(0).getLatitude());
        outState.putBoolean("isPassedOnActivityResult", isPassedOnActivityResult);
        outState.putString("ext", listTargetDiary.get(0).getExt());
        if (isCameraStart) {
            outState.putBoolean("isCameraStart", isCameraStart);
            if (cameraFile == null) {
                cameraFile = externalStorageManager.getTempFile();
                cameraFilePath = cameraFile.getAbsolutePath();
            }
            outState.putString("cameraFilePath", cameraFilePath);
            outState.putParcelable("image_uri", mediaUri);

        }
    }

    /**
     * Rebuilds the list only when it is null, that is after recreation and before makeTargetDiary
     * has run. The caret position and the camera fields are read in every case.
     */
    protected void onBaseEditDiaryRestoreInstanceState(Bundle savedInstanceState) {

        if (listTargetDiary == null) {
            listTargetDiary = new ArrayList<>();

            String[] backupIds = savedInstanceState.getStringArray("backup_id");
            int[] categories = savedInstanceState.getIntArray("category");
            String title = savedInstanceState.getString("title");
            String cDate = savedInstanceState.getString("date");
            String ext = savedInstanceState.getString("ext");

            // updateCalendar parses the saved date into cal, so the date buttons show it too; on a
            // parse failure it only logs and cal keeps its current value. The string is then
            // formatted again from cal.
            updateCalendar(cDate);
            cDate = DateUtils.getDateStringForSave(cal);

            double longitude = savedInstanceState.getDouble("longitude", 0.0);
            double latitude = savedInstanceState.getDouble("latitude", 0.0);

            if (backupIds != null && backupIds.length > 0) {
                for (int i = 0; i < backupIds.length; i++) {

                    Diary diary = new Diary();

                    diary.setBackupId(backupIds[i]);
                    // Every rebuilt record takes the first backup id as its group id, the same way
                    // the placeholder in onBaseEditDiarySaveInstanceState uses its own id. The
                    // text and location are copied into each record.
                    diary.setGroupId(backupIds[0]);
                    diary.setExt(ext);
                    diary.setCategory(categories[i]);
                    diary.setTitle(title);
                    diary.setDate(cDate);
                    diary.setUtc(cal.getTime());
                    diary.setLongitude(longitude);
                    diary.setLatitude(latitude);

                    listTargetDiary.add(diary);
                }
            }
        }

        mTitleSelection = savedInstanceState.getInt("title_selection");
        isPassedOnActivityResult = savedInstanceState.getBoolean("isPassedOnActivityResult");
        isCameraStart = savedInstanceState.getBoolean("isCameraStart");
        if (isCameraStart) {
            cameraFilePath = savedInstanceState.getString("cameraFilePath");
            mediaUri = savedInstanceState.getParcelable("image_uri");
        }
    }

    /**
     * The picker dialog gets this activity as its view and the shared cal to start from.
     */
    @OnClick(R.id.button_edit_date)
    public void onEditDateClick(View v) {
        if (!enableViewClick) return;
        enableViewClick = false;
        BaseEditDiaryHelper.getDatePickerDialog(getContext(), this, cal).show();
    }

    @OnClick(R.id.button_edit_time)
    public void onEditTime(View v) {
        if (!enableViewClick) return;
        enableViewClick = false;
        BaseEditDiaryHelper.getTimePickerDialog(getContext(), this, cal).show();
    }

    /**
     * Does not close the click guard. Without the permission, the answer arrives in
     * onRequestPermissionsResult under REQUEST_CODE_ACCESS_LOCATION_PERMISSION, which calls
     * editLocation on success.
     */
    @OnClick(R.id.map_miniBtn)
    private void onEditLocationClick(View v) {
        if (!enableViewClick) {
            return;
        }
        if (!PermissionUtil.checkPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionUtil.askForPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_CODE_ACCESS_LOCATION_PERMISSION, false);
        } else {
            editLocation();
        }
    }

    /**
     * One DiaryMedia per record, in list order, so positions reported by the pager dialog to
     * onPicShare, onPicDel and the rotate callbacks index listTargetDiary directly.
     */
    @OnClick(R.id.picture)
    private void onPictureClick(View v) {
        if (!enableViewClick) {
            return;
        }
        List<DiaryMedia> list = new ArrayList<>();
        for (Diary diary : listTargetDiary) {
            DiaryMedia media = new DiaryMedia();
            media.setBackupId(diary.getBackupId());
            media.setGroupId(diary.getGroupId());
            media.setExt(diary.getExt());
            media.setCategory(diary.getCategory());

            list.add(media);
        }
        if (!list.isEmpty()) {
            MultiPictureDialogManager.setupMultiPicPagerDialog(this, list, true, this);
            MultiPictureDialogManager.showDialog();
        }

    }

    /**
     * Refuses to finish an entry that would hold only a location. Otherwise finish leads to
     * onPause, which does the saving.
     */
    public void onDoneBtnClick(View v) {
        if (!enableViewClick) return;
        if (hasOnlyLocationContent()) {
            Toast.makeText(this, R.string.activities_toast_msg_cannot_save_only_location, Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    public void onDeleteBtnClick(View v) {
        if (!enableViewClick) return;
        enableViewClick = false;
        BaseEditDiaryHelper.createConfirmDeleteDialog(getContext(), this).show();
    }

    /**
     * Only checks that storage is writable. On STB it opens the gallery picker directly and leaves
     * the click guard open; elsewhere it closes the guard and shows the media choice dialog.
     */
    public void onEditPictBtnClick(View view) {
        if (!enableViewClick) {
            return;
        }
        if (externalStorageManager.canWriteStorage()) {
            if (ProductManager.isSTB()) {
                addPictFromFile();
            } else {
                enableViewClick = false;
                BaseEditDiaryHelper.createAddMediaDialog(getContext(), this).show();
            }
        } else {
            Toast.makeText(this, R.string.common_toast_msg_cannot_write_storage, Toast.LENGTH_SHORT).show();
        }
    }

    public void onEditTagBtnClick(View v) {
        if (!enableViewClick) return;
        // Registered with alertDialogManager so that onDestroy dismisses it.
        AlertDialog dialog = BaseEditDiaryHelper.createTagDialog(getContext(), this);

        alertDialogManager.add(dialog);
        dialog.show();
    }

    public void onTagStampBtnClick(View v) {
        showStickerFrame();
    }

    /**
     * True only when the editor is empty, record 0 has no stored file, and a latitude is set. For
     * example, picking a place without writing or adding a photo makes onDoneBtnClick show the
     * toast.
     */
    private boolean hasOnlyLocationContent() {
        return listTargetDiary != null && !listTargetDiary.isEmpty() && listTargetDiary.size() != 0 &&
                diaryBody.getText().toString().length() == 0 && !internalStorageManager.isDiaryFileExists(listTargetDiary.get(0).getBackupId()) &&
                listTargetDiary.get(0).getLatitude() != 0.0;
    }

    private void updateButtonLocationActive() {

        // Both coordinates must be non-zero, so a point with latitude or longitude exactly 0.0 is
        // drawn with the icon for no location. Reads get(0), which relies on the non-empty list
        // that onResume ensures.
        boolean hasLocation = listTargetDiary.get(0) != null && listTargetDiary.get(0).getLatitude() != 0.0 && listTargetDiary.get(0).getLongitude() != 0.0;

        StyleManager.apply(buttonLocation, hasLocation ? "map_mini_pin" : "md_map_mini");
    }

    private void setColor() {
        HeaderAndFooterUI.drawBackground(findViewById(R.id.header_edit));
        int backColor = pref.getBackgroundColor();
        //calc brightness
        float[] hsv = new float[3];
        Color.colorToHSV(backColor, hsv);
        findViewById(R.id.main_edit_parent).setBackgroundColor(backColor);
        findViewById(R.id.date).setBackgroundColor(backColor);
        pictureContainer.setBackgroundColor(backColor);
        // hsv[2] is the HSV value from 0 to 1. A dark background, such as black with value 0,
        // switches the editor and date/time texts to white; a light one, such as white at 1.0,
        // keeps the colours from the layout.
        if (hsv[2] < 0.6) {
            diaryBody.setTextColor(Color.WHITE);
            diaryBody.setHintTextColor(Color.parseColor("#d3d3d3"));
            buttonEditDate.setTextColor(Color.WHITE);
            buttonEditTime.setTextColor(Color.WHITE);
        }

    }

    /**
     * The text is set before the sticker view because updateStickerView reads the sticker tag from
     * that text. The photo preview is requested before the container and the count are updated.
     */
    private void initViews() {
        updateDateButton();
        updateTimeButton();
        updateDiaryEditorText();
        updateStickerView();
        updateButtonLocationActive();
        updatePhotosView();
        updatePhotoContainer();
        updatePhotosCount();
    }

    /**
     * Posted through runOnUiThread so it can be called from any thread. Neither flag hides the
     * whole area; a sticker alone shows the area without the photo part; a photo shows both.
     */
    @Override
    public void updatePhotoContainer() {
        runOnUiThread(() -> {
            if (!isHavePhoto() && !isHaveSticker()) {
                pictureContainer.setVisibility(View.GONE);
            } else {
                pictureContainer.setVisibility(View.VISIBLE);
                if (!isHavePhoto()) {
                    photoContainer.setVisibility(View.GONE);
                } else {
                    photoContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void updateDiaryEditorText() {
        diaryBody.setTextSize(pref.getFontSize());
        // setText replaces any previous content, then the caret goes back to the saved offset.
        diaryBody.setText(listTargetDiary.get(0).getDiaryTxt());
        diaryBody.setSelection(mTitleSelection);
        diaryBody.setOnTouchListener(onEditDiaryTouchListener);
    }

    /**
     * When a tag is found but no drawable matches it, nothing here changes, and the flag and the
     * stamp view keep their previous state.
     */
    private void updateStickerView() {
        String tag = baseEditDiaryPresenter.findStickerTag(diaryBody.getText().toString());
        if (tag != null) {
            Drawable stickerDrawable = baseEditDiaryPresenter.getStickerDrawable(tag);
            if (stickerDrawable != null) {
                setIsHaveSticker(true);
                diaryStamp.setImageDrawable(stickerDrawable);
                stampContainer.setVisibility(View.VISIBLE);
            }
        } else {
            setIsHaveSticker(false);
            diaryStamp.setImageDrawable(null);
            stampContainer.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard(View v) {
        // Sets the window's soft-input mode and also hides the keyboard that is already showing,
        // which the mode alone does not close.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Closes the sticker/tag panel on any touch of the editor; returning false lets the EditText
     * still handle the touch for caret and keyboard.
     */
    private View.OnTouchListener onEditDiaryTouchListener = (v, event) -> {
        tabHostUtils.hideTagStickerTabs(R.id.tag_stamp_selection_frame);
        return false;
    };

    /**
     * Runs once from onCreate, before onResume fills the text; the watcher keeps the label up to
     * date afterwards. With the limit on, the label shows what is left of 140: 20 characters gives
     * "120 ". Without it, the label shows the length.
     */
    private void initTextCounter(EditText diaryBody, TextView limitTxt) {
        if (pref.isSetTextLimitation() == true) {
            diaryBody.addTextChangedListener(new BaseEditDiaryHelper.UITextWatcher(diaryBody, limitTxt));
            int remained = 140 - diaryBody.getText().length();
            limitTxt.setText(remained + " ");
        } else {
            diaryBody.addTextChangedListener(new BaseEditDiaryHelper.UITextCounter(diaryBody, limitTxt));
            limitTxt.setText(diaryBody.getText().length() + " ");
        }
    }

    /**
     * The two checks are independent and both read the start intent; each launches only before any
     * activity result has arrived.
     */
    private void moveToCameraIfNeeded() {
        if (startsFromCamera() && !isPassedOnActivityResult) {
            hideKeyboard(diaryBody);
            tabHostUtils.hideTagStickerTabs(R.id.tag_stamp_selection_frame);
            addPictureFromCamera();
        }
        if (startsFromVideo() && !isPassedOnActivityResult) {
            hideKeyboard(diaryBody);
            tabHostUtils.hideTagStickerTabs(R.id.tag_stamp_selection_frame);
            addMovieFromCamera();
        }
    }

    private void showStickerTableIfNeeded() {
        // A "STAMP" start intent opens the sticker panel; otherwise the editor takes focus and the
        // window is told to keep the keyboard shown.
        if (getIntent().getBooleanExtra("STAMP", false)) {
            showStickerFrame();
        } else {
            diaryBody.requestFocus();
            tabHostUtils.hideTagStickerTabs(R.id.tag_stamp_selection_frame);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Used after a delete and by the back menu item, just before finish; onPause still runs
     * afterwards and passes the null list to the presenter.
     */
    @Override
    public void destroyTargetDiary() {
        listTargetDiary = null;
    }

    @Override
    public void doAutoCloudBackup() {
        // Starts a cloud backup only when the ON_SAVE timing is turned on.
        if (autoCloudBackupManager.getTiming(AutoCloudBackupManager.Timing.ON_SAVE)) {
            autoCloudBackupManager.startAutoCloudbackup(this, true);
        }
    }

    /**
     * The group holds at most 24 items. When record 0 is already a media file, the current count
     * is subtracted: 3 photos leave 21 to pick. A text-only entry is not counted, so it may take
     * all 24.
     */
    @Override
    public void addPictFromFile() {
        isSelectingPics = true;
        int maxPicCanSelect = 24;
        if (listTargetDiary != null && !listTargetDiary.isEmpty() && listTargetDiary.size() > 0 &&
                listTargetDiary.get(0).getCategory().isMediaFile()) {
            maxPicCanSelect -= listTargetDiary.size();
        }
        Intent intent = new Intent(this, MultiPicturesSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("max_pic_can_select", maxPicCanSelect);
        bundle.putString("media_file_type", "picture");
        intent.putExtras(bundle);

        startActivityForResult(intent, REQUEST_PICK_PICTURES);
    }

    /**
     * Same cap rule as addPictFromFile; pictures and videos count against the same total.
     */
    @Override
    public void addMovieFromFile() {
        isSelectingPics = true;
        int maxPicCanSelect = 24;
        if (listTargetDiary != null && !listTargetDiary.isEmpty() && listTargetDiary.size() > 0 &&
                listTargetDiary.get(0).getCategory().isMediaFile()) {
            maxPicCanSelect -= listTargetDiary.size();
        }
        Intent intent = new Intent(this, MultiPicturesSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("max_pic_can_select", maxPicCanSelect);
        bundle.putString("media_file_type", "video");
        intent.putExtras(bundle);

        startActivityForResult(intent, REQUEST_CODE_PICK_MOVIE);
    }

    /**
     * Checks run in order: camera permission, microphone permission, then the cap, where exactly
     * 24 records blocks recording. Each failed check returns, and a later permission grant comes
     * back through onRequestPermissionsResult. isCameraStart is set only after the recorder has
     * been launched.
     */
    @Override
    public void addMovieFromCamera() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
            return;
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestMicPermission();
            return;
        }
        if (listTargetDiary != null && listTargetDiary.size() == 24) {
            Alert.show(this, R.string.activities_and_multi_picture_msg_max_photo_warning, R.string.activities_and_multi_picture_title_max_photo_warning, 4, null);
            return;
        }
        Intent i = new Intent(this, VideoRecordActivity.class);
        i.putExtra("video_path", internalStorageManager.getTempFile().getPath());
        startActivityForResult(i, REQUEST_CODE_TAKE_MOVIE);
        overridePendingTransition(R.anim.to_camera_enter, R.anim.to_camera_exit);
        isCameraStart = true;
    }

    /**
     * The camera check is repeated here so that no request is sent when the permission is already
     * granted.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            isCameraOrMicAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA, storagePermission}, REQUEST_CODE_CAMERA_PERMISSION);
        }
    }

    private void requestMicPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            isCameraOrMicAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO, storagePermission}, REQUEST_CODE_RECORD_AUDIO_PERMISSION);
        }
    }

    /**
     * An empty JPEG row is inserted into MediaStore first so the camera has a content URI to write
     * the full-size image to. The same URI is read back in onCaptureImageActivityResult, and a
     * null insert result stops here with a RuntimeException.
     */
    @Override
    public void addPictureFromCamera() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
            return;
        }
        if (listTargetDiary != null && listTargetDiary.size() == 24) {
            Alert.show(this, R.string.activities_and_multi_picture_msg_max_photo_warning, R.string.activities_and_multi_picture_title_max_photo_warning, 4, null);
            return;
        }
        Intent intent = new Intent();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (mediaUri == null) {
            throw new RuntimeException();
        }
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri);
        startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGE);
        overridePendingTransition(R.anim.to_camera_enter, R.anim.to_camera_exit);
        isCameraStart = true;
    }

    /**
     * The file is exposed through a content URI with a read grant. A missing target activity is
     * only logged, so sharing then does nothing visible.
     */
    private void sharePicture(File file) {
        Uri imageUri = internalStorageManager.getUriForFile(file);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("image/jpeg");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.putExtra(Intent.EXTRA_STREAM, imageUri);
        try {
            startActivity(Intent.createChooser(i, null));
        } catch (ActivityNotFoundException anfe) {
            Log.e(anfe);
        }
    }

    /**
     * Called by the sticker TabHost for each tab tag; the presenter builds the tab view, given the
     * current editor text.
     */
    @Override
    public View createTabContent(String tag) {
        return baseEditDiaryPresenter.getStickerMainView(this, tag, diaryBody.getText().toString());
    }

    /**
     * The adapter is filled from the presenter's cached tag names. Touching the field shows the
     * full drop-down before any typing; returning false keeps normal text handling.
     */
    @Override
    public void updateTags(AutoCompleteTextView tagSearch) {
        List<String> list = baseEditDiaryPresenter.getAllCachedTagNames();
        String[] data = list.toArray(new String[list.size()]);

        tagSearch.setAdapter(new TagCompAdapter(this, android.R.layout.simple_list_item_1, data));
        tagSearch.setOnTouchListener((v, event) -> {
            tagSearch.showDropDown();
            return false;
        });
    }

    /**
     * Called from the confirm-delete dialog: deletes every record in the group, drops the list,
     * then closes the screen.
     */
    @Override
    public void onBaseEditDiaryConfirmDelete() {
        baseEditDiaryPresenter.deleteListDiaries(listTargetDiary);
        destroyTargetDiary();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When hideTagStickerTabs reports true, this press only closed the sticker/tag panel and
        // the back press is consumed; otherwise normal back handling follows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tabHostUtils.hideTagStickerTabs(R.id.tag_stamp_selection_frame)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, BaseEditDiaryActivity.MENU_ITEM_ID_SAVE, 0, R.string.activities_op_menu_save)
            .setIcon(android.R.drawable.ic_menu_save);
        SubMenu subMenu = menu.addSubMenu(0, BaseEditDiaryActivity.MENU_ITEM_ID_EDIT, 0, R.string.activities_op_menu_edit).setIcon(android.R.drawable.ic_menu_edit);
        subMenu.add(0, BaseEditDiaryActivity.MENU_ITEM_ID_EDIT_COPY_ALL, 0, R.string.activities_and_core_dia_edit_2);
        subMenu.add(0, BaseEditDiaryActivity.MENU_ITEM_ID_EDIT_CUT_ALL,  0, R.string.activities_dia_edit_3);
        subMenu.add(0, BaseEditDiaryActivity.MENU_ITEM_ID_EDIT_PASTE,    0, R.string.activities_dia_edit_4);

        menu.add(0, BaseEditDiaryActivity.MENU_ITEM_ID_ADD_PIC, 0, R.string.activities_op_menu_addpic)
            .setIcon(android.R.drawable.ic_menu_gallery);
        menu.add(0, BaseEditDiaryActivity.MENU_ITEM_ID_DELETE, 0, R.string.activities_op_menu_disc)
            .setIcon(android.R.drawable.ic_menu_delete);

        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        super.onMenuItemSelected(featureId, item);

        switch (item.getItemId()) {
            case MENU_ITEM_ID_DELETE:
                BaseEditDiaryHelper.createConfirmDeleteDialog(getContext(), this).show();
                break;

            case MENU_ITEM_ID_ADD_PIC:
                if (externalStorageManager.canWriteStorage()) {
                    BaseEditDiaryHelper.createAddMediaDialog(getContext(), this).show();
                }
                else {
                    Toast.makeText(this, R.string.common_toast_msg_cannot_write_storage, Toast.LENGTH_SHORT).show();
                }
                break;

            // Counts the entry, then finishes; onPause does the saving. The delete item opens the
            // confirm dialog without the click guard used by onDeleteBtnClick.
            case MENU_ITEM_ID_SAVE:
                pref.addDiaryCount();
                finish();
                break;
            case MENU_ITEM_ID_BACK:
                destroyTargetDiary();
                finish();
                break;

            case MENU_ITEM_ID_EDIT_CUT_ALL:
                ClipboardManager.setText(diaryBody.getText().toString());
                diaryBody.setText("");
                break;

            case MENU_ITEM_ID_EDIT_COPY_ALL:
                ClipboardManager.setText(diaryBody.getText().toString());
                break;

            // An empty clipboard returns false and changes nothing. Otherwise the clipboard text
            // replaces the selection, or is inserted at the caret when nothing is selected.
            case MENU_ITEM_ID_EDIT_PASTE: {
                CharSequence text = ClipboardManager.getText();

                if (TextUtils.isEmpty(text)) {
                    return false;
                }

                int start = diaryBody.getSelectionStart();
                int end = diaryBody.getSelectionEnd();
                Editable editable = diaryBody.getText();

                // Selection start may come after its end; start 8 and end 3 still replaces the
                // span 3 to 8.
                int minValue = Math.min(start, end);
                int maxValue = Math.max(start, end);
                editable.replace(minValue, maxValue, text, 0, text.length());

                break;
            }
        }

        return true;
    }

    /**
     * Hidden when there are no records or the presenter finds no media URIs; otherwise it shows
     * the number of media, for example "media : 3".
     */
    @Override
    public void updatePhotosCount() {
        picNumTxt.setTextColor(getResources().getColor(R.color.color_black));
        if (listTargetDiary == null || listTargetDiary.isEmpty()) {
            picNumTxt.setVisibility(View.GONE);
        } else {
            List<Uri> listUri = baseEditDiaryPresenter.getListMediaUri(listTargetDiary);
            if (listUri == null || listUri.isEmpty()) {
                picNumTxt.setVisibility(View.GONE);
            } else {
                picNumTxt.setVisibility(View.VISIBLE);
                picNumTxt.setText("media : " + listUri.size());
            }
        }
    }

    /**
     * Does nothing unless the pager dialog is open. The dialog's item list is rebuilt from the
     * records, and the dialog is closed when none remain or isHavePhoto is false.
     */
    protected void updatePhotosOnEditingDialog(boolean isIncreasePosition, boolean keepDialog, int updatePosition) {
        if (!MultiPictureDialogManager.isDialogShowing()) return;
        List<DiaryMedia> list = new ArrayList<>();
        for (Diary diary : listTargetDiary) {
            DiaryMedia media = new DiaryMedia();
            media.setBackupId(diary.getBackupId());
            media.setGroupId(diary.getGroupId());
            media.setExt(diary.getExt());
            media.setCategory(diary.getCategory());

            list.add(media);
        }
        if (list.isEmpty() || !isHavePhoto()) {
            MultiPictureDialogManager.dismissDialog();
        } else {
            MultiPictureDialogManager.updateDialogResource(list);
            MultiPictureDialogManager.refreshDialog(isIncreasePosition, keepDialog, updatePosition);
        }
    }

    protected void removeDiary(int position) {
        baseEditDiaryPresenter.removeDiary(listTargetDiary, position);
        // The presenter removes the record at the dialog position; the picture area is then
        // redrawn from the flags.
        updatePhotoContainer();
    }

    @Override
    public void updatePhotosView() {
        // Skips while a preview load is still running, so loads never overlap.
        if (!isLoadingPhotoFinish) return;
        baseEditDiaryPresenter.updatePhotosPreviews(getContext(), listTargetDiary);
    }

    protected boolean startsFromCamera() {
        return getIntent().getBooleanExtra("CAMERA", false);
    }

    protected boolean startsFromVideo() {
        return getIntent().getBooleanExtra("VIDEO", false);
    }

    private void initDiaryEditor() {
        initTextCounter(diaryBody, limitTxt);
        diaryBody.requestFocus();
    }

    /**
     * Stores the lower end of the selection, so a reversed selection still gives its real start.
     */
    @Override
    public void setDiaryEdittorCursorPosition() {
        mTitleSelection = Math.min(diaryBody.getSelectionStart(), diaryBody.getSelectionEnd());
    }

    @Override
    public void onPicAdd(String picId) {
        // Runs on the UI thread because it builds a dialog, and it shows the same add-media choice
        // as onEditPictBtnClick.
        runOnUiThread(() -> {
            if (externalStorageManager.canWriteStorage()) {
                BaseEditDiaryHelper.createAddMediaDialog(getContext(), this).show();
            } else {
                Toast.makeText(this, R.string.common_toast_msg_cannot_write_storage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPicShare(String picId, int position) {
        sharePicture(internalStorageManager.getDiaryFile(listTargetDiary.get(position).getBackupId()));
    }

    @Override
    public void onPicDel(String picId, int position) {
        removeDiary(position);
    }

    @Override
    public void onPicRotLeft(String picId, int position) {
        // Rotates the stored picture, then drops and reloads the cached thumbnail and clears the
        // Glide disk cache so the old orientation is not shown again. onPicRotRight passes true
        // for the other direction.
        BitmapUtil.rotatePicture(internalStorageManager, listTargetDiary.get(position).getBackupId(), false);
        ImageHandler.with(getContext()).invalidate(internalStorageManager.getDiaryThumbnailFile(listTargetDiary.get(position).getBackupId()));
        ImageHandler.with(getContext()).load(internalStorageManager.getDiaryThumbnailFile(listTargetDiary.get(position).getBackupId()));
        ImageHandler.clearGlideDiskCache(getContext());
    }

    @Override
    public void onPicRotRight(String picId, int position) {
        BitmapUtil.rotatePicture(internalStorageManager, listTargetDiary.get(position).getBackupId(), true);
        ImageHandler.with(getContext()).invalidate(internalStorageManager.getDiaryThumbnailFile(listTargetDiary.get(position).getBackupId()));
        ImageHandler.with(getContext()).load(internalStorageManager.getDiaryThumbnailFile(listTargetDiary.get(position).getBackupId()));
        ImageHandler.clearGlideDiskCache(getContext());
    }

    @Override
    public void onPicEditUpdate(MultiPicPagerDialog.PHOTO_EDIT_MODE editMode, String picId, int position) {
        // A delete refreshes the count first; if no records remain the dialog is closed, otherwise
        // it is refreshed at the deleted position. A rotation refreshes with keepDialog true.
        switch (editMode) {
            case ADD:
                isAdded = true;
                isRotate = false;
                break;

            case DEL:
                updatePhotosCount();
                if (listTargetDiary == null || listTargetDiary.isEmpty()) {
                    if (MultiPictureDialogManager.isDialogShowing()) {
                        MultiPictureDialogManager.dismissDialog();
                    }
                } else {
                    isRotate = false;
                    isAdded = false;
                    updatePhotosOnEditingDialog(false, false, position);
                    updatePhotosView();
                }
                break;

            case ROT_LEF:
            case ROT_RIGHT:
                isRotate = true;
                isAdded = false;
                updatePhotosOnEditingDialog(false, true, position);
                updatePhotosView();
                break;
            default:
                break;
        }
    }

    @Override
    public void setSticker(Drawable drawable) {
        diaryStamp.setImageDrawable(drawable);
        stampContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setEditorText(String text) {
        // Replaces the whole text, then focuses the editor and asks for the keyboard.
        diaryBody.setText(text);
        diaryBody.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(diaryBody, 0);
    }

    @Override
    public void showStickerFrame() {
        hideKeyboard(diaryBody);
        tabHostUtils.showStickerTagFrame(R.id.tag_stamp_selection_frame);
    }

    @Override
    public void hideStickerFrame() {
        tabHostUtils.hideTagStickerTabs(R.id.tag_stamp_selection_frame);
    }

    @Override
    public void appendTagToDiary(String tag) {
        // The spaces around the tag are the ones onDelStampBtnClick trims when the sticker is
        // removed.
        diaryBody.append(" #" + tag + " ");
    }

    @Override
    public void updateAddedTagToDatabase(String tag) {
        baseEditDiaryPresenter.updateAddedTagToDatabase(tag);
    }

    @Override
    public void setEnableViewClick(boolean enableViewClick) {
        this.enableViewClick = enableViewClick;
    }

    /**
     * Parses with the universal date-time format; on failure it only logs and cal stays unchanged.
     */
    @Override
    public void updateCalendar(String cDate) {
        DateFormat df = DateUtils.getDateTimeForUniversal();
        try {
            cal.setTime(df.parse(cDate));
        } catch (Exception e) {
            Log.e(e);
        }
    }

    @Override
    public void updateCalendar(Calendar calendar) {
        // Copies only the instant, so cal keeps its own time zone.
        cal.setTime(calendar.getTime());
    }

    @Override
    public void updateDiaryDateByNewCalendar() {
        // Every record in the group gets the same date string and UTC time from cal.
        for (Diary diary : listTargetDiary) {
            diary.setDate(DateUtils.getDateStringForSave(cal));
            diary.setUtc(cal.getTime());
        }
    }

    @Override
    public void updateDateButton() {
        buttonEditDate.setText(dateFormatForDisplay.format(cal.getTime()));
    }

    @Override
    public void updateTimeButton() {
        // Uses the 24-hour fields, so 14:05 is passed as hour 14 and minute 5.
        buttonEditTime.setText(DateUtils.formatToHHmm(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
    }

    @Override
    public void showLoadingBar() {
        // While the previews load, both preview images ignore taps, so the pager dialog cannot
        // open on a half-loaded list.
        loadingProgressBar.setVisibility(View.VISIBLE);
        pictureShadow.setClickable(false);
        diaryPicture.setClickable(false);
    }

    @Override
    public void hideLoadingBar() {
        loadingProgressBar.setVisibility(View.GONE);
        pictureShadow.setClickable(true);
        diaryPicture.setClickable(true);
    }

    /**
     * Index 0 is the main preview and index 1 the shadow image behind it; the array must have at
     * least two slots, and a null in slot 1 hides the shadow.
     */
    @Override
    public void showPreviewPictures(String[] previewImages) {
        if (previewImages[0] != null) {
            ImageHandler.with(getContext()).load(previewImages[0]).into(diaryPicture);
        }

        if (previewImages[1] != null) {
            pictureShadow.setVisibility(View.VISIBLE);
            ImageHandler.with(getContext()).load(previewImages[1]).into(pictureShadow);
        } else {
            pictureShadow.setVisibility(View.GONE);
        }
    }

    @Override
    public void updatePhotoDialog(MultiPicPagerDialog.PHOTO_EDIT_MODE editMode) {
        // An ADD passes true as isIncreasePosition; other modes keep the position. Both restart
        // from position 0 and do not keep the dialog.
        if (!MultiPictureDialogManager.isDialogShowing()) return;

        if (editMode == MultiPicPagerDialog.PHOTO_EDIT_MODE.ADD) {
            isAdded = true;
            isRotate = false;
            updatePhotosOnEditingDialog(true, false, 0);
        } else {
            isAdded = false;
            isRotate = false;
            updatePhotosOnEditingDialog(false, false, 0);
        }
    }

    @Override
    public boolean isLoadingPhotoFinish() {
        return isLoadingPhotoFinish;
    }

    @Override
    public void setIsLoadingFinish(boolean finish) {
        isLoadingPhotoFinish = finish;
    }

    @Override
    public boolean isHaveSticker() {
        return isHaveSticker;
    }

    @Override
    public void setIsHaveSticker(boolean isHaveSticker) {
        this.isHaveSticker = isHaveSticker;
    }

    @Override
    public boolean isHavePhoto() {
        return isHavePhoto;
    }

    @Override
    public void setIsHavePhoto(boolean havePhoto) {
        isHavePhoto = havePhoto;
    }

    /**
     * After the text is rewritten, updateStickerView finds no tag and clears the stamp and the
     * sticker flag; when no tag was found to begin with, the text is left as it is.
     */
    public void onDelStampBtnClick(View view) {
        String tag = baseEditDiaryPresenter.findStickerTag(diaryBody.getText().toString());
        if (tag != null) {
            // The limit of 2 splits on the first "#tag" only and puts the rest in strings[1]. One
            // space is trimmed on each side, matching what appendTagToDiary adds, except that one is
            // kept between text on both sides. For example, "hello #cat " becomes "hello" plus "",
            // which gives "hello".
            String[] strings = diaryBody.getText().toString().split("#" + tag, 2);
            if (strings[0].endsWith(" ")) {
                strings[0] = strings[0].subSequence(0, strings[0].length() - 1).toString();
            }
            if (strings[1] != null && strings[1].startsWith(" ")
                    && (strings[0].isEmpty() || strings[1].trim().isEmpty())) {
                strings[1] = strings[1].subSequence(1, strings[1].length()).toString();
            }
            diaryBody.setText(strings[0] + strings[1]);
        }
        updateStickerView();
    }

    /**
     * Called after the location permission is granted, either at once or from
     * onRequestPermissionsResult.
     */
    protected abstract void editLocation();

    /**
     * Must leave listTargetDiary non-empty, or onResume finishes the activity.
     */
    protected abstract void makeTargetDiary();

    /**
     * Returns the activity itself as the context used for dialogs, image loading and the
     * presenter.
     */
    @Override
    public Context getContext() {
        return this;
    }
}
