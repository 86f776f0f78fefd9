/*
 * Lists diary entries that match a keyword and a date range, and offers edit, share and delete on
 * each through a context menu. onResume does the loading. It takes the search terms either from a
 * data URI, whose "from" query parameter selects between two kinds of link, or from the "keyword",
 * "from" and "to" extras. It then queries the database newest first and installs a fresh adapter.
 * Because the list is rebuilt there, deleteEntry and onConfigurationChanged call onResume directly
 * to refresh it. The theme is chosen from the background colour before setContentView. In the
 * standard layout the header and footer get a skin tile or the header colour, and the result count
 * is shown.
 */
package com.sydalor.momentdiary.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import access.analysis.session.SessionTracker;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sydalor.momentdiary.DeviceVariant;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.db.DatabaseHelper;
import com.sydalor.momentdiary.db.SortOrder;
import com.sydalor.momentdiary.model.DiaryEntry;
import com.sydalor.momentdiary.pref.AppPreferences;
import com.sydalor.momentdiary.storage.ImageStorage;
import com.sydalor.momentdiary.util.DateRange;

import java.io.IOException;
import java.util.List;

/**
 * 
 *         日記一覧を表示するアクティビティ
 */
public class SearchResultActivity extends ListActivity 
{
	/**
	 * Package-private index of the list item that Enter opens in dispatchKeyEvent.
	 */
	int selectedPosition;
	
	private GoogleAnalyticsTracker tracker;	
	private SessionTracker analyticsSession = null;

	/**
	 * 指定されたIDの日記を削除する
	 * 
	 * @param id
	 *            削除する日記のID
	 * @param type
	 *            日記の種類
	 */
	public final void deleteEntry(String id, int type) {
		// The database row is deleted first; for types 1 to 3 the matching .jpg is removed too,
		// and other types leave files alone.
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
		dbHelper.delete(id);

		switch (type) {
		case 1:
		case 2:
		case 3:
			ImageStorage.getInstance(this);
			
			String jpgExt = ".jpg";
			ImageStorage.deleteFile(id, jpgExt);
			break;
		}

		// リストを再読み込み
		onResume();
	}

	/**
	 * 検索した日記をデータベースから取得する
	 * 
	 * @param str_
	 *            検索ワード
	 * @param from
	 *            検索範囲の開始日時
	 * @param to
	 *            検索範囲の終了日時
	 * @return データベースから取得した日記のリスト
	 */
	private List queryDiaries(String str_, String from, String to) 
	{
		String query = str_;
		
		List diaries = null;
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
		// データベースから日記をロード
		if (from == null || from.equals("")) {
			// Used when from is null or empty: the search spans the fixed default range; otherwise
			// from and to pass through unchanged, so a null to can reach the search.
			diaries = dbHelper.search(new String[] { query }, "1900-01-01T00:00:00+0000",
					"2100-12-31T23:59:59+0000", null, SortOrder.DESCEND);
		} else {
			Log.i("MomentDiary", "dateFrom = " + from + " dateTo = "+to);

			diaries = dbHelper.search(new String[] { query }, from,
					to, null, SortOrder.DESCEND);
		}

		return diaries;
	}

	// 編集画面を開く
	private void openEditor(String id) {
		Intent intent = new Intent(this, EditActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only key-down events are handled, so one press of Enter opens the editor once rather
		// than on both down and up.
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch(event.getKeyCode())
			{
				case KeyEvent.KEYCODE_ENTER:
					final ListView lv = getListView();
					// Enter acts only while the list has focus, and the event is still passed to
					// the superclass afterwards.
					if(lv.hasFocus())
					{
						//現在選択されているアイテムを選択
						final DiaryEntry diary = (DiaryEntry)lv.getItemAtPosition(this.selectedPosition);
						openEditor(diary.getId());
					}				
					break;
				default:
					break;
			}
		}
		return super.dispatchKeyEvent(event);
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    // Calling onResume after a configuration change rebuilds the adapter and reapplies the
	    // colours.
	    super.onConfigurationChanged(newConfig);
	    this.onResume();
	}

	/**
	 * コンテキストメニューの選択時のコールバック
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// リストの取得
		final ListView lv = getListView();
				
		// 日記の取得
		final DiaryEntry diary = (DiaryEntry)lv.getItemAtPosition(info.position);
		
		// These ids match those added in onCreateContextMenu: 1000 edits, 1001 deletes, 1002
		// shares.
		switch (item.getItemId()) {
		case 1000:
			openEditor(diary.getId());
			return true;

		case 1001:
			// ID値の取得
			final String id = diary.getId();
			// 種類の取得
			int type = diary.getType();

			// 削除確認ダイアログの設定
			AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
			alertDlg.setTitle(R.string.alert_delete_diary);
			alertDlg.setMessage(R.string.alert_delete_diary_messege);
			// Deletion happens only when the OK listener runs, using the id and type captured
			// here.
			alertDlg.setPositiveButton(android.R.string.ok,
					new DeleteConfirmListener(this, id, type));
			alertDlg.setNegativeButton(android.R.string.cancel,
					new DeleteCancelListener(this));

			// ダイアログの表示
			alertDlg.create().show();
			return true;

		case 1002:
			Intent shareintent = new Intent(android.content.Intent.ACTION_SEND);
			shareintent.setType("text/plain");
			shareintent.putExtra(android.content.Intent.EXTRA_TEXT, diary.getText());
			shareintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// For picture types 1 to 3 the share switches to the JPEG file; if storage is
			// unavailable or the file can't be prepared, nothing is shared and the item still
			// counts as handled.
			if (diary.getType() == 2
					|| diary.getType() == 1
					|| diary.getType() == 3) {
				//SDカードが使用可能かチェック
				ImageStorage imgStg = ImageStorage.getInstance(this);				
				if(!imgStg.isStorageAvailable()){
					// 使用できない場合は共有しない
					return true;
				}
				try {
					ImageStorage.prepareFile(diary.getId(), ".jpg");
				} catch (IOException e) {
					e.printStackTrace();
					return true;
				}
				Uri uri = Uri.parse("file://" + ImageStorage.getFile(diary.getId(), ".jpg").getPath());
				shareintent.setType("image/jpeg");
				shareintent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			
			try {
				// The chooser has no title; if no app can handle the share, the exception is
				// printed and ignored.
				startActivity(Intent.createChooser(shareintent, null));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
				
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/** アクティビティが起動された際に呼び出される */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-00000000-0", this);
		tracker.trackPageView("/" + this.getClass().getSimpleName());
		
		// 専用版で呼ばれたかどうか
		if(DeviceVariant.isSpecialEdition(this)) {
			
			//TrackingService初期化
			com.sydalor.momentdiary.disney.TrackingService.init(this, "YOUR_TRACKING_ID");
			
			// アクセス解析初期化
			analyticsSession = new SessionTracker(this, "YOUR_SITE_ID");
			
		} 
		
		// テーマの設定
		AppPreferences pref = AppPreferences.getInstance(this);
		
		// 背景色によってテーマを設定
		if(pref.getBackgroundColor() == Color.BLACK)
		{
			// setTheme runs before setContentView so that it affects the inflated views; black and
			// white backgrounds get the dark and light themes, and any other colour gets the
			// default.
			setTheme(android.R.style.Theme_Black_NoTitleBar);
		}
		else if(pref.getBackgroundColor() == Color.WHITE)
		{
			setTheme(android.R.style.Theme_Light_NoTitleBar);
		}
		else
		{
			setTheme(android.R.style.Theme_NoTitleBar);
		}
	
		// レイアウトの設定
		if (DeviceVariant.isSpecialEdition(this)) {
			setContentView(R.layout.d_searchresult);
		} else {
			setContentView(R.layout.searchresult);
			
			// 検索件数を表示するTextViewに影を付加
			TextView nrText = (TextView)findViewById(R.id.num_diary_result);
			// Grey shadow with radius 2, offset 2 pixels right and down.
			nrText.setShadowLayer(2,2,2, Color.parseColor("#4e4e4e"));

		}

		// OK ボタン押下時の処理
		Button ok = (Button) findViewById(R.id.button_close_search);
		ok.setOnClickListener(new CloseSearchListener(this));

		// リストの選択時およびフォーカス時の処理
		ListView lv=getListView();
		lv.setOnItemSelectedListener(new ResultSelectionListener(this));
		// コンテキストメニュー登録
		registerForContextMenu(lv);
		lv.setScrollingCacheEnabled(false);

		// The session tracker exists only in the special edition, where onCreate also initialises
		// a tracking service; onPause, onResume and onDestroy pause, resume and stop it.
		if (analyticsSession != null) analyticsSession.start();
	}

	/**
	 * コンテキストメニューの作成時のコールバック
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(R.string.context_title);
		// Adding share (1002) before delete (1001) puts delete last in the menu.
		menu.add(Menu.NONE, 1000, Menu.NONE, R.string.context_menu1);
		menu.add(Menu.NONE, 1002, Menu.NONE, R.string.context_menu3);
		menu.add(Menu.NONE, 1001, Menu.NONE, R.string.context_menu2);

		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The analytics tracker is always started in onCreate, so it is stopped without a check.
		tracker.stop();
		
		if (analyticsSession != null) {
			analyticsSession.stop();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		if (analyticsSession != null) {
			analyticsSession.pause();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// A warning is shown when storage is unreadable, but the list is still loaded.
		if (!ImageStorage.isReadable()) {
			Toast.makeText(this,
					R.string.toast_cannot_read_storage, Toast.LENGTH_SHORT).show();
		}
		
		// 指定された日付を受け取る
		Intent intent = getIntent();
		Uri link = intent.getData();
 
		// Defaults for the range and the empty keyword; when extras are present they replace all
		// three values, even with null.
		String dateFrom = "1900-01-01T00:00:00+0000";
		String dateTo = "2100-12-31T23:59:59+0000";
		String str = "";
		if(link != null)
		{
			String mDate= link.getQueryParameter("from");
			// For a link whose "from" parameter matches this fixed marker, the date range is
			// applied only if DeviceVariant.isLinkEnabled allows it, and the keyword stays empty.
			if("socketslive".equals(mDate))
			{
				// DLから受け取った情報を取り出す
				if(DeviceVariant.isLinkEnabled(this)){
					String date = link.getQueryParameter("date");
					str = "";
					dateFrom = DateRange.startOf(date);
					dateTo = DateRange.endOf(date);
				}
				
			}
			else
			{
				// QRコードから情報を取り出す
				String date = link.getQueryParameter("date");
				// For any other link the keyword comes from the "search" parameter, and
				// DateRange.startOf and endOf derive both bounds from the single "date" parameter.
				String query = link.getQueryParameter("search");
				str = query;
				dateFrom = DateRange.startOf(date);
				dateTo = DateRange.endOf(date);
			}
		}
		else
		{
			// Without a link and without extras, the defaults and the empty keyword remain.
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				str = bundle.getString("keyword");
				dateFrom =  bundle.getString("from");
				dateTo =  bundle.getString("to");
			}
		}

		final DiaryListAdapter adapter;
		if (DeviceVariant.isSpecialEdition(this)) {
			adapter = new DiaryListAdapter(this, R.layout.d_list_item, queryDiaries(str, dateFrom, dateTo));
		} else {
			adapter = new DiaryListAdapter(this, R.layout.list_item, queryDiaries(str, dateFrom, dateTo));
		}
		// Each resume installs a new adapter, so returning from the editor or after a delete shows
		// current data.
		setListAdapter(adapter);

		int nrDiary = adapter.getCount();

		// 件数表示
		if(!DeviceVariant.isSpecialEdition(this)) {

			TextView nrDiaryView = (TextView) findViewById(R.id.num_diary_result);
			// The shown count is the number of returned results followed by a space, for example
			// "3 ".
			nrDiaryView.setText(nrDiary + " ");
		}
		
		// 背景色を設定
		if(!DeviceVariant.isSpecialEdition(this))
		{
			AppPreferences pref = AppPreferences.getInstance(this);
			
			//スキンの設定
			AppPreferences.getInstance(this);
			// Each recognised polka-dot skin maps to a tile drawable, and bg stays 0 for any other
			// value.
			String skin = AppPreferences.getSkin();
			int bg = 0;
			if(skin.equals(this.getString(R.string.skin_value_polka_dots_navy_blue))){
				bg = R.drawable.skin_tile_polkadots_navy; 
			}
			else if(skin.equals(this.getString(R.string.skin_value_polka_dots_pink))){
				bg = R.drawable.skin_tile_polka_dots_pink; 
			}
			else if(skin.equals(this.getString(R.string.skin_value_polka_dots_red))){
				bg = R.drawable.skin_tile_polka_dots_red; 
			}
			
			boolean successSetBg = false;
			if(bg != 0 && !skin.equals(this.getString(R.string.skin_value_none))){
				findViewById(R.id.header).setBackgroundResource(bg);
				findViewById(R.id.footer).setBackgroundResource(bg);
				successSetBg = true;
			}
			
			// Without a tile, the header and footer fall back to the plain header colour.
			if(successSetBg == false){
				int headerColor = pref.getHeaderColor();
				findViewById(R.id.header).setBackgroundColor(headerColor);
				findViewById(R.id.footer).setBackgroundColor(headerColor);
			}
			
			int backgroundColor = pref.getBackgroundColor();
			float[] hsv = new float[3];
			Color.colorToHSV(backgroundColor, hsv);
			findViewById(R.id.main_sr).setBackgroundColor(backgroundColor);
			TextView textView = (TextView)findViewById(android.R.id.empty) ;
			// The HSV value component runs from 0 to 1: black gives 0 and white gives 1, and below
			// 0.6 the empty-list text turns white to stay readable.
			if(hsv[2] < 0.6)
			{
				//文字色を白に
				textView.setTextColor(Color.WHITE);
			}
			else
			{
				textView.setTextColor(Color.BLACK);
			}
		}

		// resume rather than start, because start already ran in onCreate.
		if (analyticsSession != null) analyticsSession.resume();
	}
}
