/*
 * Shows the diary entries as a paged list and routes toolbar buttons, the options menu, list
 * clicks and a long-press context menu to the editor, add, search, calendar, export, tag and
 * preference screens. Paging rests on the page counter: loadDiaryList asks the database for page
 * times 30 rows, and the overridden setListAdapter shows or hides a "read more" footer by
 * comparing that limit with totalCount, which onResume recounts. Cloud sync is a chain of
 * callbacks started from the cloud button's dialog. The version check, account check and sign-in
 * results either show a dialog, hide the spinner or start CloudService. A broadcast receiver hides
 * the spinner once the service's done action arrives. onPause saves the scroll position, and
 * onResume rebuilds the adapter and restores that position.
 */
package com.sydalor.momentdiary.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.DeviceVariant;
import com.sydalor.momentdiary.NetworkUtil;
import com.sydalor.momentdiary.a.ChainDialog;
import com.sydalor.momentdiary.b.CloudAccountCheckTask;
import com.sydalor.momentdiary.b.CloudCheckCallback;
import com.sydalor.momentdiary.b.CloudCheckListener;
import com.sydalor.momentdiary.b.CloudSignInCallback;
import com.sydalor.momentdiary.b.CloudSignInTask;
import com.sydalor.momentdiary.b.CloudVersionCheckTask;
import com.sydalor.momentdiary.c.DiaryDatabase;
import com.sydalor.momentdiary.c.SortOrder;
import com.sydalor.momentdiary.disney.AnalyticsHelper;
import com.sydalor.momentdiary.e.DiaryEntry;
import com.sydalor.momentdiary.g.PhotoStorage;
import com.sydalor.momentdiary.pref.AppPreferences;
import com.sydalor.momentdiary.pref.PrefActivity;
import com.sydalor.momentdiary.services.CloudService;

import sdk.session.tracking.SessionTracker;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements the click listener and the cloud callback interfaces, so each cloud task built below
 * receives this activity both as its context and as the object it reports back to.
 */
public class DiaryListActivity extends ListActivity implements
		View.OnClickListener, CloudCheckListener, CloudSignInCallback,
		CloudCheckCallback {
	/**
	 * Item ids for the long-press menu on a list row, handled by onContextItemSelected. They sit
	 * well above the options menu ids.
	 */
	private static final int CONTEXT_MENU_EDIT = 1000;
	private static final int CONTEXT_MENU_DELETE = 1001;
	private static final int CONTEXT_MENU_INTENT = 1002;

	/**
	 * Options menu ids used on the licensed edition. MENU_BASIC_PREF below shares the value 1 with
	 * MENU_CAMERA. This does not clash, because onCreateOptionsMenu and onMenuItemSelected branch
	 * on the same edition check, so each menu only ever holds one of the two.
	 */
	private static final int MENU_NEW = 0;
	private static final int MENU_CAMERA = 1;
	private static final int MENU_CAL = 2;
	private static final int MENU_LIST = 3;
	private static final int MENU_EXPORT = 4;
	private static final int MENU_PREF = 5;
	// preferences item id in the short menu
	private static final int MENU_BASIC_PREF = 1;

	/**
	 * Row last reported by the list's item-selected listener; dispatchKeyEvent opens this row when
	 * Enter is pressed.
	 */
	int selectedPosition;
	/**
	 * Saved by saveScrollPosition and handed to setSelectionFromTop in onResume. The offset is the
	 * pixel top of the first visible child, so it can be negative when that row is partly scrolled
	 * off.
	 */
	private int scrollPosition = 0;
	private int scrollOffset = 0;
	/**
	 * Number of diaries counted in onResume; setListAdapter compares it with limit to decide
	 * whether the footer is shown.
	 */
	private int totalCount = 0;

	/**
	 * Count of 30-row pages to load. The footer click raises it, and a failed reload resets it to
	 * 1. limit is set to page * 30 inside loadDiaryList and stays 0 until the first load.
	 */
	int page = 1;
	private int limit = 0;

	/**
	 * Tracks whether footerView is attached, so setListAdapter never adds it to the ListView
	 * twice.
	 */
	private boolean footerAdded = false;

	/**
	 * "Read more" row built in onCreate; its "load" tagged TextView is reset to the more-diaries
	 * label after each reload.
	 */
	View footerView = null;

	/**
	 * Stops a second tap from starting another screen or dialog. onClick clears it, and onResume,
	 * dismissListener or the cases that stay on this screen set it back.
	 */
	boolean clickEnabled = true;

	/**
	 * One-shot flag set when a new diary is opened. The next saveScrollPosition (from onPause)
	 * stores position zero instead of the current one, so the list comes back at its top.
	 */
	private boolean resetScroll = false;

	// GoogleAnalytics
	private GoogleAnalyticsTracker analyticsTracker;
	private SessionTracker feedbackClient;

	private boolean searchPending = false;
	/**
	 * Static, so every instance of this activity shares one filter; onCreate adds the done action
	 * for the current edition before registering cloudReceiver with it.
	 */
	private static final IntentFilter cloudDoneFilter = new IntentFilter();

	/**
	 * Built in onCreate and attached to the cloud dialog, so closing that dialog by any button
	 * re-enables clicks.
	 */
	private DialogInterface.OnDismissListener dismissListener;

	/**
	 * The editor receives the diary id under the "id" extra.
	 */
	private void openEditor(String id) {
		Intent intent = new Intent(DiaryListActivity.this, EditActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	/**
	 * Swaps the spinner and the cloud button. While progress shows, the button is hidden and not
	 * clickable, so the sync chain cannot be started again until a result or the done broadcast
	 * calls this with false.
	 */
	private void setCloudProgress(boolean isProgress) {
		ProgressBar progressBar = (ProgressBar) this
				.findViewById(R.id.progressbar_cloud);
		Button button = (Button) this.findViewById(R.id.button_cloud);
		if (isProgress) {
			progressBar.setVisibility(View.VISIBLE);
			button.setVisibility(View.INVISIBLE);
			button.setClickable(false);
		} else {
			progressBar.setVisibility(View.INVISIBLE);
			button.setVisibility(View.VISIBLE);
			button.setClickable(true);
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy. Any intent matching cloudDoneFilter
	 * ends the progress state, whatever its extras say.
	 */
	private BroadcastReceiver cloudReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setCloudProgress(false);
		}
	};

	/**
	 * Marks the scroll for reset before leaving, then opens AddActivity in text mode (CAMERA
	 * false) with empty starting text.
	 */
	private void openNewDiary() {
		resetScroll = true;
		Intent intent = new Intent(DiaryListActivity.this, AddActivity.class);
		intent.putExtra("CAMERA", false);
		intent.putExtra(Intent.EXTRA_TEXT, "");

		startActivity(intent);
	}

	/**
	 * Same screen as openNewDiary but with CAMERA true. The scroll position is not reset here.
	 */
	private void openCamera() {
		Intent intent = new Intent(DiaryListActivity.this, AddActivity.class);
		intent.putExtra("CAMERA", true);
		intent.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(intent);
	}

	private void openPreferences() {
		Intent intent = new Intent(DiaryListActivity.this, PrefActivity.class);
		startActivity(intent);
	}

	private void openExport() {
		Intent intent = new Intent(DiaryListActivity.this, ExportActivity.class);
		startActivity(intent);
	}

	/**
	 * Stores today's date in the "MomentDiaryPreferences" file for CalendarActivity.
	 * Calendar.MONTH counts from zero, so the increment turns, for example, March's value 2 into
	 * 3. commit() writes synchronously, so the values are saved before the calendar starts.
	 */
	private void openCalendar() {
		Calendar calendar = Calendar.getInstance();

		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		currentMonth++;
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

		SharedPreferences preferences = getSharedPreferences("MomentDiaryPreferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putInt("YEAR", currentYear);
		editor.putInt("MONTH", currentMonth);
		editor.putInt("DAY", currentDay);
		editor.commit();
		Intent intent = new Intent(DiaryListActivity.this, CalendarActivity.class);
		startActivity(intent);
	}

	/**
	 * Loads page * 30 rows in descending order; page 2, for example, asks for 60. On SDK_INT 7 or
	 * lower, the query also passes a yyyy-MM-dd date one month before now as the second argument.
	 */
	private List<DiaryEntry> loadDiaryList() {
		limit = page * 30;

		List<DiaryEntry> entryList = null;
		DiaryDatabase db = DiaryDatabase.getInstance(this);
		if (Build.VERSION.SDK_INT <= 7) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MONTH, -1);
			calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String oneMonthBefore = dateFormat.format(calendar.getTime());

			entryList = db.getDiaries(null, oneMonthBefore, null, String.valueOf(limit), SortOrder.DESCEND);
		} else {
			entryList = db.getDiaries(null, null, null, String.valueOf(limit), SortOrder.DESCEND);
		}

		return entryList;
	}

	/**
	 * Both buttons have empty handlers, so either one just closes the dialog. The three cloud
	 * result paths that find no usable account show it.
	 */
	private AlertDialog createCloudDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.cloud_dialog_message);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			return builder.create();
	}

	/**
	 * With resetScroll set, stores the top of the list and clears the flag. Otherwise it saves the
	 * first visible row and its pixel offset. On an empty list the offset keeps its earlier value,
	 * and a missing first child gives 0.
	 */
	public final void saveScrollPosition() {
		ListView listView = getListView();
		if (resetScroll) {
			scrollPosition = 0;
			scrollOffset = 0;
			resetScroll = false;
		} else {
			scrollPosition = listView.getFirstVisiblePosition();

			if (listView.getCount() != 0) {
				View view = listView.getChildAt(0);
				if (view == null) {
					scrollOffset = 0;
				} else {
					scrollOffset = view.getTop();
				}
			}
		}
	}

	/**
	 * Removes the entry's .jpg photo and then its database row. It saves the scroll position and
	 * calls onResume directly, so the list is rebuilt without the entry at about the same place.
	 */
	public final void deleteDiary(String id) {
		PhotoStorage.getInstance(this);
		PhotoStorage.deleteFile(id, ".jpg");
		DiaryDatabase.getInstance(this).deleteDiary(id);
		saveScrollPosition();
		onResume();
	}

	/**
	 * If the version is accepted, an empty stored account id ends the progress and shows the cloud
	 * dialog; any other id starts the account check task. A rejected version ends the progress and
	 * shows the version error toast.
	 */
	@Override
	public final void onCloudVersionChecked(boolean isOK) {
		if (isOK) {
			AppPreferences pref = AppPreferences.getInstance(this);
			String accountId = pref.getAccountId();
			String token = pref.getAccessToken();
			if (accountId.equals("")) {
				setCloudProgress(false);
				AlertDialog dialog = createCloudDialog();
				dialog.show();
			} else {
				new CloudAccountCheckTask(this, this).execute(accountId);
			}
		} else {
			setCloudProgress(false);
			Toast.makeText(this, R.string.toast_version_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onCloudCancelled() {
	}

	/**
	 * A 404 shows the cloud dialog and 0 just ends the progress. Any other code marks the cloud as
	 * syncing and starts CloudService, leaving the spinner up until cloudReceiver gets the done
	 * broadcast.
	 */
	@Override
	public final void onCloudCheckResult(int responseCode) {
		if (responseCode == 404) {
			setCloudProgress(false);
			AlertDialog dialog = createCloudDialog();
			dialog.show();
		} else if (responseCode == 0) {
			setCloudProgress(false);
		} else {
			AppPreferences.getInstance(this).setCloudSyncing(true);
			Intent intent = new Intent(this, CloudService.class);
			startService(intent);
		}
	}

	/**
	 * A 200 starts CloudSignInTask with the stored access token and secret, keeping the spinner
	 * visible. A 404 shows the cloud dialog, and any other code only ends the progress.
	 */
	@Override
	public final void onCloudAuthResult(int responseCode) {
		if (responseCode == 200) {
			AppPreferences pref = AppPreferences.getInstance(this);
			String accessToken = pref.getAccessToken();
			String accessSecret = pref.getAccessSecret();

			new CloudSignInTask(this, this).execute(accessToken, accessSecret);
		} else if (responseCode == 404) {
			setCloudProgress(false);
			AlertDialog dialog = createCloudDialog();
			dialog.show();
		} else {
			setCloudProgress(false);
		}
	}

	/**
	 * Only Enter on key-down, while the list has focus and selectedPosition maps to an entry, is
	 * consumed to open the editor. All other keys fall through to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_ENTER:
				ListView lstView = getListView();
				if (lstView.hasFocus()) {
					DiaryEntry entry = (DiaryEntry) lstView
							.getItemAtPosition(selectedPosition);
					if (entry != null) {
						openEditor(entry.getId());
						return true;
					}
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (clickEnabled) {
			clickEnabled = false;

			switch (v.getId()) {
			case R.id.button_write:
				openNewDiary();
				break;
			case R.id.button_search:
				Intent intent = new Intent(DiaryListActivity.this, SearchDialog.class);
				startActivity(intent);
				searchPending = true;
				break;
			case R.id.button_cloud:
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(R.string.cloud);
				if (DeviceVariant.isCarrierEdition(this)) {
					dialog.setMessage(R.string.alert_cloud_message_au);
				} else {
					dialog.setMessage(R.string.alert_cloud_message);
				}
				dialog.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Only starts the version check when a network is connected;
								// otherwise a toast reports it and the spinner is never shown.
								if (NetworkUtil.isConnected(DiaryListActivity.this)) {
									setCloudProgress(true);
									new CloudVersionCheckTask(
											DiaryListActivity.this,
											DiaryListActivity.this).execute();
								} else {
									Toast.makeText(DiaryListActivity.this,
											R.string.toast_cannot_connect_network,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
				dialog.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				// The neutral "buy" button is added only when the edition is not the carrier
				// edition and the cloud has not been bought.
				if (!DeviceVariant.isCarrierEdition(this)) {
					AppPreferences prefs = AppPreferences.getInstance(this);
					if (!AppPreferences.isCloudPurchased()) {
						dialog.setNeutralButton(R.string.buy,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								});
					}
				}
				AlertDialog alertDialog = dialog.create();
				alertDialog.setOnDismissListener(dismissListener);
				alertDialog.show();
				break;
			case R.id.button_camera:
				if (PhotoStorage.isWritable()) {
					openCamera();
				} else {
					Toast.makeText(this, R.string.toast_cannot_write_storage,
							Toast.LENGTH_SHORT).show();
					clickEnabled = true;
				}
				break;
			case R.id.button_chain:
				ChainDialog cdialog = new ChainDialog(this);
				cdialog.createDialog().show();
				clickEnabled = true;
				break;
			case R.id.button_export:
				openExport();
				break;
			case R.id.button_pref:
				openPreferences();
				break;
			case R.id.button_tag:
				Intent intent_tag = new Intent(DiaryListActivity.this,
						TagActivity.class);
				startActivity(intent_tag);
				break;
			case R.id.button_calendar:
				// Opens the calendar on the licensed edition, or when previousView is "diarylist"
				// or "calendar". finish() then closes this list in every case.
				AppPreferences pref = AppPreferences.getInstance(this);
				String previousView = pref.getPreviousView();

				if (DeviceVariant.isLicensedEdition(this)) {
					openCalendar();
				} else if (previousView.equals("diarylist")) {
					openCalendar();
				} else if (previousView.equals("calendar")) {
					openCalendar();
				}
				finish();
				break;
			// Tells InfoActivity which screen started it by passing this class's simple name as
			// "calledFrom".
			case R.id.button_info:
				Intent infoActivity = new Intent(DiaryListActivity.this, InfoActivity.class);
				infoActivity.putExtra("calledFrom", this.getClass().getSimpleName());
				startActivity(infoActivity);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * info.position is the row that was long-pressed, and id is final because the delete
	 * confirmation listener uses it later. Deleting needs a confirm tap. Sharing sends the entry
	 * text as text/plain, or as image/jpeg with its photo attached for entry types 1, 2 and 3.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		ListView listView = getListView();
		DiaryEntry entry = (DiaryEntry) listView.getItemAtPosition(info.position);

		final String id = entry.getId();
		final Intent intent;

		switch (item.getItemId()) {
		case CONTEXT_MENU_EDIT:
			openEditor(id);
			return true;
		case CONTEXT_MENU_DELETE:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					DiaryListActivity.this);
			builder.setTitle(R.string.alert_delete_diary);
			builder.setMessage(R.string.alert_delete_diary_messege);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteDiary(id);
						}
					});
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			return true;

		case CONTEXT_MENU_INTENT:
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, entry.getText());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			if ((entry.getType() == 2)
					|| (entry.getType() == 1)
					|| (entry.getType() == 3)) {

				// If the photo cannot be shared or its share copy fails, the item still counts as
				// handled and no chooser appears.
				if (PhotoStorage.getInstance(this).canShare()) {
					try {
						PhotoStorage.prepareShareFile(entry.getId(), ".jpg");
					} catch (IOException e) {
						e.printStackTrace();
						return true;
					}
					Uri path = Uri.parse("file://" + PhotoStorage.getShareFile(entry.getId(), ".jpg").getPath());
					intent.setType("image/jpeg");
					intent.putExtra(Intent.EXTRA_STREAM, path);
				} else {
					return true;
				}
			}
			// The chooser has no title. If no app can take the intent, the exception is printed
			// and the item is still reported as handled.
			try {
				startActivity(Intent.createChooser(intent, null));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * The theme is chosen before setContentView because it only takes effect on views inflated
	 * afterwards. The layout, button listeners, focus order, footer and dismiss listener are all
	 * set up here, and the session tracker is created only on the licensed edition.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// GoogleAnalytics
		analyticsTracker = GoogleAnalyticsTracker.getInstance();
		analyticsTracker.start("UA-XXXXXXX-X", this);
		analyticsTracker.trackPageView("/" + this.getClass().getSimpleName());
		if (DeviceVariant.isLicensedEdition(this)) {
			AnalyticsHelper.initialize(this, "YOUR_SERVICE_APP_ID");
			feedbackClient = new SessionTracker(this, "YOUR_SESSION_APP_ID");
		}

		AppPreferences pref = AppPreferences.getInstance(this);
		int color = pref.getBackgroundColor();
		float[] hv = new float[3];
		Color.colorToHSV(color, hv);
		// Picks the theme from the HSV value (brightness) of the background colour. Grey
		// 0xFF808080 has a value of 128/255, about 0.50, so it gets the black theme; pure white
		// gets the light theme, and every other colour gets the default.
		if (hv[2] < 0.6) {
			setTheme(android.R.style.Theme_Black_NoTitleBar);
		} else if (pref.getBackgroundColor() == Color.WHITE) {
			setTheme(android.R.style.Theme_Light_NoTitleBar);
		} else {
			setTheme(android.R.style.Theme_NoTitleBar);
		}

		// The done action depends on the edition and must match what CloudService broadcasts, or
		// the spinner would never be hidden.
		if (DeviceVariant.isCarrierEdition(this)) {
			cloudDoneFilter.addAction("com.sydalor.momentdiary.au.cloude.DONE");
		} else {
			cloudDoneFilter.addAction("com.sydalor.momentdiary.cloude.DONE");
		}
		registerReceiver(cloudReceiver, cloudDoneFilter);

		// view : settings
		AppPreferences prefs = AppPreferences.getInstance(this);
		// Chooses one of six layouts by edition and by the reverse-layout preference; every later
		// findViewById depends on the ids in the chosen layout.
		if (DeviceVariant.isLicensedEdition(this)) {
			if (prefs.isReverseLayout()) {
				setContentView(R.layout.d_diary_list_activity_rev);
			} else {
				setContentView(R.layout.d_diary_list_activity);
			}
		} else if (DeviceVariant.isCarrierEdition(this)) {
			if (prefs.isReverseLayout()) {
				setContentView(R.layout.diary_list_activity_au_rev);
			} else {
				setContentView(R.layout.diary_list_activity_au);
			}
		} else {
			if (prefs.isReverseLayout()) {
				setContentView(R.layout.diary_list_activity_rev);
			} else {
				setContentView(R.layout.diary_list_activity);
			}
		}

		// Listeners
		getWindow().setSoftInputMode(3);

		findViewById(R.id.button_write).setOnClickListener(this);
		findViewById(R.id.button_pref).setOnClickListener(this);
		Button calButton = (Button) findViewById(R.id.button_calendar);
		findViewById(R.id.button_export).setOnClickListener(this);
		findViewById(R.id.button_search).setOnClickListener(this);
		findViewById(R.id.button_tag);
		// Outside the licensed edition, the chain button is hidden, and the cloud button is active
		// only where cloud sync is supported.
		if (!DeviceVariant.isLicensedEdition(this)) {
			Button cloudButton = (Button) findViewById(R.id.button_cloud);
			Button chainButton = (Button) findViewById(R.id.button_chain);
			chainButton.setVisibility(View.INVISIBLE);
			if (!NetworkUtil.isCloudSupported()) {
				cloudButton.setVisibility(View.INVISIBLE);
			} else {
				cloudButton.setOnClickListener(this);
			}
		}

		// The calendar button is hidden when the platform release string starts with "1.".
		if (Build.VERSION.RELEASE.startsWith("1.")) {
			calButton.setVisibility(View.INVISIBLE);
		} else {
			calButton.setOnClickListener(this);
		}
		if (DeviceVariant.isCameraDisabled()) {
			findViewById(R.id.button_camera).setVisibility(View.GONE);
		} else {
			findViewById(R.id.button_camera).setOnClickListener(this);
		}
		// Only the edition that is neither licensed nor carrier gets an info button listener.
		if (!DeviceVariant.isLicensedEdition(this) && !DeviceVariant.isCarrierEdition(this)) {
			Button infoButton = (Button) findViewById(R.id.button_info);
			infoButton.setOnClickListener(this);
		}

		// Registering the list makes a long press call onCreateContextMenu and then
		// onContextItemSelected.
		ListView listView = getListView();
		this.registerForContextMenu(listView);

		listView.setScrollingCacheEnabled(false);

		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				selectedPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DiaryEntry entry = (DiaryEntry) getListView()
						.getItemAtPosition(position);
				openEditor(entry.getId());
			}
		});

		AppPreferences prefs2 = AppPreferences.getInstance(this);
		ListView listview = getListView();
		// Sets D-pad focus moves between the list and the toolbar buttons for each layout. Up goes
		// to the calendar button, or to the list button on the licensed edition; down goes to the
		// first button of the bottom bar.
		listview.setNextFocusUpId(R.id.button_calendar);

		if (DeviceVariant.isLicensedEdition(this)) {
			listview.setNextFocusUpId(R.id.button_list);

			if (prefs2.isReverseLayout()) {
				findViewById(R.id.button_search).setNextFocusRightId(
						R.id.button_pref);
				findViewById(R.id.button_pref).setNextFocusLeftId(
						R.id.button_search);
				listview.setNextFocusDownId(R.id.button_pref);
			}
		} else if (DeviceVariant.isCarrierEdition(this)) {
			if (prefs2.isReverseLayout()) {
				findViewById(R.id.button_search).setNextFocusRightId(
						R.id.button_write);
				findViewById(R.id.button_write).setNextFocusLeftId(
						R.id.button_search);
				listview.setNextFocusDownId(R.id.button_write);
			} else {
				findViewById(R.id.button_search).setNextFocusRightId(
						R.id.button_export);
				findViewById(R.id.button_export).setNextFocusLeftId(
						R.id.button_search);
				listview.setNextFocusDownId(R.id.button_export);
			}
		} else {
			if (prefs2.isReverseLayout()) {
				findViewById(R.id.button_info).setNextFocusRightId(
						R.id.button_write);
				findViewById(R.id.button_write).setNextFocusLeftId(
						R.id.button_info);
				listview.setNextFocusDownId(R.id.button_write);
			} else {
				findViewById(R.id.button_info).setNextFocusRightId(
						R.id.button_export);
				findViewById(R.id.button_export).setNextFocusLeftId(
						R.id.button_info);
				listview.setNextFocusDownId(R.id.button_export);
			}
		}

		// Each footer click adds a page and rebuilds the adapter with the larger limit. The new
		// adapter starts from the first row, since no scroll position is restored here. On a
		// NullPointerException, page goes back to 1, a toast shows and the activity closes.
		footerView = getLayoutInflater().inflate(R.layout.readmore, null);
		footerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				page++;
				try {
					setListAdapter(new DiaryListAdapter(DiaryListActivity.this,
							DeviceVariant.isLicensedEdition(DiaryListActivity.this)?R.layout.d_list_item:R.layout.list_item, loadDiaryList()));
				}catch (NullPointerException e){
					page = 1;
					Toast.makeText(DiaryListActivity.this, R.string.toast_text_not_selected, Toast.LENGTH_SHORT).show();
					finish();
				}
				TextView view = (TextView) footerView.findViewWithTag("load");
				view.setText(R.string.more_diaries);
			}
		});

		// Kept in a field so that onClick can attach the same listener to each cloud dialog it
		// builds.
		dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				clickEnabled = true;
			}
		};

		if (feedbackClient != null) {
			feedbackClient.create();
		}

	}

	/**
	 * Items appear as edit, intent, delete in insertion order; all share order 0, and the ids only
	 * decide the handling.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		menu.setHeaderTitle(R.string.context_title);
		menu.add(0, CONTEXT_MENU_EDIT, 0, R.string.context_menu1);
		menu.add(0, CONTEXT_MENU_INTENT, 0, R.string.context_menu3);
		menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.context_menu2);

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * The licensed edition gets six items with its own icons. Others get three items with platform
	 * icons and use MENU_BASIC_PREF for preferences.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (DeviceVariant.isLicensedEdition(this)) {
			menu.add(0, MENU_NEW, 0, R.string.op_menu_new).setIcon(
					R.drawable.d_menu_write);
			menu.add(0, MENU_CAMERA, 1, R.string.op_menu_camera).setIcon(
					R.drawable.d_menu_camera);
			menu.add(0, MENU_CAL, 2, R.string.op_menu_cal).setIcon(
					R.drawable.d_menu_cal);
			menu.add(0, MENU_LIST, 3, R.string.op_menu_list).setIcon(
					R.drawable.d_menu_list);
			menu.add(0, MENU_EXPORT, 4, R.string.op_menu_export).setIcon(
					R.drawable.d_menu_export);
			menu.add(0, MENU_PREF, 5, R.string.op_menu_pref).setIcon(
					R.drawable.d_menu_settings);
		} else {
			menu.add(0, MENU_NEW, 0, R.string.op_menu_new).setIcon(
					android.R.drawable.ic_menu_edit);
			menu.add(0, MENU_BASIC_PREF, 1, R.string.op_menu_pref).setIcon(
					android.R.drawable.ic_menu_preferences);
			menu.add(0, MENU_CAL, 2, R.string.op_menu_cal).setIcon(
					android.R.drawable.ic_menu_month);
		}
		return true;
	}

	/**
	 * Unregisters the receiver registered in onCreate and stops both trackers. The session tracker
	 * exists only on the licensed edition.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(cloudReceiver);
		analyticsTracker.stop();
		if (feedbackClient != null) {
			feedbackClient.destroy();
		}
	}

	/**
	 * Uses the same edition check as onCreateOptionsMenu so that the shared id 1 resolves to
	 * camera or preferences correctly. It reports every item as handled.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		if (DeviceVariant.isLicensedEdition(this)) {
			switch (item.getItemId()) {
			case MENU_NEW:
				openNewDiary();
				break;
			case MENU_CAMERA:
				openCamera();
				break;
			case MENU_CAL:
				openCalendar();
				break;
			case MENU_EXPORT:
				openExport();
				break;
			case MENU_PREF:
				openPreferences();
				break;
			}
		} else {
			switch (item.getItemId()) {
			case MENU_NEW:
				openNewDiary();
				break;
			case MENU_BASIC_PREF:
				openPreferences();
				break;
			case MENU_CAL:
				AppPreferences pref = AppPreferences.getInstance(this);
				String previousView = pref.getPreviousView();
				if (DeviceVariant.isLicensedEdition(this)) {
					openCalendar();
				} else if (previousView.equals("diarylist")) {
					openCalendar();
				} else if (previousView.equals("calendar")) {
					openCalendar();
				}
				finish();
				break;
			}
		}
		return true;
	}

	/**
	 * Saves the scroll position before leaving, so onResume can restore it when the list is
	 * rebuilt.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveScrollPosition();
		if (feedbackClient != null) {
			feedbackClient.pause();
		}
	}

	/**
	 * Rebuilds the list each time the screen returns. On non-licensed editions it first applies
	 * the skin and colours: the three polka-dot skins tile the header and footer, and any other
	 * skin uses the bar colour.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!PhotoStorage.isReadable()) {
			Toast.makeText(this, R.string.toast_cannot_read_storage,
					Toast.LENGTH_SHORT).show();
		}
		int tileID = 0;
		boolean tiled = false;
		if (!DeviceVariant.isLicensedEdition(this)) {
			AppPreferences pref = AppPreferences.getInstance(this);
			String previousView = pref.getPreviousView();
			if (previousView.equals("diarylist")) {

			} else if (previousView.equals("calendar")) {

			}

			AppPreferences prefs = AppPreferences.getInstance(this);

			if (AppPreferences.getSkin().equals(getString(R.string.skin_value_polka_dots_navy_blue))) {
				tileID = R.drawable.skin_tile_polkadots_navy;
				tiled = true;
			} else if (AppPreferences.getSkin().equals(getString(R.string.skin_value_polka_dots_pink))) {
				tileID = R.drawable.skin_tile_polka_dots_pink;
				tiled = true;
			} else if (AppPreferences.getSkin().equals(getString(R.string.skin_value_polka_dots_red))) {
				tileID = R.drawable.skin_tile_polka_dots_red;
				tiled = true;
			}

			if (!tiled || AppPreferences.getSkin().equals(getString(R.string.skin_value_none))) {
				int color = prefs.getBarColor();
				findViewById(R.id.header).setBackgroundColor(color);
				findViewById(R.id.footer).setBackgroundColor(color);
			} else {
				findViewById(R.id.header).setBackgroundResource(tileID);
				findViewById(R.id.footer).setBackgroundResource(tileID);
			}
			int color2 = prefs.getBackgroundColor();

			findViewById(R.id.layout_diary_list).setBackgroundColor(color2);
		}

		// The count must be ready before setListAdapter runs, because that override reads it. The
		// loadDiaryList argument is evaluated first, so the override also sees the fresh limit.
		totalCount = DiaryDatabase.getInstance(this).countDiaries(null, null);

		ListView listView = getListView();
		// This check uses the limit from the previous load (0 on first start), removing the footer
		// early when that load already held every entry.
		if (limit < totalCount) {
		} else {
			listView.removeFooterView(footerView);
			footerAdded = false;
		}

		// Example: with 75 entries, page 1 gives limit 30 < 75 and the footer is shown; after two
		// footer clicks page 3 gives 90 >= 75 and it is removed.
		if (DeviceVariant.isLicensedEdition(this)) {
			setListAdapter(new DiaryListAdapter(this, R.layout.d_list_item, loadDiaryList()));
		} else {
			setListAdapter(new DiaryListAdapter(this, R.layout.list_item, loadDiaryList()));

		}
		TextView textView = (TextView) footerView.findViewWithTag("load");
		textView.setText(R.string.more_diaries);

		// The position is restored only after the new adapter is set, since setting an adapter
		// moves the list back to its top.
		listView.setSelectionFromTop(scrollPosition, scrollOffset);

		if (searchPending) {
			searchPending = false;
		}

		// Coming back from any screen that onClick opened makes the buttons usable again.
		clickEnabled = true;
		if (feedbackClient != null)
			feedbackClient.resume();
	}

	/**
	 * With fewer than 31 entries everything fits in one page, so the footer is left as it is.
	 * Otherwise it is added once while rows remain and removed when all are loaded. The footer
	 * change comes before super.setListAdapter, since ListView on older platforms accepts footers
	 * only before an adapter is set.
	 */
	@Override
	public void setListAdapter(ListAdapter adapter) {
		if (totalCount < 31) {
		} else {
			if (limit < totalCount) {
				if (!footerAdded) {
					getListView().addFooterView(footerView);
					footerAdded = true;
				}
			} else {
				getListView().removeFooterView(footerView);
				footerAdded = false;
			}
		}
		super.setListAdapter(adapter);
	}

}
