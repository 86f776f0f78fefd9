/*
 * Binds diary entries to card rows in a list. For each position, getView reuses or inflates a row
 * and looks up, or builds and caches, a DiaryDisplayItem derived from the Diary: date parts,
 * location, tags and sticker, display text and the group's media. It then pushes that item into
 * the row's views through the set* helpers, which also attach click and long-click handlers. The
 * shared enableViewClick flag is checked by the tag handlers so a second tap cannot open another
 * search or dialog; dialog dismissal sets it back. Deleting a tag edits the diary, rebuilds its
 * display item in place, then either reinserts the diary at its old position or deletes the whole
 * group. The adapter also listens to the picture grid's options, rotating images and refreshing
 * the affected views; setListView must be called before any tag deletion.
 */
package com.sydalor.momentdiary.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.ProductManager;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.accounts.AccountBlzLogic;
import com.sydalor.momentdiary.activities.MapViewActivity;
import com.sydalor.momentdiary.activities.edit_diary_activity.EditActivity;
import com.sydalor.momentdiary.cloudbackup.CloudBackupActivity;
import com.sydalor.momentdiary.core.tabUI.MainTabActivity;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.diary.DiaryDisplayItem;
import com.sydalor.momentdiary.imageviewer.DiaryMedia;
import com.sydalor.momentdiary.multipicture.MultiPicPagerDialog;
import com.sydalor.momentdiary.multipicture.MultiPictureDialogManager;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.core.SearchResultActivity;
import com.sydalor.momentdiary.shop.sticker.Sticker;
import com.sydalor.momentdiary.shop.sticker.StickerBizLogic;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.tag.TagUtility;
import com.sydalor.momentdiary.utils.BitmapUtil;
import com.sydalor.momentdiary.utils.Callback;
import com.sydalor.momentdiary.utils.DiaryUtils;
import com.sydalor.momentdiary.utils.ImageHandler;
import com.sydalor.momentdiary.utils.StringUtils;
import com.sydalor.momentdiary.utils.WindowUtil;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.widget.GridImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

/**
 * 日記表示用アダプタ
 *
 * このクラスは、ListVIew/GridViewなどの日記リスト表示において、各行に対して表示データの設定を行うアダプタのクラスです。
 * 主に、画面上のViewと表示用データと各ViewのOnClickListener,OnLongClickListenerの設定を行います。
 */
public class DiaryArrayAdapter extends ArrayAdapter<Diary> implements MultiPicPagerDialog.OnPicOptionClickListener {
	@Inject
	protected Preferences preferences;
	@Inject
	protected DiaryBizLogic diaryBizLogic;
	@Inject
	private AccountBlzLogic accountBlzLogic;
	@Inject
	protected InternalStorageManager internalStorageManager;
	@Inject
	private StickerBizLogic stickerBizLogic;

	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * Cache of derived display data per Diary, filled lazily in getView; as a WeakHashMap, an
	 * entry can be dropped once its Diary key is no longer strongly reachable, after which the
	 * next getView rebuilds it.
	 */
	private WeakHashMap<Diary, DiaryDisplayItem> diaryDiplayItemList;
	protected List<Diary> diaryArray;
	protected float density;
	/**
	 * Cleared by the row, location and tag handlers when they act; the tag handlers also refuse to
	 * act while it is false, and only the dialog dismiss listeners here set it back to true.
	 */
	protected boolean enableViewClick = true;
	protected ListView listView;// have to be set by setListView() for while delete item
	/**
	 * Called with null after a picture rotation when the context is not a MainTabActivity, so a
	 * host other than the tab screen can refresh itself.
	 */
	private Callback picUpdateListener;
	/**
	 * Formatters reused for every display item, producing the time text (hourMin) and the date
	 * text (yearMonthDay) from the same Calendar.
	 */
	private DateFormat sdfForHourMin = DateUtils.getTimeForCalendarDisplay();
	private DateFormat dfForYearMonthDay = DateUtils.getDateForDisplay();
	/**
	 * Regex used to find tags in the diary text; each match becomes one entry in the display
	 * item's tag list.
	 */
	private Pattern pattern = TagUtility.TAG_REGEXP;
	private Resources resources;

	public DiaryArrayAdapter(final Context context, final int textViewResourceId,
							 final List<Diary> diaryArray) {
		super(context, textViewResourceId, diaryArray);
		// Fills the @Inject fields (preferences, business logic, storage); it runs before anything
		// else here uses them.
		Injection.inject(this, DiaryArrayAdapter.class);
		this.context = context;
		this.diaryArray = diaryArray;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		this.density = metrics.density;
		this.diaryDiplayItemList = new WeakHashMap<Diary, DiaryDisplayItem>();
		resources = context.getResources();
	}

	public void setListView(final ListView listView) {
		this.listView = listView;
	}

	/**
	 * Builds or reuses the row view, makes sure a display item exists for the diary, then applies
	 * colors, text, date, location, tags, images and click handling in that order. Finally it
	 * tints the card background: getCardAlpha() is shifted into the top byte and OR-ed with
	 * 0xffffff, so for example an alpha of 128 gives 0x80FFFFFF, a half-transparent white.
	 */
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
        final Diary item = getItem(position);
        final DiaryDisplayItem diaryDisplayItem = diaryDiplayItemList.get(item);
        View v;
        ViewHolder viewHolder;

        // A fresh row is inflated and its child views are looked up once, then stored as the
        // view's tag so recycled rows skip the lookups.
        if (convertView == null) {
            v = inflater.inflate(R.layout.core_g_item_diary_list, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.position = position;
            viewHolder.groupId = item.getGroupId();
            viewHolder.context = (TextView) v.findViewWithTag("title");
            viewHolder.tagBtn = v.findViewById(R.id.tag_button);
            viewHolder.yearMonthDay = v.findViewById(R.id.year_month_day);
            viewHolder.hourMin = v.findViewById(R.id.hour_min);
            viewHolder.locationBtn = v.findViewById(R.id.button_location);
            viewHolder.smallStampBtn = v.findViewById(R.id.button_stamp_small);
            viewHolder.dayOfMonth = v.findViewById(R.id.dayOfMonth);
            viewHolder.dayOfWeek = v.findViewById(R.id.day_of_week);
            viewHolder.dateIcon = v.findViewWithTag("icon");
            viewHolder.multiPicLayout = v.findViewById(R.id.tablelayout);
            viewHolder.horizontalScrollView = v.findViewById(R.id.horizontal_scroll_view);
            viewHolder.cardItem = v.findViewById(R.id.carditem);
            viewHolder.dayOfMonthOld = v.findViewById(R.id.dayOfMonthOld);
            viewHolder.dayOfWeekOld = v.findViewById(R.id.day_of_week_old);

            v.setTag(viewHolder);

        } else {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();

            // A recycled view without a ViewHolder tag cannot be reused, so a new row is inflated
            // in the same way as the fresh case.
            if (viewHolder == null) {
                v = inflater.inflate(R.layout.core_g_item_diary_list, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.position = position;
                viewHolder.groupId = item.getGroupId();
                viewHolder.context = (TextView) v.findViewWithTag("title");
                viewHolder.tagBtn = v.findViewById(R.id.tag_button);
                viewHolder.yearMonthDay = v.findViewById(R.id.year_month_day);
                viewHolder.hourMin = v.findViewById(R.id.hour_min);
                viewHolder.locationBtn = v.findViewById(R.id.button_location);
                viewHolder.smallStampBtn = v.findViewById(R.id.button_stamp_small);
                viewHolder.dayOfMonth = v.findViewById(R.id.dayOfMonth);
                viewHolder.dayOfWeek = v.findViewById(R.id.day_of_week);
                viewHolder.dateIcon = v.findViewWithTag("icon");
                viewHolder.multiPicLayout = v.findViewById(R.id.tablelayout);
                viewHolder.horizontalScrollView = v.findViewById(R.id.horizontal_scroll_view);
                viewHolder.cardItem = v.findViewById(R.id.carditem);
                viewHolder.dayOfMonthOld = v.findViewById(R.id.dayOfMonthOld);
                viewHolder.dayOfWeekOld = v.findViewById(R.id.day_of_week_old);

                v.setTag(viewHolder);

            }
        }
			v.setLongClickable(true);

		// Only the first display of a diary builds its display item; later calls use the cached
		// one until it is evicted or updated in place by tag deletion.
		if (diaryDisplayItem == null) {
			final DiaryDisplayItem tmpItem = generateNewDiaryTemp(item);
			diaryDiplayItemList.put(item, tmpItem);
		}

		final DiaryDisplayItem i = diaryDiplayItemList.get(item);
        setTextColor(viewHolder);

		// 日記情報をViewに設定
		setTextToItem(viewHolder, i);
		setDateIcon(viewHolder, i);
		setDateView(viewHolder, i);
		setLocationButton(viewHolder, i);
		setTagButton(context ,viewHolder, i);
		setImages(viewHolder, i);

		// 各クリック時のViewイベント
		setViewOnClick(v, i);
		((GradientDrawable) viewHolder.cardItem.getBackground())
				.setColor(preferences.getCardAlpha() << 24 | 0xffffff);

		return v;
	}

	/**
	 * The font size comes from preferences; setTextSize with a single float argument treats the
	 * value as scaled pixels.
	 */
	protected void setTextToItem(final ViewHolder viewHolder, final DiaryDisplayItem i) {

		viewHolder.context.setTextSize(preferences.getFontSize());
		viewHolder.context.setText(i.getContent());
	}


	/**
	 * 日記の添付画像を設定する
	 */
	public void setImages(final ViewHolder v, final DiaryDisplayItem i) {
		// Without media both the picture grid and its scroll container are hidden, so a recycled
		// row never keeps a previous diary's pictures visible.
		if (!i.isHavingMedia()) {
			v.multiPicLayout.setVisibility(View.GONE);
			v.horizontalScrollView.setVisibility(View.GONE);
		} else {
			v.multiPicLayout.setVisibility(View.VISIBLE);
			v.horizontalScrollView.setVisibility(View.VISIBLE);
			// The grid receives the group id and this adapter as its listener, so the rotate
			// callbacks below can find the group's pictures again.
			v.multiPicLayout.setCellGroupId(i.getGroupId());
			// The media list and thumbnail URIs are built in the same loop in
			// generateNewDiaryTemp, so index n of one matches index n of the other.
			v.multiPicLayout.addContent(i.getDiaryMediaList(), i.getPhotoUriString());
			v.multiPicLayout.setOnPicOptionClickListener(this);
		}
	}

	/**
	 * Calendarのセットアップを行う
	 */
	private Calendar setupCalendar(final Diary item) {
		// getInstance starts at the current device time, which is what remains when the stored
		// date cannot be parsed.
		final Calendar cal = GregorianCalendar.getInstance();
		final DateTimeFormatter format = DateUtils.getDateTimeFormatterForDiaryDate();
		// Any parse failure, such as a malformed date string, is swallowed and the diary is shown
		// with the current date and time instead.
		try {
			final DateTime dateTime = DateTime.parse(item.getDate(), format);
			cal.setTime(dateTime.toDate());
		} catch (final Exception e) {
			// 例外をキャッチした場合 -> 端末時刻を適用する。
			// 特に何もしない
		}
		return cal;
	}

	protected void setTextColor(final ViewHolder v) {
		final int dayTextColor = preferences.getDayColor();
		final int txtColor = preferences.getFontColor();

		// With the old design, the large day-of-month and weekday views are hidden in setDateIcon,
		// so only the new design colors them with the day color.
		if (!preferences.isOldDesignEnabled()) {
			v.dayOfMonth.setTextColor(dayTextColor);
			v.dayOfWeek.setTextColor(dayTextColor);
		}

		v.yearMonthDay.setTextColor(txtColor);
		v.context.setTextColor(txtColor);
		v.hourMin.setTextColor(txtColor);
	}

	/**
	 * 日記下部の日付領域の背景アイコンを設定する
	 */
	protected void setDateIcon(final ViewHolder v, final DiaryDisplayItem i) {
		// The style is held statically on DiaryDisplayItem and read from the icon theme preference
		// only while it is null; "classic" picks CLASSIC and any other value picks FLAT, and every
		// later row reuses the stored choice.
		StyleManager.Style s = DiaryDisplayItem.getStyle();
		if (s == null) {
			if (preferences.getIconTheme().equals("classic")) {
				s = StyleManager.Style.CLASSIC;
			} else {
				s = StyleManager.Style.FLAT;
			}
			DiaryDisplayItem.setStyle(s);
		}
		// The month stored on the display item is Calendar.MONTH, which is zero-based, so January
		// is passed as 0 to getMonthIconName.
		StyleManager.apply(v.dateIcon, StringUtils.getMonthIconName(i.getMonth()), s);

		// The old design shows the icon's parent layout with its own day texts; the new design
		// hides that layout and uses the standalone day views, and both use 12dp for the weekday
		// and 28dp for the day number.
		if (preferences.isOldDesignEnabled()) {
			((RelativeLayout) v.dateIcon.getParent()).setVisibility(View.VISIBLE);
			v.dayOfWeek.setVisibility(View.GONE);
			v.dayOfMonth.setVisibility(View.GONE);
			v.dayOfWeekOld.setText(resources.getString(StringUtils.getDayOfWeekStringId(i.getDayOfWeek())));
			v.dayOfMonthOld.setText(String.valueOf(i.getDayOfmonth()));
			v.dayOfWeekOld.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			v.dayOfMonthOld.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
		} else {
			((RelativeLayout) v.dateIcon.getParent()).setVisibility(View.GONE);
			v.dayOfWeek.setVisibility(View.VISIBLE);
			v.dayOfMonth.setVisibility(View.VISIBLE);
			v.dayOfWeek.setText(resources.getString(StringUtils.getDayOfWeekStringId(i.getDayOfWeek())));
			v.dayOfMonth.setText(String.valueOf(i.getDayOfmonth()));
			v.dayOfWeek.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			v.dayOfMonth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
		}
	}

	/**
	 * 日記下部に時刻・日付を設定する
	 */
	protected void setDateView(final ViewHolder v, final DiaryDisplayItem i) {
		// Both strings were formatted once when the display item was built, so no formatting
		// happens while scrolling.
		v.hourMin.setText(i.getTime());
		v.yearMonthDay.setText(i.getDate());
	}

	/**
	 * 日記の中に位置情報があれば、位置情報ボタンを設定する。
	 */
	protected void setLocationButton(final ViewHolder v, final DiaryDisplayItem i) {
		// The location button is hidden when the display item has no location; see
		// generateNewDiaryTemp for how that flag is derived.
		if (!i.isHavingLocation()) {
			v.locationBtn.setVisibility(View.GONE);
		} else {
			// Size is reset to wrap content on each bind because a recycled row may carry layout
			// params changed earlier.
			final ViewGroup.LayoutParams locationLp = v.locationBtn.getLayoutParams();
			locationLp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			locationLp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			v.locationBtn.setLayoutParams(locationLp);
			v.locationBtn.setVisibility(View.VISIBLE);
			StyleManager.apply(v.locationBtn, "map_mini_pin");
			// Opens the map screen with the stored coordinates as "latitude" and "longitude"
			// extras, clearing enableViewClick first.
			v.locationBtn.setOnClickListener(view -> {
				enableViewClick = false;
				final Intent intent = new Intent(getContext(), MapViewActivity.class);
				intent.putExtra("latitude", i.getLatutide());
				intent.putExtra("longitude", i.getLongtitude());
				context.startActivity(intent);
			});
		}
	}

	/**
	 * タグボタンを設定する。複数のタグがある場合、タグ一覧を選択するダイアログを出す。
	 * 長押し時はタグ削除ダイアログを出す。
	 */
	protected void setTagButton(final Context context, final ViewHolder v, final DiaryDisplayItem i) {
		// The tag list is captured by the handlers below, so clicks act on the tags known when the
		// row was bound.
		final List<String> tags = i.getTags();

		final ImageButton tagBtn = v.tagBtn;
		final ImageButton buttonStampSmall = v.smallStampBtn;
		// Four layouts are possible: sticker or plain tag icon, each shown either as the small
		// stamp button or the large tag button; the large button is 110dp square for a sticker and
		// 50dp for the plain icon.
		if (i.isHavingTag()) {
			if (i.isHavingSticker()) {
				if (preferences.isSmallTagStamp()) {
					tagBtn.setVisibility(View.GONE);
					buttonStampSmall.setVisibility(View.VISIBLE);
					buttonStampSmall.setImageDrawable(i.getStickerDrawable());
				} else {
					final ViewGroup.LayoutParams lp = tagBtn.getLayoutParams();
					// Size is set on each bind because the same recycled button can switch between
					// the 110dp sticker size and the 50dp plain size.
					lp.height = WindowUtil.dp2px(110);
					lp.width = WindowUtil.dp2px(110);
					tagBtn.setLayoutParams(lp);
					tagBtn.setVisibility(View.VISIBLE);
					buttonStampSmall.setVisibility(View.GONE);
					tagBtn.setImageDrawable(i.getStickerDrawable());
				}
			} else {
				if (preferences.isSmallTagStamp()) {
					tagBtn.setVisibility(View.GONE);
					buttonStampSmall.setVisibility(View.VISIBLE);
					StyleManager.apply(buttonStampSmall, "btn_tag");
				} else {
					final ViewGroup.LayoutParams lp = tagBtn.getLayoutParams();
					lp.height = WindowUtil.dp2px(50);
					lp.width = WindowUtil.dp2px(50);
					tagBtn.setLayoutParams(lp);
					buttonStampSmall.setVisibility(View.GONE);
					tagBtn.setVisibility(View.VISIBLE);
					StyleManager.apply(tagBtn, "btn_tag");
				}
			}

			// Shared by both buttons, so whichever one is visible behaves the same on a tap.
			View.OnClickListener viewClickListener = view -> {
				if (isEnableViewClick()) {
					setEnableViewClick(false);
					// With exactly one tag the search opens directly, using the extras "keyword",
					// "order" = 1 and "is_tag" = true; with two or more tags a chooser dialog
					// lists them first.
					if (tags.size() == 1) {
						final Intent intent = new Intent(context, SearchResultActivity.class);
						intent.putExtra("keyword", tags.get(0));
						intent.putExtra("order", 1);
						intent.putExtra("is_tag", true);
						context.startActivity(intent);
						finishActivityIfNeeded();
					} else {
						final AlertDialog dialog = createSearchTagDialog(context, tags.toArray(new String[0]));
						// Dismissing the chooser, whether by picking a tag or cancelling,
						// re-enables taps for all rows.
						dialog.setOnDismissListener(di -> enableViewClick = true);
						dialog.show();
					}
				}
			};

			tagBtn.setOnClickListener(viewClickListener);
			buttonStampSmall.setOnClickListener(viewClickListener);

			// A long press on either button opens the tag deletion dialog for this diary and
			// consumes the event by returning true.
			tagBtn.setOnLongClickListener(v1 -> {
				if (isEnableViewClick()) {
					setEnableViewClick(false);
					final CharSequence[] items = tags.toArray(new String[0]);
					final AlertDialog dialog = createDeleteTagDialog(context, items, i);
					dialog.setOnDismissListener(di -> enableViewClick = true);
					dialog.show();
				}
				return true;
			});

			buttonStampSmall.setOnLongClickListener(v2 -> {
				if (isEnableViewClick()) {
					setEnableViewClick(false);
					final CharSequence[] items = tags.toArray(new String[0]);
					final AlertDialog dialog = createDeleteTagDialog(context, items, i);
					dialog.setOnDismissListener(di -> enableViewClick = true);
					dialog.show();
				}
				return true;
			});
		} else {
			tagBtn.setVisibility(View.GONE);
			buttonStampSmall.setVisibility(View.GONE);
		}
	}

	/**
	 * Finishes the current activity if the context is a SearchResultActivity.
	 */
	private void finishActivityIfNeeded() {
		// Compares the exact runtime class, so only a SearchResultActivity itself is finished, not
		// a subclass; this keeps a chain of search screens from piling up.
		if (context.getClass().equals(SearchResultActivity.class)) {
			((Activity) context).finish();
		}
	}

	/**
	 * Create a dialog for tag list
	 *
	 * @param context  context
	 * @param items    item list
	 * @return	dialog
	 */
	private AlertDialog createSearchTagDialog(final Context context, final CharSequence[] items) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.core_alert_title_tag);
		// The chosen index selects the tag text, which is sent with the same extras as the
		// single-tag search.
		builder.setItems(items, (dialog, item) -> {
			final Intent intent = new Intent(context, SearchResultActivity.class);
			intent.putExtra("keyword", items[item]);
			intent.putExtra("order", 1);
			intent.putExtra("is_tag", true);
			context.startActivity(intent);
			finishActivityIfNeeded();
		});
		return builder.create();
	}

	/**
	 * Create a dialog for deleting a tag.
	 *
	 * @param context  context
	 * @param items    tags
	 * @param i	diary info item
	 * @return dialog for deleting
	 */
	private AlertDialog createDeleteTagDialog(final Context context, final CharSequence[] items,
											  final DiaryDisplayItem i) {
		// The dialog acts on the Diary held by the display item, so the adapter list and the cache
		// entry refer to the same object.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final Diary item = i.getDiary();
		builder.setTitle(R.string.core_alert_title_delete_tag);
		builder.setItems(items, (dialog, id) -> {
			// The diary's position is recorded before removal so it can be reinserted at the same
			// place, keeping the list order unchanged.
			int pos = DiaryArrayAdapter.super.getPosition(item);
			DiaryArrayAdapter.super.remove(item);
			// The tag is removed from the diary itself, and the cached display item is then
			// rebuilt from that changed diary, so the row shows the new text and tag state.
			DiaryUtils.deleteTag(items[id], item);
			updateDiaryDisplayItem(i);

			// A diary with no media and empty text after the tag is removed is deleted with its
			// whole group and is not reinserted.
			if (!i.isHavingMedia() && item.getDiaryTxt().length() == 0) {
				//remove all diary groups if user removed all tags and nothing else
				DiaryUtils.deleteDiary(diaryBizLogic.findDiariesByGroupId(item.getGroupId()));

				//exclude from current list,  the list in another fragment will be refreshed by MainTabActivity.refreshAnotherFragment()
				if (context instanceof MainTabActivity)
					((MainTabActivity) context).refreshAnotherFragment();
			} else
				DiaryArrayAdapter.super.insert(item, pos);

			// Uses the list set by setListView; performItemClick on position 0 runs the list's
			// item-click listener before the adapter is told its data changed.
			listView.performItemClick(listView, 0, 0L);
			DiaryArrayAdapter.super.notifyDataSetChanged();
		});
		return builder.create();
	}

	/**
	 * 日記のクリックイベントを設定する。 (Viewの隅から隅までイベントを適用する)
	 *
	 * 1. 添付画像の原本が端末にない日記の場合は、クラウドバックアップのダイアログを表示
	 * 2. それ以外の場合は、編集画面に遷移させる。
	 */
	protected void setViewOnClick(final View v, final DiaryDisplayItem item) {
		// The row's click depends on whether its pictures are present on the device, as decided by
		// checkNullPictureExistence.
		v.setLongClickable(true);
		if (checkNullPictureExistence(item)) {
			// Premium users are offered a full sync; others get a message about missing images and
			// are sent to the cloud backup entry screen.
			if (accountBlzLogic.getUserStatus() == AccountBlzLogic.UserStatus.PREMIUM) {
				v.setOnClickListener(view -> new AlertDialog.Builder(context)
						.setTitle(R.string.core_title_all_sync)
						.setMessage(R.string.core_msg_all_sync)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								// Without a stored user name the named "cloudBackupEntrance"
								// activity is opened; otherwise CloudBackupActivity starts with
								// "allSync" set to true.
								if (preferences.getUserName() == null) {
									final Intent intent = new Intent(context,
											Injection.getNamedBean(Class.class, "cloudBackupEntrance"));
									context.startActivity(intent);
								} else {
									final Intent intent = new Intent(context, CloudBackupActivity.class);
									intent.putExtra("allSync", true);
									context.startActivity(intent);
								}
							}
						}).setNegativeButton(android.R.string.no, null).show());
			} else {
				v.setOnClickListener(view -> new AlertDialog.Builder(context)
						.setTitle(R.string.core_title_cloudbackup_no_image)
						.setMessage(R.string.core_msg_cloudbackup_no_image)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								final Intent intent = new Intent(context,
										Injection.getNamedBean(Class.class, "cloudBackupEntrance"));
								context.startActivity(intent);
							}
						}).setNegativeButton(android.R.string.no, null).show());
			}
		} else {
			// A diary whose pictures are all present, or that has no media, opens the editor with
			// its group id as the "id" extra.
			v.setOnClickListener(view -> {
				enableViewClick = false;
				final Intent intent = new Intent(context, EditActivity.class);
				intent.putExtra("id", item.getGroupId());
				context.startActivity(intent);
			});
		}
	}

	/**
	 * ViewのOnClickListenerなどを利用可能かどうかを判定するメソッドです。
	 */
	public boolean isEnableViewClick() {
		// Read by the tag handlers before they open a search or dialog; false means another action
		// is already in progress.
		return enableViewClick;
	}

	public void setEnableViewClick(final boolean enableViewClick) {
		this.enableViewClick = enableViewClick;
	}

	/**
	 * Returns true when the diary has media but no original file is found on the device. A diary
	 * without media returns false; a media diary with a null or empty media list returns true.
	 */
	public boolean checkNullPictureExistence(final DiaryDisplayItem item) {
		if (!item.isHavingMedia()) {
			return false;
		} else {
			final List<DiaryMedia> diaryMediaList = item.getDiaryMediaList();
			if (diaryMediaList == null || diaryMediaList.size() == 0) {
				return true;
			} else {
				// One original file is enough to return false; for example, if the first two
				// entries return no path and the third returns a path, the result is false, and
				// only when every entry returns null is the result true.
				for (final DiaryMedia diaryMedia : diaryMediaList) {
					final String mediaPath = internalStorageManager.getOriginFileUri(diaryMedia.getBackupId());
					if (mediaPath != null) {
						return false;
					}
				}
				return true;
			}
		}
	}

	/**
	 * Derives everything a row needs from one Diary, so getView can bind quickly;
	 * updateDiaryDisplayItem performs the same steps on an existing item.
	 */
	private DiaryDisplayItem generateNewDiaryTemp(final Diary item) {
		// 日記IDを設定
		final DiaryDisplayItem i = new DiaryDisplayItem();
		i.setBackupId(item.getBackupId());
		i.setGroupId(item.getGroupId());
		i.setDiary(item);

		// 日記作成日時の設定
		final Calendar cal = setupCalendar(item);
		// The day of month is 1-based, DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and MONTH
		// is 0-based, so a diary dated 3 March gives 3, its weekday number and 2.
		i.setCalendar(cal);
		i.setDayOfmonth(cal.get(Calendar.DAY_OF_MONTH));
		i.setDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
		i.setMonth(cal.get(Calendar.MONTH));
		i.setTime(sdfForHourMin.format(cal.getTime()));
		i.setDate(dfForYearMonthDay.format(cal.getTime()));

		// 日記の中に緯度・経度があれば緯度・経度を設定
		if (item.getLatitude() != 0.0
				&& !ProductManager.isSTB()) {
			// Only latitude is tested, so a latitude of exactly 0.0 counts as no location whatever
			// the longitude; on STB products no location is ever shown.
			i.setIsHavingLocation(true);
			i.setLongtitude(item.getLongitude());
			i.setLatutide(item.getLatitude());
		} else {
			i.setIsHavingLocation(false);
		}

		// タグの存在をチェック
		final Matcher match = pattern.matcher(item.getDiaryTxt());
		final List<String> tagList = new ArrayList<>();
		Sticker stamp = null;
		// Every match is kept as a tag, but only the first match that findItem maps to a sticker
		// decides the sticker.
		while (match.find()) {
			final String tagTxt = match.group();
			// Lookups stop after the first sticker is found, so later tags cost no further sticker
			// queries.
			if (stamp == null) {
				stamp = stickerBizLogic.findItem(tagTxt);
			}
			tagList.add(match.group());
		}
		i.setTags(tagList);
		if (!tagList.isEmpty()) {
			i.setIsHavingTag(true);
			// In case of who writes only tags of which stamp is not assigned.
			if (stamp == null) {
				i.setIsHavingSticker(false);
			} else {
				i.setIsHavingSticker(true);
				i.setSticker(stamp);
				i.setStickerDrawable(stickerBizLogic.getStickerDrawable(stamp));
			}
		} else {
			i.setIsHavingTag(false);
		}

		// When a sticker was found, each occurrence of "#" plus its tag name is removed from the
		// shown text; for example, if the sticker's tag name is "food", "Lunch #food #happy" is
		// shown as "Lunch  #happy". Other tags stay in the text.
		final String originalText = item.getDiaryTxt();
		String displayText = originalText;
		if (stamp != null) {
			displayText = originalText.replace("#" + stamp.getTagName(), "");
		}

		i.setContent(displayText);

		// 添付画像の有無
		if (item.getCategory().isMediaFile()) {
			// The flag is set from this diary's category, but the pictures come from every media
			// diary in its group, queried by group id.
			i.setIsHavingMedia(true);
			final String groupId = item.getGroupId();
			// With a null or empty group id the diary is still flagged as having media, but its
			// media and thumbnail lists are left unset.
			if (groupId != null && !groupId.isEmpty()) {
				final List<Diary> diaryList = diaryBizLogic.findDiariesByGroupId(groupId);
				final List<String> photoUriString = new ArrayList<>();
				final List<DiaryMedia> diaryMediaList = new ArrayList<>();
				for (int j = 0; j < diaryList.size(); j++) {
					final Diary tmpItem = diaryList.get(j);
					if (tmpItem.getCategory().isMediaFile()) {
						final DiaryMedia diaryMedia = new DiaryMedia();
						diaryMedia.setExt(tmpItem.getExt());
						diaryMedia.setCategory(tmpItem.getCategory());
						diaryMedia.setBackupId(tmpItem.getBackupId());
						diaryMedia.setGroupId(tmpItem.getGroupId());
						diaryMediaList.add(diaryMedia);

						// The thumbnail URI is added in the same iteration as its DiaryMedia,
						// keeping the two lists index-aligned for the picture grid.
						photoUriString.add(internalStorageManager.getThumbnailFileUri(tmpItem.getBackupId()));
					}
				}
				i.setDiaryMediaList(diaryMediaList);
				i.setPhotoUriString(photoUriString);
			}
		} else {
			i.setIsHavingMedia(false);
		}
		return i;
	}

	/**
	 * Recomputes an existing display item in place from its Diary, so the cache entry and any row
	 * holding it see the new values; it uses the same rules as generateNewDiaryTemp.
	 */
	private void updateDiaryDisplayItem(final DiaryDisplayItem item) {
		// 日記IDを設定
		final Diary diary = item.getDiary();
		item.setBackupId(diary.getBackupId());
		item.setGroupId(diary.getGroupId());
		item.setDiary(diary);

		// 日記作成日時の設定
		final Calendar cal = setupCalendar(diary);
		item.setCalendar(cal);
		item.setDayOfmonth(cal.get(Calendar.DAY_OF_MONTH));
		item.setDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
		item.setMonth(cal.get(Calendar.MONTH));
		item.setTime(sdfForHourMin.format(cal.getTime()));
		item.setDate(dfForYearMonthDay.format(cal.getTime()));

		// 日記の中に緯度・経度があれば緯度・経度を設定
		if (diary.getLatitude() != 0.0
				&& !ProductManager.isSTB()) {
			item.setIsHavingLocation(true);
			item.setLongtitude(diary.getLongitude());
			item.setLatutide(diary.getLatitude());
		} else {
			item.setIsHavingLocation(false);
		}

		// タグの存在をチェック
		final Matcher match = pattern.matcher(diary.getDiaryTxt());
		final List<String> tagList = new ArrayList<>();
		Sticker stamp = null;
		while (match.find()) {
			final String tagTxt = match.group();
			if (stamp == null) {
				stamp = stickerBizLogic.findItem(tagTxt);
			}
			tagList.add(match.group());
		}
		item.setTags(tagList);
		if (!tagList.isEmpty()) {
			item.setIsHavingTag(true);
			// In case of who writes only tags of which stamp is not assigned.
			if (stamp == null) {
				item.setIsHavingSticker(false);
			} else {
				item.setIsHavingSticker(true);
				item.setSticker(stamp);
				item.setStickerDrawable(stickerBizLogic.getStickerDrawable(stamp));
			}
		} else {
			item.setIsHavingTag(false);
		}

		final String originalText = diary.getDiaryTxt();
		String displayText = originalText;
		if (stamp != null) {
			displayText = originalText.replace("#" + stamp.getTagName(), "");
		}

		item.setContent(displayText);

		// 添付画像の有無
		if (diary.getCategory().isMediaFile()) {
			item.setIsHavingMedia(true);
			final String groupId = diary.getGroupId();
			if (groupId != null && !groupId.isEmpty()) {
				final List<Diary> diaryList = diaryBizLogic.findDiariesByGroupId(groupId);
				final List<String> photoUriString = new ArrayList<>();
				final List<DiaryMedia> diaryMediaList = new ArrayList<>();
				for (int j = 0; j < diaryList.size(); j++) {
					final Diary tmpItem = diaryList.get(j);
					if (tmpItem.getCategory().isMediaFile()) {
						final DiaryMedia diaryMedia = new DiaryMedia();
						diaryMedia.setExt(tmpItem.getExt());
						diaryMedia.setCategory(tmpItem.getCategory());
						diaryMedia.setBackupId(tmpItem.getBackupId());
						diaryMedia.setGroupId(tmpItem.getGroupId());
						diaryMediaList.add(diaryMedia);

						photoUriString.add(internalStorageManager.getThumbnailFileUri(tmpItem.getBackupId()));
					}
				}
				item.setDiaryMediaList(diaryMediaList);
				item.setPhotoUriString(photoUriString);
			}
		} else {
			item.setIsHavingMedia(false);
		}
	}

	/**
	 * Rotates a picture of the group and clears the image caches for its thumbnail.
	 * @param groupId group ID
	 * @param position  position of the picture in the group
	 */
	private void rotatePic(final String groupId, final int position, boolean addRight) {
		// The position indexes the media diaries of the group, in the order findDiariesByGroupId
		// returns them.
		// After rotating, the cached thumbnail is invalidated and reloaded, and the disk cache is
		// cleared, so the rotated image replaces the stale one.
		final List<Diary> diaryList = new ArrayList<>();
		// The same media filter as generateNewDiaryTemp is applied, so the position matches the
		// index in the row's picture grid.
		for (final Diary groupDiary : diaryBizLogic.findDiariesByGroupId(groupId)) {
			if (groupDiary.getCategory().isMediaFile()) {
				diaryList.add(groupDiary);
			}
		}
		// A position beyond the number of media diaries in the group makes get throw an
		// IndexOutOfBoundsException; addRight is true only when called from onPicRotRight.
		BitmapUtil.rotatePicture(internalStorageManager, diaryList.get(position).getBackupId(), addRight);

		ImageHandler.with(context).invalidate(internalStorageManager.getDiaryThumbnailFile(diaryList.get(position).getBackupId()));
		ImageHandler.with(context).load(internalStorageManager.getDiaryThumbnailFile(diaryList.get(position).getBackupId()));
		// The disk cache is cleared as a whole, not just the entry for this file.
		ImageHandler.clearGlideDiskCache(context);
	}


	@Override
	public void onPicRotLeft(final String groupId, final int position) {
		rotatePic(groupId, position, false);
	}

	@Override
	public void onPicRotRight(final String groupId, final int position) {
		rotatePic(groupId, position, true);
	}

	@Override
	public void onPicAdd(final String groupId) {
		// do nothing
	}

	@Override
	public void onPicDel(final String groupId, final int position) {
		// do nothing
	}

	@Override
	public void onPicShare(final String groupId, final int position) {
		// do nothing
	}

	@Override
	public void onPicEditUpdate(final MultiPicPagerDialog.PHOTO_EDIT_MODE mode, final String groupId, final int position) {
		// Only the two rotation modes are handled; every other edit mode does nothing here.
		switch (mode) {
		case ROT_LEF:
		case ROT_RIGHT:
			// The open picture dialog is refreshed first, at the rotated picture's position,
			// before the list screens are refreshed.
			MultiPictureDialogManager.refreshDialog(false, true, position);

			if (context instanceof MainTabActivity) {
				((MainTabActivity)context).refreshCalendarFragment();
				((MainTabActivity)context).refreshDiaryListFragment();
			} else if (picUpdateListener != null) {
				// Outside the tab screen the only refresh path is the callback set through
				// setPicUpdateListener; with none set, nothing else is refreshed.
				picUpdateListener.execute(null);
			}
			break;
		default:
			break;
		}

	}

	public void setPicUpdateListener(final Callback picUpdateListener) {
		this.picUpdateListener = picUpdateListener;
	}

	/**
	 * Holds the row's child views, found once and stored as the view's tag so recycled rows reuse
	 * them; position and groupId are recorded only when the row is first inflated.
	 */
	class ViewHolder {
		public int position;
		public String groupId;
		public TextView context;
		public ImageButton tagBtn;
		public TextView yearMonthDay;
		public TextView hourMin;
		public TextView locationBtn;
		public ImageButton smallStampBtn;
		public TextView dayOfMonth;
		public TextView dayOfWeek;
		public ImageView dateIcon;
		public GridImageView multiPicLayout;
		public LinearLayout horizontalScrollView;
		public ConstraintLayout cardItem;
		public TextView dayOfMonthOld;
		public TextView dayOfWeekOld;
	}
}
