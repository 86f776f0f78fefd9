/*
 * Base screen for diary lists: subclasses supply the layout, and this class loads diaries into a
 * ListView page by page, restores the scroll position, and handles the options and long-press
 * menus. onCreate injects dependencies, runs the startup prompts only on a fresh start, and builds
 * the list, the read-more footer and the search bar; each onResume then applies colors and reruns
 * refreshDiaryList. refreshDiaryList works out the total and the footer state in updateListView,
 * queries diaries in updateAdapter, pushes shared display settings to DiaryDisplayItem and shows
 * the count. Paging is held in countPushedReadMore, which sets how many diaries are queried, and
 * the scroll position saved in onPause or on a read-more tap is reapplied after each reload.
 */
package com.sydalor.momentdiary.core;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.ProductManager;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.activities.edit_diary_activity.AddActivity;
import com.sydalor.momentdiary.announcement.EncourageKeyboardSettingActivity;
import com.sydalor.momentdiary.cloudbackup.AutoCloudBackupManager;
import com.sydalor.momentdiary.cloudbackup.CloudBackupActivity;
import com.sydalor.momentdiary.database.DBUtils;
import com.sydalor.momentdiary.database.shop.sticker.StickerTableNormalizer;
import com.sydalor.momentdiary.diary.DefaultDiaryFilter;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.diary.DiaryDisplayItem;
import com.sydalor.momentdiary.diary.DiaryFilter;
import com.sydalor.momentdiary.pref.PrefActivity;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.ClipboardManager;
import com.sydalor.momentdiary.utils.DiaryUtils;
import com.sydalor.momentdiary.utils.LocaleUtil;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.virtualcurrency.VirtualCurrencyUtil;
import com.sydalor.momentdiary.widget.SearchBarView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public abstract class AbstractDiaryActivity extends AbstractMomentdiaryActivity {

    /**
     * Page size: the list loads countPushedReadMore times this many diaries, e.g. 30 after launch
     * and 60 after one read-more tap.
     */
    protected static final int DEFAULT_VIEW_COUNT = 30;

    protected ListView listView;

    /**
     * Current query result; replaced on every refresh and handed to the adapter by setAdapter.
     */
    protected List<Diary> diaries;
    protected ArrayAdapter<Diary> adapter;

    protected String dateOrderPref;
    /**
     * Adapter position and pixel offset of the first visible row, saved by memorizeScrollPosition
     * and reapplied at the end of updateListView.
     */
    protected int mPosition = 0;
    protected int mPositionY = 0;
    protected View searchBarView;
    /**
     * Total number of diaries matching the filter; on the time-trip result screen, the number of
     * random diaries returned instead.
     */
    protected int diaryCount = 0;
    /**
     * Number of pages requested; it starts at 1 and only grows, by one per read-more tap.
     */
    protected int countPushedReadMore = 1;
    protected int viewingDiaryCount = 0;
    /**
     * Tracks whether readmoreView is attached as the list footer, so that it is added at most
     * once.
     */
    protected boolean isFooterExist = false;
    protected View readmoreView = null;
    /**
     * Set when the add screen is opened, so that the next saved scroll position goes back to the
     * top instead of the current row.
     */
    protected boolean addFlg = false;
    /**
     * False until the adapter has been created and attached; after that, refreshes reuse the same
     * adapter and only swap its contents.
     */
    protected boolean isSetAdapter = false;
    private DBUtils.Order order = DBUtils.Order.NONE;

    @Inject
    protected InternalStorageManager internalStorageManager;
    @Inject
    private DiaryBizLogic diaryBizLogic;
    @Inject
    private Preferences pref;
    @Inject
    private AutoCloudBackupManager autoCloudBackupManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fills the @Inject fields declared on this class; it must run before the startup dialog
        // checks below, which read pref and diaryBizLogic.
        Injection.injectActivity(this, AbstractDiaryActivity.class);

        super.onCreate(savedInstanceState);

        // プロセスキルからの復帰時にもここが呼ばれるが、その時にダイアログを出したくないので保存等から復帰したかどうかを判断
        if(savedInstanceState == null) {
            checkIsShowAllSyncDialog();
        }

        // Order matters: initListView looks up the list inside the layout that the subclass
        // installs in initLayout, and the first refreshDiaryList in onResume needs the listView
        // and readmoreView set up here.
        initLayout();
        initListView();
        initSearchBar();
        showGetPointMessageByLaunch();
        StickerTableNormalizer.showGrantCandyToast(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        setDiariesBackground();
        StyleManager.applyAll(this);

        // Requerying on every resume reloads the list from the database and reapplies the scroll
        // position saved in onPause.
        refreshDiaryList();

        showGetPointMessageByEdit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving the position here lets the next onResume refresh return to the same row.
        memorizeScrollPosition();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(ProductManager.isVanillaType()) {
            VirtualCurrencyUtil.requestCurrentPoint(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(searchBarView instanceof SearchBarView) {
            ((SearchBarView)searchBarView).removeDialog();
        }
    }

    protected abstract void initLayout();

    protected void initListView() {
        listView = (ListView) findViewById(android.R.id.list);
        // Long-pressing a row now opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        //readmore作成
        readmoreView = getLayoutInflater().inflate(R.layout.core_g_part_readmore, null);
        // A tap requests one more page and saves the scroll position so the list stays on the same
        // row after reloading. The loading label stays until updateListView resets the text or
        // removes the footer.
        readmoreView.setOnClickListener(v -> {
            TextView txt = (TextView)readmoreView.findViewWithTag("load");
            txt.setText("Loading...");
            countPushedReadMore++;
            memorizeScrollPosition();
            refreshDiaryList();
        });
    }

    protected void initSearchBar() {
        searchBarView = (SearchBarView) findViewById(R.id.searchBarView);
    }

    /**
     * Order matters: updateListView sets diaryCount and the footer first, and updateAdapter then
     * queries with the same page count. setDiaryCount shows whichever count was set last, which on
     * the time-trip screen is the one from updateAdapter.
     */
    protected void refreshDiaryList() {
        //List view の更新
        this.updateListView();

        //Adapterの更新
        this.updateAdapter();

        // Adapterの共通情報を更新する
        updateAdapterCommonInfo();

        //日記の合計数
        this.setDiaryCount(diaryCount);

        if(searchBarView instanceof SearchBarView) {
            ((SearchBarView)searchBarView).refreshView();
        }
    }

    /**
     * Adapterに設定する値のうち、common(Activityからのみ設定すれば良い)なものは、このメソッドで設定する
     */
    private void updateAdapterCommonInfo() {
        DiaryDisplayItem.setIsDisplayingSmallTag(pref.isSmallTagStamp());
        DiaryDisplayItem.setStyle(pref.getIconTheme().equals("classic") ? StyleManager.Style.CLASSIC : StyleManager.Style.FLAT);

        // 日記項目の背景色をsetする
        int backColor = pref.getBackgroundColor();
        // The HSV value component (0 to 1) decides whether the background counts as dark: below
        // 0.6 is dark, e.g. pure black has value 0 and pure white has value 1.
        float[] hsv = new float[3];
        Color.colorToHSV(backColor, hsv);
        if (hsv[2] < 0.6) {
            // 暗い背景
            DiaryDisplayItem.setBackGroundColor(Color.parseColor("#ffffff")); // 背景色(白)
            // Flat風の場合日数テキストカラーが白にする
            DiaryDisplayItem.setDayOfMonthTextColor(Color.parseColor(pref.getIconTheme().equals("classic") ? "#000000" : "#ffffff"));
        }
        else {
            // 明るい背景
            DiaryDisplayItem.setBackGroundColor(Color.parseColor("#000000")); // 背景色(黒)
            DiaryDisplayItem.setDayOfMonthTextColor(Color.parseColor("#000000"));
        }
    }

    protected void updateAdapter(){
        // The time-trip result screen shows a random selection rather than an ordered page, so its
        // count comes from the list size instead of countAllDiary.
        if(this instanceof TimetripResultActivity) {
            // タイムトリップ結果画面の場合
            diaries = queryRandomDiary();
            diaryCount = diaries.size();
            setAdapter();
        }
        else {
            dateOrderPref = pref.getDiaryDisplayOrder();

            // Any stored value other than "descending" falls back to ascending order.
            if(dateOrderPref.equals("descending")) {
                order = DBUtils.Order.DESCEND;
            }
            else{
                order = DBUtils.Order.ASCEND;
            }

            diaries = queryDiaries(order);
            setAdapter();
        }
    }

    protected void setAdapter() {
        // The first call creates the adapter around the current diaries and wires up the list
        // view. Later calls only replace the adapter's contents, so the list keeps the same
        // adapter object.
        if(!isSetAdapter) {
            initAdapter();
            listView.setAdapter(adapter);
            listView.setClickable(false);
            // Tapping a row reloads the list rather than opening the diary.
            listView.setOnItemClickListener((parent, view, position, id) -> AbstractDiaryActivity.this.refreshDiaryList());
            isSetAdapter = true;
        } else {
            resetAdapter();
        }
        ((DiaryArrayAdapter)adapter).setEnableViewClick(true);
    }

    private void resetAdapter() {
        // Clears the existing adapter, refills it with the newly queried diaries, and then
        // notifies the list once.
        adapter.clear();
        for(Diary d : diaries) {
            adapter.add(d);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Subclasses override this to narrow both the count and the query; the base class returns the
     * shared default filter.
     */
    protected DiaryFilter getDiaryFilter() {
        return DefaultDiaryFilter.INSTANCE;
    }

    protected void initAdapter() {
        adapter = new DiaryArrayAdapter(this, R.layout.core_g_part_diary_list_item, diaries);
        ((DiaryArrayAdapter)adapter).setListView(listView);
    }

    @SuppressLint("NewApi")
    protected void updateListView() {
        diaryCount = countAllDiary();
        // Example: with 75 diaries, two pages give 60 < 75, so the footer stays and its label is
        // reset; three pages give 90 >= 75, so the footer is removed.
        viewingDiaryCount = countPushedReadMore * DEFAULT_VIEW_COUNT;

        // The footer is only added when there is more than one page of diaries and the loaded
        // pages do not cover them all.
        if(diaryCount > DEFAULT_VIEW_COUNT){
            if(viewingDiaryCount < diaryCount){
                if(!isFooterExist){
                    listView.addFooterView(readmoreView);
                    isFooterExist = true;
                }

                TextView txt = (TextView)readmoreView.findViewWithTag("load");
                txt.setText(R.string.core_more_diaries);
            } else {
                try{
                    listView.removeFooterView(readmoreView);
                    isFooterExist = false;
                } catch (Exception e) {
                    Log.e(e);
                    readmoreView.setVisibility(View.GONE);
                }
            }
        }

        // This second check also removes the footer when the total is at most one page, e.g. after
        // deletions shrink it below 30.
        if(viewingDiaryCount >= diaryCount) {
            try{
                listView.removeFooterView(readmoreView);
                isFooterExist = false;
            } catch (Exception e) {
                Log.e(e);
                readmoreView.setVisibility(View.GONE);
            }
        }

        listView.setSelectionFromTop(mPosition, mPositionY);
    }

    protected List<Diary> queryDiaries(DBUtils.Order order) {
        // The limit is recomputed from the page count so that the query and the footer logic in
        // updateListView agree on how many diaries are shown.
        viewingDiaryCount = countPushedReadMore * DEFAULT_VIEW_COUNT;
        if (this instanceof DiaryListActivity) {
            // コンテンツ一覧の場合はフィルターをかけない
            return diaryBizLogic.findDiaries(order, viewingDiaryCount);
        }
        else {
            return diaryBizLogic.findDiaries(getDiaryFilter(), order, viewingDiaryCount);
        }
    }

    protected List<Diary> queryRandomDiary(){
        return diaryBizLogic.findRandomDiary();
    }

    /**
     * The saved background color is applied to the list layout and the search bar; the background
     * image is shown only when it is enabled and the layout has an image view.
     */
    protected void setDiariesBackground() {
        int backColor = pref.getBackgroundColor();
        findViewById(R.id.layout_diary_list).setBackgroundColor(backColor);

        if (searchBarView != null) {
            searchBarView.setBackgroundColor(backColor);
            ((SearchBarView)searchBarView).setTextColor();
        }

        ImageView bgImageView = (ImageView) findViewById(R.id.background_image_view);
        if(bgImageView != null) {
            if(pref.isBgImageEnabled()) {
                bgImageView.setVisibility(View.VISIBLE);
                bgImageView.setImageURI(pref.getBgImageUri());
            } else {
                bgImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void memorizeScrollPosition() {
        // After the add screen has been opened, the position resets to the top once and the flag
        // is cleared. Otherwise the first visible position is saved, along with the top of the
        // first child view, which is negative when that row is partly scrolled off.
        if(addFlg){
            mPosition = 0;
            mPositionY = 0;
            addFlg = false;
        } else {
            mPosition = listView.getFirstVisiblePosition();
            if (listView.getCount() == 0) {
                // イベントによる移動なし
            }
            else {
                // 一つ Diary を読み込んで、そのTopのマージンを読み取っている。
                View v = listView.getChildAt(0);
                // If the adapter has items but no child has been laid out yet, the offset falls
                // back to 0.
                if(v == null) {
                    mPositionY = 0;
                    return;
                }
                mPositionY = v.getTop();

            }
        }
    }

    protected void setDiaryCount(int diaryCount) {
        TextView nod = (TextView) findViewById(R.id.diaryCountTxt);
        if (nod != null) {
            // Concatenating with an empty string turns the int into text, so setText does not
            // treat the number as a string resource id.
            nod.setText("" + diaryCount);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem menuItem;

        // Item id 0 opens the add screen and id 1 opens preferences; onMenuItemSelected dispatches
        // on these ids.
        menuItem = menu.add(0, 0, 0, R.string.core_and_scroll_calendar_op_menu_new);
        menuItem.setIcon(android.R.drawable.ic_menu_edit);

        menuItem = menu.add(0, 1, 1, R.string.activities_and_core_and_scroll_calendar_op_menu_pref);
        menuItem.setIcon(android.R.drawable.ic_menu_preferences);

        return true;
    }

    @Override
    public boolean onMenuItemSelected(int fId, MenuItem item) {
        super.onMenuItemSelected(fId,item);

        switch (item.getItemId()) {
            case 0:
                startAddActivity(false);
                return true;
            case 1:
                startPref();
                return true;
            // Id 2 is not added in this class; it reaches switchView only if a subclass adds an
            // item with that id, and the base switchView does nothing.
            case 2:
                switchView();
                return true;
        }

        // Returns true for every item, whether or not it was handled.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo contextMenuInfo) {
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        Diary diary = adapter.getItem(adapterContextMenuInfo.position);

        // A diary belongs to a group, and every diary in the same group is checked.
        List<Diary> diaries = diaryBizLogic.findDiariesByGroupId(diary.getGroupId());
        boolean imageNotExist = false;
        for(Diary eachDiary : diaries) {
            // Edit is offered only if every picture diary in the group still has its file in
            // internal storage; a single missing file hides it.
            if(eachDiary.getCategory().isPicture() && !internalStorageManager.isDiaryFileExists(eachDiary.getBackupId())) {
                imageNotExist = true;
                break;
            }
        }

        menu.setHeaderTitle(R.string.core_and_scroll_calendar_context_title);
        if(!imageNotExist) {
            // Ids 1000 to 1003 are matched in onContextItemSelected.
            menu.add(0, 1000, 0, R.string.common_action_edit);
        }
        menu.add(0, 1001, 0, R.string.common_action_delete);
        menu.add(0, 1002, 0, R.string.common_action_share);
        menu.add(0, 1003, 0, R.string.activities_and_core_dia_edit_2);
        super.onCreateContextMenu(menu, v, contextMenuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The diary is looked up through the list view, using the position from the long-press
        // menu info.
        Diary diary = (Diary)listView.getItemAtPosition(info.position);
        List<Diary> listDiary = diaryBizLogic.findDiariesByGroupId(diary.getGroupId());
        // Edit, share and copy act on the group's first diary, while delete receives the whole
        // group.
        Diary diary1 = listDiary.get(0);
        AlertDialog alertDialog;

		switch (item.getItemId()) {
            case 1000:
                DiaryUtils.editDiary(this, diary1);
                ret = true;
                break;
            case 1001:
                alertDialog = makeAlertDialogForDeleteDiary(listDiary);
                alertDialog.show();
                ret = true;
                break;
            case 1002:
                DiaryUtils.shareDiary(this, diary1, internalStorageManager);
                ret = true;
                break;
            case 1003:
                // Copies only the diary's text to the clipboard.
                ClipboardManager.setText(diary1.getDiaryTxt());
                ret = true;
                break;
			default:
				ret = super.onContextItemSelected(item);
				break;
        }
        return ret;
    }

    protected void startPref() {
        Intent intentPref = new Intent(this, PrefActivity.class);
        startActivity(intentPref);
    }

    protected void switchView() {
    }

    protected AlertDialog makeAlertDialogForDeleteDiary(final List<Diary> delList){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.core_and_scroll_calendar_alert_title_delete_diary);
        builder.setMessage(R.string.core_and_scroll_calendar_alert_msg_delete_diary);
        // On confirmation, every diary in the group is deleted along with its stored files and the
        // list is reloaded. An automatic cloud backup then starts if backup-on-save timing is
        // enabled.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            DiaryUtils.deleteDiary(delList, internalStorageManager, diaryBizLogic);
            refreshDiaryList();
            if(autoCloudBackupManager.getTiming(AutoCloudBackupManager.Timing.ON_SAVE)) {
                autoCloudBackupManager.startAutoCloudbackup(this, true);
            }
        });
        // Cancel only closes the dialog.
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {});

        return builder.create();
    }

    /**
     * The base class returns null, so startAddActivity sends no date; subclasses can return a date
     * to preset it for the new diary.
     */
    protected Calendar getNewDiaryDate() {
        return null;
    }

    protected void startAddActivity(boolean isStartWithCamera) {
        Intent intent = new Intent(this, AddActivity.class);
        intent.putExtra("CAMERA", isStartWithCamera);
        intent.putExtra(Intent.EXTRA_TEXT, "");
        Calendar calendar = getNewDiaryDate();
        if (calendar != null) {
            // The date is passed as a string in the universal date-time format from DateUtils.
            DateFormat sdf = DateUtils.getDateTimeForUniversal();
            String date = sdf.format(calendar.getTime());
            intent.putExtra("DATE", date);
        }
        // Makes the memorizeScrollPosition call in onPause, as the add screen opens, reset the
        // saved scroll to the top.
        addFlg = true;
        startActivity(intent);
    }

    protected int countAllDiary(){
        // The total is counted with getDiaryFilter, so subclasses that override the filter change
        // the count as well.
        return diaryBizLogic.countDiaries(getDiaryFilter());
    }

    private List<Diary> getMoreDiaries(DBUtils.Order order, int limit) {
        if (diaries == null  || diaries.isEmpty()) {
            return diaryBizLogic.findMoreDiaries("", 0L, order, limit);
        } else {
            Diary d = diaries.get(diaries.size() - 1 );
            return diaryBizLogic.findMoreDiaries(d.getBackupId(), d.getUtc().getTime(), order, limit);
        }
    }

    private int getDiaryPosition(Diary diary, List<Diary> diList, DBUtils.Order order) {
        if (diList == null || diList.isEmpty()) {
            return 0;
        }

        int posStart = 0;
        int posEnd = diList.size() - 1;

        if (order == DBUtils.Order.ASCEND) {
            if (diary.getUtc().getTime() <= diList.get(posStart).getUtc().getTime()) {
                return posStart;
            }
            while (Math.abs(posEnd - posStart) > 1) {
                if (diary.getUtc().getTime() > diList.get((posStart + posEnd) / 2).getUtc().getTime()) {
                    posStart = (posEnd + posStart)/2;
                }
                else {
                    posEnd = (posEnd +  posStart)/2;
                }
            }
            return posStart + 1;
        }
        else {
            if (diary.getUtc().getTime() >= diList.get(posStart).getUtc().getTime()) {
                return posStart;
            }
            while (Math.abs(posEnd - posStart) > 1) {
                if (diary.getUtc().getTime() < diList.get((posStart + posEnd) / 2).getUtc().getTime()) {
                    posStart = (posEnd + posStart) / 2;
                }
                else {
                    posEnd = (posEnd +  posStart)/2;
                }
            }
            return posStart + 1;
        }
    }

    /**
     * 【バニラ版限定機能】
     * 初回起動時にポイントを獲得できた場合、おかわりキャンディボタンのキャンセル設定を解除する
     */
    private void showGetPointMessageByLaunch() {
        // Outside the vanilla product this does nothing.
        if(ProductManager.isVanillaType()) {
            if(!VirtualCurrencyUtil.getPointByFirstLaunch())    return;

            pref.setIsCancelCandyButton(false);
        }
    }

    /**
     * 【バニラ版限定機能】
     * 日記の初編集済みで SHOW_FIRST_EDIT_TOAST 設定が false の場合に、
     * SHOW_FIRST_EDIT_TOAST 設定をtrueにするだけ
     */
    private void showGetPointMessageByEdit() {
        if(ProductManager.isVanillaType()) {
            // The flag is only ever set to true here, never cleared.
            if(!pref.isShowFirstEditToast() && pref.isFirstEditDiary()) {
                pref.setIsShowFirstEditToast(true);
            }
        }
    }

    /**
     * 「全ての日記を同期しよう！」ダイアログを表示する
     */
    private void checkIsShowAllSyncDialog() {
        // 対象外の製品または未ログインの場合は表示できないのでそのままキーボード設定アナウンス
        if(!(ProductManager.isVanillaType() || ProductManager.isAuType())
                || !pref.isUserPresent()) {
            // Every path that does not show the sync prompt ends in showKeyboardAnnounceDialog,
            // and so does the prompt's No button.
            showKeyboardAnnounceDialog();
            return;
        }

        // 起動フラグ付きで起動され、表示設定が有効な場合にダイアログを表示する
        if(getIntent().getBooleanExtra("is_start_from_momentdiary", false) && pref.getIsShowAllSyncDialog()) {
            // 2017/09/09 ～ 2017/10/03 の間に画像付き日記があれば表示する
            Calendar from = Calendar.getInstance();
            from.set(2017, Calendar.SEPTEMBER, 9, 0, 0, 0);
            Calendar to = Calendar.getInstance();
            to.set(2017, Calendar.OCTOBER, 3, 23, 59, 59);
            if(diaryBizLogic.countDiariesWithPicture(null, from.getTime(), to.getTime()) == 0) {
                showKeyboardAnnounceDialog();
                return;
            }

            // タイトルを画像付きに
            RelativeLayout titleLauout = (RelativeLayout)View.inflate(this, R.layout.common_dialog_icon_title, null);
            ((ImageView)titleLauout.findViewById(R.id.iconImage)).setImageResource(R.drawable.under_construction);
            ((TextView)titleLauout.findViewById(R.id.titleTxt)).setText(R.string.dialog_encourage_all_sync_title);

            // このダイアログを表示しないチェックボックス
            CheckBox cb = new CheckBox(this);
            // Both buttons read this checkbox, so ticking it turns the prompt off for later
            // launches whichever answer is given.
            cb.setText(R.string.tilemenu_msg_never_show);

            new AlertDialog.Builder(this)
                    .setMessage(R.string.dialog_encourage_all_sync_msg)
                    .setView(cb)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        if(cb.isChecked()) {
                            pref.setIsShowAllSyncDialog(false);
                        }
                        // Yes opens the cloud backup screen with the allSync flag set.
                        Intent intent = new Intent(this, CloudBackupActivity.class);
                        intent.putExtra("allSync", true);
                        startActivity(intent);
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                        if(cb.isChecked()) {
                            pref.setIsShowAllSyncDialog(false);
                        }
                        // No records the checkbox choice and then moves on to the keyboard
                        // announcement.
                        showKeyboardAnnounceDialog();
                        dialog.dismiss();
                    })
                    .setCustomTitle(titleLauout)
                    .create()
                    .show();

        }
        else {
            showKeyboardAnnounceDialog();
        }
    }

    private void showKeyboardAnnounceDialog() {
        // Users who chose to skip the announcement never see it.
        if(pref.getSkipEncourageKeyboard()) return;

        // The keyboard-setting screen opens only for the vanilla product, when started with the
        // is_start_from_momentdiary flag, and when LocaleUtil.isJPLocale reports true.
        if(ProductManager.isVanillaType() &&
                getIntent().getBooleanExtra("is_start_from_momentdiary", false) && LocaleUtil.isJPLocale()) {
            Intent intent = new Intent(this, EncourageKeyboardSettingActivity.class);
            startActivity(intent);
        }
    }

}
