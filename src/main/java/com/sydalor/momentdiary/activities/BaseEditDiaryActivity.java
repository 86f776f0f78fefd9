/*
 * Base editing screen for one diary entry that can span several Diary records sharing a group ID,
 * with the first record supplying the text, date and location shown. onCreate injects views and
 * services, attaches a BaseEditDiaryPresenter that calls back through the BaseEditDiaryView
 * methods, and sets colours and the character counter. onResume has the subclass fill
 * listTargetDiary via makeTargetDiary, may launch the camera, then redraws date, time, text,
 * sticker, location and photos. Picker, camera and location results come back through
 * onActivityResult and go to the presenter; onPause hands the list and text to the presenter to
 * save once isStoragePermissionGranted is true. Backup IDs and categories go into instance state
 * so the list can be rebuilt after recreation, and enableViewClick stops repeat taps while a
 * dialog opened here is up.
 */
package com.sydalor.momentdiary.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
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

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.MomentDiaryUtility;
import com.sydalor.momentdiary.ProductManager;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.cloudbackup.AutoCloudBackupManager;
import com.sydalor.momentdiary.core.AbstractMomentdiaryActivity;
import com.sydalor.momentdiary.core.HeaderAndFooterUI;
import com.sydalor.momentdiary.core.StickerTabHostUtils;
import com.sydalor.momentdiary.core.StyleManager;
import com.sydalor.momentdiary.diary.Diary;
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

import junit.framework.Assert;

@ContentView(R.layout.multi_pic_base_edit_activity)
public abstract class BaseEditDiaryActivity extends AbstractMomentdiaryActivity
    implements TabHost.TabContentFactory, MultiPicPagerDialog.OnPicOptionClickListener,
        BaseEditDiaryView,
      ActivityCompat.OnRequestPermissionsResultCallback {


  protected String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;


  /**
   * Option menu item IDs matched in onMenuItemSelected; the three edit submenu entries use 16 to
   * 18 so they stay distinct from the top-level IDs 0 to 4.
   */
  protected static final int MENU_ITEM_ID_SAVE = 0;
  protected static final int MENU_ITEM_ID_EDIT = 1;
  protected static final int MENU_ITEM_ID_BACK = 2;
  protected static final int MENU_ITEM_ID_DELETE = 3;
  protected static final int MENU_ITEM_ID_ADD_PIC = 4;
  protected static final int MENU_ITEM_ID_EDIT_COPY_ALL = 16;
  protected static final int MENU_ITEM_ID_EDIT_CUT_ALL = 17;
  protected static final int MENU_ITEM_ID_EDIT_PASTE = 18;
  public static final int NUM_RECENT_STICKER = 30;
  /**
   * Request codes that onActivityResult uses to route results to the picker, location and camera
   * handlers; permission requests use their own codes in onRequestPermissionsResult.
   */
  protected static final int REQUEST_PICK_PICTURES = 0;
  protected static final int REQUEST_GET_LOCATION = 3;
  protected static final int REQUEST_CODE_ACCESS_LOCATION_PERMISSION = 4;
  protected static final int REQUEST_CODE_CAPTURE_IMAGE = 5;
  protected static final int REQUEST_CODE_STORAGE_PERMISSION = 7;


  /**
   * Single working date and time for the entry: the date and time buttons display it,
   * updateDiaryDateByNewCalendar copies it into each target diary, and instance-state restore
   * reparses it from the saved date string.
   */
  protected final Calendar cal = GregorianCalendar.getInstance();

  /**
   * Diaries edited together; index 0 supplies the text, date and location shown, and the picture
   * callbacks index it by pager position. It is null until makeTargetDiary or state restore fills
   * it, and null again after destroyTargetDiary.
   */
  protected List<Diary> listTargetDiary;
  protected BaseEditDiaryPresenter baseEditDiaryPresenter;
  /**
   * True from launching the picture picker until its result, whether OK or cancelled, arrives.
   */
  protected boolean isSelectingPics = false;
  /**
   * Set once any activity result arrives and carried across instance state, so
   * moveToCameraIfNeeded does not open the camera again when the activity resumes after a result.
   */
  protected boolean isPassedOnActivityResult = false;
  @ViewById(R.id.edit_diary)
  private EditText diaryBody;
  @ViewById(R.id.stamp)
  private ImageView diaryStamp;
  @ViewById(R.id.limitTxt)
  private TextView limitTxt;
  @ViewById(R.id.stampContainer)
  private FrameLayout stampContainer;
  @ViewById(R.id.pictureLoading)
  private ProgressBar loadingProgressBar;
  @ViewById(R.id.picNumTxt)
  private TextView picNumTxt;
  @ViewById(R.id.picture)
  private ImageView diaryPicture;
  @ViewById(R.id.pictureShadow)
  private ImageView pictureShadow;
  @ViewById(R.id.picture_layout)
  private LinearLayout pictureContainer;
  @ViewById(R.id.photoContainer)
  private RelativeLayout photoContainer;
  @ViewById(R.id.map_miniBtn)
  private Button buttonLocation;
  @ViewById(R.id.button_edit_date)
  private Button buttonEditDate;
  @ViewById(R.id.button_edit_time)
  private Button buttonEditTime;
  @Inject
  protected InternalStorageManager internalStorageManager;
  @Inject
  protected ExternalStorageManager externalStorageManager;
  @Inject
  private AlertDialogManager alertDialogManager;
  @Inject
  private Preferences pref;
  @Inject
  private AutoCloudBackupManager autoCloudBackupManager;

  /**
   * Restored into the editor by updateDiaryEditorText, updated by setDiaryEdittorCursorPosition
   * and kept across recreation in instance state.
   */
  private int mTitleSelection = 0; // save cursor position in the title
  private DateFormat dateFormatForDisplay = DateUtils.getDateForDisplay();

  /**
   * Filled in onBaseEditDiarySaveInstanceState only while a capture is pending, and restored from
   * state; the captured image itself is found through imageUri.
   */
  private File cameraFile;
  private String cameraFilePath = null;

  /**
   * Guards the click handlers; handlers that open a dialog or picker clear it, and it comes back
   * on through setEnableViewClick or the next onResume.
   */
  private boolean enableViewClick = true;

  /**
   * Kind of the last photo edit, passed on to updatePhotosOnEditingDialog so the pager dialog is
   * refreshed for an add or a rotation.
   */
  private boolean isRotate = false;
  private boolean isAdded = false;
  /**
   * True while a camera capture started here is outstanding; it decides whether the camera path
   * and imageUri are written to instance state.
   */
  private boolean isCameraStart = false;
  /**
   * Photo previews are requested from the presenter only while this is true; it changes through
   * setIsLoadingFinish.
   */
  private boolean isLoadingPhotoFinish = true;

  /**
   * Together these two flags decide in updatePhotoContainer which parts of the picture section are
   * visible.
   */
  private boolean isHaveSticker = false;
  private boolean isHavePhoto = false;
  /**
   * MediaStore entry created before launching the camera; the camera writes into it and
   * onCaptureImageActivityResult looks up its file path. It is kept in instance state so it
   * survives recreation while the camera is open.
   */
  @Nullable
  private Uri imageUri;
  private StickerTabHostUtils tabHostUtils;

  /**
   * Not set in this class; onPause saves the diary only after a subclass has set it to true.
   */
  protected boolean isStoragePermissionGranted = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fills the @ViewById and @Inject fields; every view and manager used below is null until this
    // runs.
    Injection.injectActivity(this, BaseEditDiaryActivity.class);
    // The presenter is attached before anything else here so its callbacks into this view work
    // from the first call.
    baseEditDiaryPresenter = new BaseEditDiaryPresenter();
    baseEditDiaryPresenter.attachView(BaseEditDiaryActivity.this);
    tabHostUtils = new StickerTabHostUtils(this, this);
    StyleManager.applyAll(this);
    // When ProductManager.isSTB() is true the location button is hidden, and onEditPictBtnClick
    // goes straight to the file picker.
    if (ProductManager.isSTB()) {
      buttonLocation.setVisibility(View.GONE);
    }
    // getInputExtras(true) creates the editor's input extras bundle if needed; allowEmoji is put
    // there for the input method to read.
    Bundle diarybodyBundle = diaryBody.getInputExtras(true);
    if (diarybodyBundle != null) {
      diarybodyBundle.putBoolean("allowEmoji", true);
    }
    setColor();
    initDiaryEditor();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Order matters: the subclass must fill listTargetDiary before the camera check and initViews,
    // which read index 0.
    makeTargetDiary();
    moveToCameraIfNeeded();
    // Re-enables clicks that a dialog or picker may have left disabled before the activity was
    // paused.
    setEnableViewClick(true);
    initViews();
    showStickerTableIfNeeded();
  }

  @Override
  protected void onPause() {
    // The save also gets getChangingConfigurations(), which is non-zero when this pause is part of
    // a configuration change such as rotation.
    if (isStoragePermissionGranted) {
      baseEditDiaryPresenter
          .saveDiary(listTargetDiary, diaryBody.getText().toString(), getChangingConfigurations());
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Dismisses dialogs registered with alertDialogManager, such as the tag dialog, so none stay
    // attached to a destroyed activity.
    alertDialogManager.dismissAll();
    tracker.stop();
  }

  /**
   * handle the result of an activity started for a result by calling a corresponding method.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    isPassedOnActivityResult = true;
    // Location results are dropped when data is null; the picker and camera handlers check
    // resultCode themselves.
    switch (requestCode) {
      case REQUEST_PICK_PICTURES:
        onBaseEditActivityResultPickPictures(resultCode, data);
        break;
      case REQUEST_GET_LOCATION:
        if (data != null) {
          onBaseEditActivityResultGetLocation(resultCode, data);
        }
        break;
      case REQUEST_CODE_CAPTURE_IMAGE:
        onCaptureImageActivityResult(resultCode, data);
        break;
      default:
        break;
    }
  }

  private void onCaptureImageActivityResult(int resultCode, @Nullable Intent resultIntent) {
    // On cancel only isCameraStart is cleared. On success the file path of imageUri is read from
    // the MediaStore DATA column and that file is handed to the presenter; the asserts throw if
    // imageUri or the cursor is null.
    if (resultCode != RESULT_OK) {
      isCameraStart = false;
      return;
    }
    Assert.assertNotNull(imageUri);
    String[] projection = {MediaStore.Images.Media.DATA};
    Cursor cursor = getContentResolver()
        .query(imageUri, projection, null, null, null);
    Assert.assertNotNull(cursor);
    // Only the first row is read, since the query targets the single image URI inserted by
    // addPictureFromCamera.
    cursor.moveToFirst();
    File imageFile = new File(cursor.getString(0));
    cursor.close();
    baseEditDiaryPresenter.saveDiaryAfterCapturedImage(listTargetDiary, imageFile);
    isCameraStart = false;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    // Only the location request is handled: a single granted result continues straight into
    // editLocation, otherwise PermissionUtil shows the explanation with a callback that does
    // nothing.
    switch (requestCode) {
      case REQUEST_CODE_ACCESS_LOCATION_PERMISSION:
        if (grantResults.length == 1 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
          editLocation();
        } else {
          PermissionUtil.onPermissionNotGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION,
              getString(R.string.activities_toast_msg_grant_location_permission),
              getString(R.string.activities_alert_msg_never_show_location_permission_dialog_message),
              obj -> {
              });
        }
        break;
      default:
        break;
    }
  }

  /**
   * Subclasses fill listTargetDiary here; it runs at the start of each onResume, after any state
   * restore.
   */
  protected abstract void makeTargetDiary();

  /**
   * save the editing state of the diary, including the camera file path, before the activity is
   * destroyed.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    onBaseEditDiarySaveInstanceState(outState);
  }

  /**
   * restore the editing state of the diary saved by onSaveInstanceState.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    onBaseEditDiaryRestoreInstanceState(savedInstanceState);
  }

  /**
   * set the latitude and longitude to every target diary.
   */
  private void onBaseEditActivityResultGetLocation(int resultCode, Intent data) {
    // resultCode is not checked; Bundle.getDouble returns 0.0 for a missing key, and 0 is what the
    // other location checks treat as no location.
    for (Diary d : listTargetDiary) {
      d.setLatitude(data.getExtras().getDouble("latitude"));
      d.setLongitude(data.getExtras().getDouble("longitude"));
    }
  }

  /**
   * if additional pictures have been successfully picked up by the user, it will call back this
   * method and pass the picked picture URIs to the presenter to save them into the diary.
   */
  private void onBaseEditActivityResultPickPictures(int resultCode, @Nullable Intent resultIntent) {
    // A cancelled pick only clears isSelectingPics; on success the chosen URIs arrive as a string
    // list under multi_pic_select.
    if (resultCode != RESULT_OK) {
      isSelectingPics = false;
      return;
    }
    Assert.assertNotNull(resultIntent);
    Bundle resultIntentExtras = resultIntent.getExtras();
    Assert.assertNotNull(resultIntentExtras);
    ArrayList<String> uriList = resultIntentExtras.getStringArrayList("multi_pic_select");
    baseEditDiaryPresenter.saveDiaryAfterSelectedFromGallery(listTargetDiary, uriList);
    isSelectingPics = false;
  }

  /**
   * prepare a list of IDs and a list of category in order right before an activity is terminated
   * and it will save a list of IDs and categories along with the date, longitude, latitude,
   * and title into outState. Lastly, the file path of a camera image is also saved.
   */
  private void onBaseEditDiarySaveInstanceState(Bundle outState) {
    // With no diary yet, a placeholder is built so the arrays below are never empty: its backup ID
    // doubles as its group ID, order 0, date and UTC from cal, category NO_FILE.
    if (listTargetDiary == null || listTargetDiary.isEmpty()) {
      // if target diary has not been initialized yet
      listTargetDiary = new ArrayList<>();
      Diary newDiary = new Diary();
      newDiary.setBackupId(MomentDiaryUtility.generateBackupID());
      newDiary.setGroupId(newDiary.getBackupId());
      newDiary.setGroupOrder(0);
      newDiary.setDate(DateUtils.getDateStringForSave(cal));
      newDiary.setUtc(cal.getTime());
      newDiary.setCategory(Diary.Category.NO_FILE);
      listTargetDiary.add(newDiary);
    }
    // The two arrays are parallel, so index i holds diary i's backup ID and category id; restore
    // reads them back in pairs.
    String[] backupIdArray = new String[listTargetDiary.size()];
    int[] categoryArray = new int[listTargetDiary.size()];
    for (int i = 0; i < listTargetDiary.size(); i++) {
      backupIdArray[i] = listTargetDiary.get(i).getBackupId();
      categoryArray[i] = listTargetDiary.get(i).getCategory().getId();
    }
    outState.putStringArray("backup_id", backupIdArray);
    outState.putIntArray("category", categoryArray);
    outState.putString("title", diaryBody.getText().toString());
    outState.putInt("title_selection", mTitleSelection);
    // Only the first diary's date and location are stored; restore gives these to every rebuilt
    // diary.
    outState.putString("date", listTargetDiary.get(0).getDate());
    outState.putDouble("longitude", listTargetDiary.get(0).getLongitude());
    outState.putDouble("latitude", listTargetDiary.get(0).getLatitude());
    outState.putBoolean("isPassedOnActivityResult", isPassedOnActivityResult);

    // isCameraStart is written only when true; restore reads it with getBoolean, which defaults to
    // false, so both cases come back right. A temp file path is made first if none exists.
    if (isCameraStart) {
      outState.putBoolean("isCameraStart", isCameraStart);
      if (cameraFile == null) {
        cameraFile = externalStorageManager.getTempFile();
        cameraFilePath = cameraFile.getAbsolutePath();
      }
      outState.putString("cameraFilePath", cameraFilePath);
      outState.putParcelable("image_uri", imageUri);
    }
  }

  /**
   * regenerate the target diaries from the backup IDs and categories in savedInstanceState, with the
   * saved title, date, longitude and latitude, and restore the title selection and camera state.
   */
  protected void onBaseEditDiaryRestoreInstanceState(Bundle savedInstanceState) {
    // An existing list is kept as is; only a null list is rebuilt from the bundle.
    if (listTargetDiary == null) {
      listTargetDiary = new ArrayList<>();
      String[] backupIdArray = savedInstanceState.getStringArray("backup_id");
      int[] categoryArray = savedInstanceState.getIntArray("category");
      String title = savedInstanceState.getString("title");
      String date = savedInstanceState.getString("date");
      // The saved date is parsed into cal and then reformatted for saving, so every rebuilt diary
      // gets the same date string and UTC; a null or unparsable date is logged and cal keeps its
      // value.
      updateCalendar(date);
      String calendarDate = DateUtils.getDateStringForSave(cal);
      double longitude = savedInstanceState.getDouble("longitude", 0.0);
      double latitude = savedInstanceState.getDouble("latitude", 0.0);
      if (backupIdArray != null && backupIdArray.length > 0) {
        // Each backup ID becomes one Diary, and all share the first ID as group ID. For example
        // IDs {a, b} with categories {c0, c1} give two diaries in group a, categories c0 and c1,
        // all with the saved title and location.
        for (int i = 0; i < backupIdArray.length; i++) {
          Diary diary = new Diary();
          diary.setBackupId(backupIdArray[i]);
          diary.setGroupId(backupIdArray[0]);
          diary.setCategory(categoryArray[i]);
          diary.setTitle(title);
          diary.setDate(calendarDate);
          diary.setUtc(cal.getTime());
          diary.setLongitude(longitude);
          diary.setLatitude(latitude);
          listTargetDiary.add(diary);
        }
      }
    }
    // These fields are restored whether or not the list was rebuilt above.
    mTitleSelection = savedInstanceState.getInt("title_selection");
    isPassedOnActivityResult = savedInstanceState.getBoolean("isPassedOnActivityResult");

    isCameraStart = savedInstanceState.getBoolean("isCameraStart");
    if (isCameraStart) {
      cameraFilePath = savedInstanceState.getString("cameraFilePath");
      imageUri = savedInstanceState.getParcelable("image_uri");
    }
  }

  @OnClick(R.id.button_edit_date)
  public void onEditDateClick(View view) {
    // Clicks stay disabled after the picker opens until setEnableViewClick(true) or the next
    // onResume.
    if (enableViewClick) {
      enableViewClick = false;
      DatePickerDialog dialogDate = BaseEditDiaryHelper.getDatePickerDialog(getContext(), this, cal);
      dialogDate.show();
    }
  }

  @OnClick(R.id.button_edit_time)
  public void onEditTime(View view) {
    // Same pattern as the date button: clicks are blocked while the time picker is up.
    if (enableViewClick) {
      enableViewClick = false;
      TimePickerDialog dialogTime = BaseEditDiaryHelper.getTimePickerDialog(getContext(), this, cal);
      dialogTime.show();
    }
  }

  @OnClick(R.id.map_miniBtn)
  private void onEditLocationClick(View view) {
    // Clicks are not disabled here; without coarse location permission it is requested, and
    // editLocation then runs from onRequestPermissionsResult once granted.
    if (enableViewClick) {
      String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
      if (!PermissionUtil.checkPermission(this, permission)) {
        PermissionUtil.askForPermission(this, permission, REQUEST_CODE_ACCESS_LOCATION_PERMISSION, false);
      } else {
        editLocation();
      }
    }
  }

  /**
   * Called only after coarse location permission is held.
   */
  protected abstract void editLocation();

  @OnClick(R.id.picture)
  private void onPictureClick(View view) {
    // Opens the pager dialog over the picture URIs of all target diaries, with its control panel
    // shown and this activity as option listener; without pictures nothing happens.
    if (enableViewClick) {
      List<String> urls = internalStorageManager.getListPicUri(listTargetDiary);
      if (urls != null && !urls.isEmpty()) {
        boolean isShowControlPanelOnDialog = true;
        MultiPictureDialogManager.setupMultiPicPagerDialog(this, urls, isShowControlPanelOnDialog,
                this);
        MultiPictureDialogManager.showDialog();
      }
    }
  }

  /**
   * finish the activity when Done button is clicked, unless the diary has only location content.
   */
  public void onDoneBtnClick(View view) {
    if (enableViewClick) {
      if (hasOnlyLocationContent()) {
        Toast.makeText(this, R.string.activities_toast_msg_cannot_save_only_location,
            Toast.LENGTH_SHORT).show();
      } else {
        // The notification check runs before finish; finish leads to onPause, where the save
        // happens once storage permission has been granted.
        baseEditDiaryPresenter.checkNotificationDialog(listTargetDiary);
        finish();
      }
    }
  }

  /**
   * call createConfirmDeleteDialog in order to obtain an instance of delete dialog when
   * such button is clicked.
   */
  public void onDeleteBtnClick(View view) {
    if (enableViewClick) {
      // Clicks stay blocked while the confirmation dialog is up.
      enableViewClick = false;
      AlertDialog confirmDeleteDialog = BaseEditDiaryHelper.createConfirmDeleteDialog(getContext(), this);
      confirmDeleteDialog.show();
    }
  }

  /**
   * call createChoosePictureSourceDialog method to give users an option as to how to add a picture
   * when user clicks add photo button.
   */
  public void onEditPictBtnClick(View view) {
    if (enableViewClick) {
      // Storage must be writable first; on ProductManager.isSTB() devices the source dialog is
      // skipped and the file picker opens directly.
      if (externalStorageManager.canWriteStorage()) {
        if (ProductManager.isSTB()) {
          addPictFromFile();
        } else {
          enableViewClick = false;
          AlertDialog dialog = BaseEditDiaryHelper.createChoosePictureSourceDialog(getContext(), this);
          dialog.show();
        }
      } else {
        Toast.makeText(this, R.string.common_toast_msg_cannot_write_storage, Toast.LENGTH_SHORT)
            .show();
      }
    }
  }

  /**
   * show the tag dialog when tag button is clicked.
   */
  public void onEditTagBtnClick(View view) {
    if (enableViewClick) {
      AlertDialog dialog = BaseEditDiaryHelper.createTagDialog(getContext(), this);
      // Registered with alertDialogManager so onDestroy dismisses it.
      alertDialogManager.add(dialog);
      dialog.show();
    }
  }

  /**
   * show sticker frame
   */
  public void onTagStampBtnClick(View view) {
    showStickerFrame();
  }

  /**
   * return true if the diary to be saved contains just the location info (= doesn't have any other
   * diary file)
   */
  private boolean hasOnlyLocationContent() {
    // False for a null or empty list. Otherwise true only when the text is empty, no diary file
    // exists for the first backup ID and latitude is non-zero; longitude is not looked at here.
    return (listTargetDiary != null && !listTargetDiary.isEmpty())
            && (listTargetDiary.size() != 0)
            && diaryBody.getText().toString().length() == 0
            && !internalStorageManager.isDiaryFileExists(listTargetDiary.get(0).getBackupId())
            && listTargetDiary.get(0).getLatitude() != 0;
  }

  /**
   * set the button image of "location" activation depending on whether or not the location is set
   */
  private void updateButtonLocationActive() {
    // Needs at least one target diary; the pin icon is used only when both latitude and longitude
    // of the first diary are non-zero.
    boolean hasLocation = listTargetDiary.get(0) != null && listTargetDiary.get(0).getLatitude() != 0
            && listTargetDiary.get(0).getLongitude() != 0;
    StyleManager.apply(buttonLocation, hasLocation ? "map_mini_pin" : "md_map_mini");
  }

  /**
   * apply the background color and change the color of "date", "time" and "title" fields depending
   * on brightness of the background.
   */
  private void setColor() {
    HeaderAndFooterUI.drawBackground(findViewById(R.id.header_edit));
    int backColor = pref.getBackgroundColor();
    float[] hsv = new float[3];
    Color.colorToHSV(backColor, hsv);
    findViewById(R.id.main_edit_parent).setBackgroundColor(backColor);
    findViewById(R.id.date).setBackgroundColor(backColor);
    pictureContainer.setBackgroundColor(backColor);

    // hsv[2] is the HSV brightness in 0 to 1. Below 0.6 the editor and date/time buttons turn
    // white with light grey hints; for example brightness 0.4 gets white text and 0.8 keeps the
    // layout colours.
    if (hsv[2] < 0.6) {
      diaryBody.setTextColor(Color.WHITE);
      diaryBody.setHintTextColor(Color.parseColor("#d3d3d3"));
      buttonEditDate.setTextColor(Color.WHITE);
      buttonEditTime.setTextColor(Color.WHITE);
    }
  }

  /*
   * initializing main views when the activity is called
   */
  private void initViews() {
    // edit date and time when the activity loading
    updateDateButton();
    // Order matters: the text is set before updateStickerView, which finds the sticker tag in the
    // editor text, and photo previews are requested before the container visibility is set.
    updateTimeButton();

    updateDiaryEditorText();
    updateStickerView();
    updateButtonLocationActive();
    updatePhotosView();
    updatePhotoContainer();
    // picture file count view
    updatePhotosCount();
  }

  /**
   * set visibility for across section(picture & sticker)
   */
  @Override
  public void updatePhotoContainer() {
    // Posted with runOnUiThread so it can be called from any thread. No photo and no sticker hides
    // the whole section; a sticker without photos shows the section with only the photo area
    // hidden.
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
    // Text comes from the first diary; the restored cursor position must not exceed the text
    // length, since setSelection throws when it is out of range.
    diaryBody.setText(listTargetDiary.get(0).getDiaryTxt());
    diaryBody.setSelection(mTitleSelection);
    diaryBody.setOnTouchListener(onEditDiaryTouchListener);
  }

  private void updateStickerView() {
    // update Sticker ImageView
    final String tagStickerName = baseEditDiaryPresenter.findStickerTag(diaryBody.getText().toString());
    // If a sticker tag is found but no drawable exists for it, nothing changes and the previous
    // sticker state stays.
    if (tagStickerName != null) {
      Drawable d = baseEditDiaryPresenter.getStickerDrawable(tagStickerName);
      if (d != null) {
        setIsHaveSticker(true);
        diaryStamp.setImageDrawable(d);
        stampContainer.setVisibility(View.VISIBLE);
      }
    } else {
      setIsHaveSticker(false);
      diaryStamp.setImageDrawable(null);
      stampContainer.setVisibility(View.GONE);
    }
  }

  /**
   * hide the soft keyboard
   */
  private void hideKeyboard(View view) {
    // Setting the window mode keeps the keyboard hidden on later focus changes, and
    // hideSoftInputFromWindow closes it now using the view's window token.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * initialize a character counter
   */
  private void initTextCounter(EditText body, TextView limit) {
    // With the limit preference on, the label shows characters left out of 140, so 25 characters
    // show "115 "; otherwise it shows the count, "25 ". A watcher from BaseEditDiaryHelper is
    // attached for later edits.
    if (pref.isSetTextLimitation()) {
      body.addTextChangedListener(new BaseEditDiaryHelper.UITextWatcher(body, limit));
      limit.setText(140 - body.getText().length() + " ");
    } else {
      body.addTextChangedListener(new BaseEditDiaryHelper.UITextCounter(body, limit));
      limit.setText(body.getText().length() + " ");
    }
  }

  /**
   * called when the activity is called from Camera
   */
  private void moveToCameraIfNeeded() {
    // Opens the camera only when the intent has CAMERA and no activity result has arrived yet;
    // without the second check each resume after the camera returns would launch it again.
    if (startsFromCamera() && !isPassedOnActivityResult) {
      hideKeyboard(diaryBody);
      tabHostUtils.hideTagStickerTabs(R.id.tag_stamp_selection_frame);
      addPictureFromCamera();
    }
  }

  /**
   * show the sticker frame when the activity is called from Sticker, otherwise focus the editor
   */
  private void showStickerTableIfNeeded() {
    // A STAMP extra opens the sticker frame; otherwise the editor gets focus with the keyboard
    // shown and the tag/sticker tabs closed.
    if (getIntent().getBooleanExtra("STAMP", false)) {
      showStickerFrame();
    } else {
      diaryBody.requestFocus();
      tabHostUtils.hideTagStickerTabs(R.id.tag_stamp_selection_frame);
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
  }

  @Override
  public void destroyTargetDiary() {
    // Used before finishing on delete and BACK, so the following onPause passes a null list to the
    // presenter.
    listTargetDiary = null;
  }

  @Override
  public void doAutoCloudBackup() {
    // Backup runs only when the ON_SAVE timing is enabled.
    if (autoCloudBackupManager.getTiming(AutoCloudBackupManager.Timing.ON_SAVE)) {
      autoCloudBackupManager.startAutoCloudbackup(this, true);
    }
  }

  @Override
  public void addPictFromFile() {
    isSelectingPics = true;
    // An entry holds at most 24 pictures: when the first diary is a picture each existing diary
    // counts against the limit, so three picture diaries leave 21 selectable; otherwise all 24 may
    // be chosen.
    int numDiariesWithPic = 24;
    if (listTargetDiary != null && !listTargetDiary.isEmpty() && listTargetDiary.size() > 0) {
      if (listTargetDiary.get(0).getCategory().isPicture()) {
        numDiariesWithPic -= listTargetDiary.size();
      }
    }

    Intent selectPicIntent = new Intent(BaseEditDiaryActivity.this,
            MultiPicturesSelectActivity.class);
    Bundle bundle = new Bundle();
    bundle.putInt("max_pic_can_select", numDiariesWithPic);
    selectPicIntent.putExtras(bundle);
    startActivityForResult(selectPicIntent, REQUEST_PICK_PICTURES);
  }

  @Override
  public void addPictureFromCamera() {
    // At 24 diaries a warning replaces the camera launch.
    if (listTargetDiary.size() == 24) {
      Alert.show(this, R.string.activities_and_multi_picture_msg_max_photo_warning, R.string.activities_and_multi_picture_title_max_photo_warning,
              4, null);
    } else {

      // An empty JPEG entry is inserted into external MediaStore and its URI passed as
      // EXTRA_OUTPUT, so the camera writes the full image there; a null insert throws.
      ContentValues contentValues = new ContentValues();
      contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
      imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

      if (imageUri == null) {
        throw new RuntimeException();
      }

      //call camera
      Intent toCameraIntent = new Intent();
      toCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

      toCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
      startActivityForResult(toCameraIntent, REQUEST_CODE_CAPTURE_IMAGE);
      // Set after launch so onSaveInstanceState stores imageUri if the activity is destroyed while
      // the camera is open.
      isCameraStart = true;
    }
  }

  /**
   * share a picture file through a chooser
   */
  private void sharePicture(File filePath) {
    // The URI comes from internalStorageManager and gets a read grant so the receiving app can
    // open it; if no activity can handle the chooser, the exception is only logged.
    Uri uri = internalStorageManager.getUriForFile(filePath);
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("image/jpeg");
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.putExtra(Intent.EXTRA_STREAM, uri);
    try {
      startActivity(Intent.createChooser(intent, null));
    } catch (ActivityNotFoundException e) {
      Log.e(e);
    }
  }

  /**
   * add an image asset of a particular sticker type initialized in a selected sticker category to
   * stampSelectionFrame
   */
  @Override
  public View createTabContent(String groupName) {
    // Called by the tab host for each sticker group name; the current text is passed along so the
    // presenter builds that group's view with it.
    View stickerView = baseEditDiaryPresenter.getStickerMainView(this, groupName, diaryBody.getText().toString());
    return stickerView;
  }

  @Override
  public void updateTags(AutoCompleteTextView tv) {
    // Autocomplete over the cached tag names; touching the field opens the dropdown, and returning
    // false lets normal touch handling go on.
    List<String> rowList = baseEditDiaryPresenter.getAllCachedTagNames();
    String[] tags = rowList.toArray(new String[rowList.size()]);
    TagCompAdapter adapter = new TagCompAdapter(this, android.R.layout.simple_list_item_1, tags);
    tv.setAdapter(adapter);
    tv.setOnTouchListener((v, event) -> {
      tv.showDropDown();
      return false;
    });
  }

  @Override
  public void onBaseEditDiaryConfirmDelete() {
    // Deletes every target diary, then nulls the list before finish so onPause gets a null list
    // rather than the deleted diaries.
    baseEditDiaryPresenter.deleteListDiaries(listTargetDiary);
    destroyTargetDiary();
    finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // Back first closes an open tag/sticker frame and consumes the key; if nothing was hidden
        // it falls through to the default handling.
        Boolean changed = tabHostUtils.hideTagStickerTabs(R.id.tag_stamp_selection_frame);
        if (changed) {
          return true;
        }
      default:
        return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    menu.add(0, MENU_ITEM_ID_SAVE, 0, R.string.activities_op_menu_save)
        .setIcon(android.R.drawable.ic_menu_save);
    SubMenu subMenu = menu.addSubMenu(0, MENU_ITEM_ID_EDIT, 0, R.string.activities_op_menu_edit).setIcon(
        android.R.drawable.ic_menu_edit);
    subMenu.add(0, MENU_ITEM_ID_EDIT_COPY_ALL, 0, R.string.activities_and_core_dia_edit_2);
    subMenu.add(0, MENU_ITEM_ID_EDIT_CUT_ALL, 0, R.string.activities_dia_edit_3);
    subMenu.add(0, MENU_ITEM_ID_EDIT_PASTE, 0, R.string.activities_dia_edit_4);
    menu.add(0, MENU_ITEM_ID_ADD_PIC, 0, R.string.activities_op_menu_addpic).setIcon(
        android.R.drawable.ic_menu_gallery);
    menu.add(0, MENU_ITEM_ID_DELETE, 0, R.string.activities_op_menu_disc).setIcon(
        android.R.drawable.ic_menu_delete);
    return true;
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    super.onMenuItemSelected(featureId, item);

    switch (item.getItemId()) {
      case MENU_ITEM_ID_SAVE:
        // Save counts the diary in the preferences and finishes; the data itself is saved in
        // onPause.
        pref.addDiaryCount();
        finish();
        break;
      case MENU_ITEM_ID_BACK:
        destroyTargetDiary();
        finish();
        break;
      case MENU_ITEM_ID_DELETE:
        BaseEditDiaryHelper.createConfirmDeleteDialog(getContext(), this).show();
        break;
      case MENU_ITEM_ID_ADD_PIC:
        if (externalStorageManager.canWriteStorage()) {
          BaseEditDiaryHelper.createChoosePictureSourceDialog(getContext(), this).show();
        } else {
          Toast.makeText(this, R.string.common_toast_msg_cannot_write_storage, Toast.LENGTH_SHORT)
              .show();
        }
        break;
      // Copy and cut work on the whole text, not the selection.
      case MENU_ITEM_ID_EDIT_COPY_ALL:
        ClipboardManager.setText(diaryBody.getText().toString());
        break;
      case MENU_ITEM_ID_EDIT_CUT_ALL:
        ClipboardManager.setText(diaryBody.getText().toString());
        diaryBody.setText("");
        break;
      case MENU_ITEM_ID_EDIT_PASTE:
        CharSequence textFromClipboard = ClipboardManager.getText();
        // An empty clipboard returns false and leaves the text as is.
        if (TextUtils.isEmpty(textFromClipboard)) {
          return false;
        }
        int start = diaryBody.getSelectionStart();
        int end = diaryBody.getSelectionEnd();
        // The selection can run backwards, so start and end are ordered first; a selection with
        // start 5 and end 2 replaces characters 2 to 5, and equal values insert at the cursor.
        diaryBody.getText().replace(Math.min(start, end), Math.max(start, end), textFromClipboard,
            0, textFromClipboard.length());
        break;
      default:
        break;
    }
    return true;
  }

  /**
   * set a text color for the photo count view and obtain a URI array list of those photos from a
   * diary object. If there isn't any photos, hide the view. Otherwise, just display
   * the number of the photos
   */
  @Override
  public void updatePhotosCount() {
    // The label shows "photos : N" for N picture URIs and is hidden for a null or empty list or
    // when there are no pictures.
    picNumTxt.setTextColor(getResources().getColor(R.color.color_black));
    if(listTargetDiary != null && !listTargetDiary.isEmpty()) {
      List<String> picList = baseEditDiaryPresenter.getListPicUri(listTargetDiary);
      if (picList != null && !picList.isEmpty()) {
        picNumTxt.setVisibility(View.VISIBLE);
        picNumTxt.setText("photos : " + picList.size());
      } else {
        picNumTxt.setVisibility(View.GONE);
      }
    } else {
      picNumTxt.setVisibility(View.GONE);
    }

  }

  /**
   * obtain the current URI location of the file corresponding to the picture in order to update the
   * photo while it is being edited
   */
  protected void updatePhotosOnEditingDialog(boolean isAdd, boolean isRotate, int position) {
    // Acts only while the pager dialog is open: it reloads the dialog with the current URIs, or
    // dismisses it once no pictures remain.
    if (MultiPictureDialogManager.isDialogShowing()) {
      List<String> urls = internalStorageManager.getListPicUri(listTargetDiary);
      if (urls != null && !urls.isEmpty()) {
        MultiPictureDialogManager.updateDialogResource(urls);
        MultiPictureDialogManager.refreshDialog(isAdd, isRotate, position);
      } else {
        MultiPictureDialogManager.dismissDialog();
      }
    }
  }

  protected void removeDiary(int position) {
    // Removal goes through the presenter, then container visibility is recomputed from the photo
    // and sticker flags.
    baseEditDiaryPresenter.removeDiary(listTargetDiary, position);
    updatePhotoContainer();
  }

  @Override
  public void updatePhotosView() {
    // Skipped while a previous preview load is still marked as running.
    if (isLoadingPhotoFinish) {
      baseEditDiaryPresenter.updatePhotosPreviews(getContext(), listTargetDiary);
    }
  }

  protected boolean startsFromCamera() {
    return getIntent().getBooleanExtra("CAMERA", false);
  }


  private void initDiaryEditor() {
    initTextCounter(diaryBody, limitTxt);
    diaryBody.requestFocus();
  }

  @Override
  public Context getContext() {
    return this;
  }

  /**
   * store the start of the current selection of the editor as the cursor position.
   */
  @Override
  public void setDiaryEdittorCursorPosition() {
    // The lower end of the selection is kept because the selection may run backwards;
    // updateDiaryEditorText puts the cursor back there.
    int start = diaryBody.getSelectionStart();
    int end = diaryBody.getSelectionEnd();
    mTitleSelection = Math.min(start, end);
  }

  /**
   * show the dialog for choosing the picture source if the storage is writable.
   */
  @Override
  public void onPicAdd(String groupId) {
    // Posted to the UI thread; the same storage check and picture-source dialog as the menu entry.
    runOnUiThread(() -> {
      if (externalStorageManager.canWriteStorage()) {
        BaseEditDiaryHelper.createChoosePictureSourceDialog(getContext(), this).show();
      } else {
        Toast.makeText(this, R.string.common_toast_msg_cannot_write_storage, Toast.LENGTH_SHORT)
            .show();
      }
    });
  }

  /**
   * share the picture at the given position with another app.
   */
  @Override
  public void onPicShare(String groupId, int position) {
    // position indexes listTargetDiary directly, so the pager's picture order must match the list
    // order.
    File file = internalStorageManager.getDiaryFile(listTargetDiary.get(position).getBackupId());
    sharePicture(file);
  }

  /**
   * delete a picture if delete button is clicked.
   */
  @Override
  public void onPicDel(String groupId, int position) {
    removeDiary(position);
  }

  /**
   * call rotatePicture method from BitmapUtil, a class for editing Bitmap format according to the
   * directed angle to rotate a picture 90 degree to the left
   */
  @Override
  public void onPicRotLeft(String groupId, int position) {
    // After the stored picture is rotated, its thumbnail file is invalidated and loaded again
    // through ImageHandler.
    BitmapUtil.rotatePicture(internalStorageManager, listTargetDiary.get(position).getBackupId(), false);
    ImageHandler.with(getContext()).invalidate(internalStorageManager.getDiaryThumbnailFile(listTargetDiary.get(position).getBackupId()));
    ImageHandler.with(getContext()).load(internalStorageManager.getDiaryThumbnailFile(listTargetDiary.get(position).getBackupId()));
  }

  /**
   * call rotatePicture method from BitmapUtil, a class for editing Bitmap format according to the
   * directed angle to rotate a picture 90 degree to the right
   */
  @Override
  public void onPicRotRight(String groupId, int position) {
    // Same as rotating left, with the direction flag set to true.
    BitmapUtil.rotatePicture(internalStorageManager, listTargetDiary.get(position).getBackupId(), true);
    ImageHandler.with(getContext()).invalidate(internalStorageManager.getDiaryThumbnailFile(listTargetDiary.get(position).getBackupId()));
    ImageHandler.with(getContext()).load(internalStorageManager.getDiaryThumbnailFile(listTargetDiary.get(position).getBackupId()));
  }

  /**
   * refresh photo edit options set with picture editing dialog by calling
   * updatePhotosOnEditingDialog() when any updates for the photo is required
   */
  @Override
  public void onPicEditUpdate(MultiPicPagerDialog.PHOTO_EDIT_MODE mode, String groupId, int position) {
    // DEL updates the count, then either clears the previews and closes the dialog when no diaries
    // remain, or refreshes the dialog and previews. ADD only records the flags, while rotations
    // refresh both at once.
    switch (mode) {
      case DEL:
        updatePhotosCount();
        if(listTargetDiary == null || listTargetDiary.isEmpty() || listTargetDiary.isEmpty()) {
          if(MultiPictureDialogManager.isDialogShowing()) {
            MultiPictureDialogManager.dismissDialog();
            ImageView pictureShadow = (ImageView) findViewById(R.id.pictureShadow);
            diaryPicture.setImageBitmap(null);
            pictureShadow.setImageBitmap(null);
          }
        } else {
          isRotate = false;
          isAdded = false;
          updatePhotosOnEditingDialog(isAdded, isRotate, position);
          updatePhotosView();
        }
        break;
      case ADD:
        isAdded = true;
        isRotate = false;
        break;
      case ROT_LEF:
      case ROT_RIGHT:
        isRotate = true;
        isAdded = false;
        updatePhotosOnEditingDialog(isAdded, isRotate, position);
        updatePhotosView();
        break;
      default:
        break;
    }
  }

  @Override
  public void setSticker(Drawable stickerDrawable) {
    // Shows the sticker without touching isHaveSticker; updateStickerView is what sets that flag.
    diaryStamp.setImageDrawable(stickerDrawable);
    stampContainer.setVisibility(View.VISIBLE);
  }

  @Override
  public void setEditorText(String content) {
    // Replaces the whole text, then focuses the editor and asks for the keyboard.
    diaryBody.setText(content);
    diaryBody.requestFocus();
    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    inputMethodManager.showSoftInput(diaryBody, 0);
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
    // Adds the tag with a space on each side, so "today" becomes "today #cat "; onDelStampBtnClick
    // relies on this form when it strips a sticker tag.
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
   * update date information of cal by parsing dateString with the universal date time format
   */
  @Override
  public void updateCalendar(String dateString) {
    // A parse failure is logged and cal keeps its previous value.
    DateFormat sdf = DateUtils.getDateTimeForUniversal();
    try {
      cal.setTime(sdf.parse(dateString));
    } catch (Exception e) {
      Log.e(e);
    }
  }

  /**
   * update cal object with the time of newCalendar
   */
  @Override
  public void updateCalendar(Calendar newCalendar) {
    // Copies the time into the existing cal instead of replacing it, because cal is final and used
    // across the class.
    cal.setTime(newCalendar.getTime());
  }

  /**
   * reset the date and time information of every target diary from cal.
   */
  @Override
  public void updateDiaryDateByNewCalendar() {
    // Each target diary gets the same date string and UTC from cal.
    for(Diary d: listTargetDiary) {
      d.setDate(DateUtils.getDateStringForSave(cal));
      d.setUtc(cal.getTime());
    }
  }

  /**
   * update the date view of the activity by dateFormatForDisplay class object.
   */
  @Override
  public void updateDateButton() {
    buttonEditDate.setText(dateFormatForDisplay.format(cal.getTime()));
  }

  /**
   * update the time view of the activity by obtaining hour and time using Calendar class object.
   */
  @Override
  public void updateTimeButton() {
    // Uses the 24-hour HOUR_OF_DAY field together with the minute.
    buttonEditTime.setText(DateUtils.formatToHHmm(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
  }

  /**
   * set ProgressBar while a specific page loads and disable preview photos when holding them. The
   * progress bar can be shown when there is photo waited to load.
   */
  @Override
  public void showLoadingBar() {
    loadingProgressBar.setVisibility(View.VISIBLE);
    pictureShadow.setClickable(false);
    diaryPicture.setClickable(false);
  }

  /**
   * set progress bar GONE and enable clicking preview photos when it is finished loading.
   */
  @Override
  public void hideLoadingBar() {
    loadingProgressBar.setVisibility(View.GONE);
    pictureShadow.setClickable(true);
    diaryPicture.setClickable(true);
  }

  /**
   * display preview of the main photo and its shadow in the edit screen.
   */
  @Override
  public void showPreviewPictures(Bitmap[] bitmaps) {
    // Expects at least two bitmaps: index 0 is the main picture and index 1 its shadow.
    diaryPicture.setImageBitmap(bitmaps[0]);
    pictureShadow.setImageBitmap(bitmaps[1]);
  }

  /**
   * update picture status when there is a change to photos while the picture dialog is showing by
   * calling updatePhotosOnEditingDialog
   */
  @Override
  public void updatePhotoDialog(MultiPicPagerDialog.PHOTO_EDIT_MODE mode) {
    // The refresh uses position 0; any mode other than ADD is refreshed as a plain update with
    // both flags cleared.
    if (MultiPictureDialogManager.isDialogShowing()) {
      if (mode == MultiPicPagerDialog.PHOTO_EDIT_MODE.ADD) {
        isAdded = true;
        isRotate = false;
        updatePhotosOnEditingDialog(isAdded, isRotate, 0);
      } else {
        isAdded = false;
        isRotate = false;
        updatePhotosOnEditingDialog(isAdded, isRotate, 0);
      }
    }
  }

  @Override
  public boolean isLoadingPhotoFinish() {
    return isLoadingPhotoFinish;
  }

  @Override
  public void setIsLoadingFinish(boolean isLoadingFinish) {
    this.isLoadingPhotoFinish = isLoadingFinish;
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
  public void setIsHavePhoto(boolean isHavePhoto) {
    this.isHavePhoto = isHavePhoto;
  }

  /**
   * Touching the editor closes the tag/sticker frame; returning false lets the EditText still
   * handle the touch for the cursor and keyboard.
   */
  private View.OnTouchListener onEditDiaryTouchListener = (v, event) -> {
    tabHostUtils.hideTagStickerTabs(R.id.tag_stamp_selection_frame);
    return false;
  };

  /**
   * onClick listener of delete sticker button.
   */
  public void onDelStampBtnClick(View v){
    // Removes the first "#" plus the sticker tag name from the text, then updateStickerView reads
    // the new text again.
    final String tagStickerName = baseEditDiaryPresenter.findStickerTag(diaryBody.getText().toString());
    if (tagStickerName != null) {
      // Relies on the text containing '#' plus the tag name. With limit 2, only the first
      // occurrence is cut, which gives exactly two parts. One space on each side of the tag is
      // dropped, except that one is kept between text on both sides; e.g. "today #cat" becomes
      // "today".
      String[] newDiaryText = diaryBody.getText().toString().split("#" + tagStickerName, 2);
      if (newDiaryText[0].endsWith(" ")) {
        newDiaryText[0] = newDiaryText[0].subSequence(0, newDiaryText[0].length() - 1).toString();
      }
      if (newDiaryText[1] != null) {
        if (newDiaryText[1].startsWith(" ")
            && (newDiaryText[0].isEmpty() || newDiaryText[1].trim().isEmpty())) {
          newDiaryText[1] = newDiaryText[1].subSequence(1, newDiaryText[1].length()).toString();
        }
      }
      // The parts are joined with no separator; for example "a #cat b" splits into "a " and " b",
      // trims to "a" and " b", and gives "a b".
      diaryBody.setText(newDiaryText[0] + newDiaryText[1]);
    }
    updateStickerView();
  }
}
