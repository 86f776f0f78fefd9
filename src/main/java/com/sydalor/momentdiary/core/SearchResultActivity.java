/*
 * Activity that lists the diaries matching a keyword or tag search, limited to an optional date
 * span. The search criteria are read from intent extras before super.onCreate. getDiaryFilter
 * joins the keyword or tag filter with a time span filter using AND. refreshDiaryList re-queries
 * with the current order, and the order button flips that order and queries again. Each resume
 * shows the empty message when the count is zero.
 */
package com.sydalor.momentdiary.core;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.database.DBUtils;
import com.sydalor.momentdiary.diary.AndFilter;
import com.sydalor.momentdiary.diary.DiaryFilter;
import com.sydalor.momentdiary.diary.KeywordFilter;
import com.sydalor.momentdiary.diary.TagSearchFilter;
import com.sydalor.momentdiary.diary.TimeSpanDiaryFilter;
import com.sydalor.momentdiary.widget.SearchBarView;

import java.util.Date;

public class SearchResultActivity extends AbstractDiaryActivity {
    /**
     * Extra keys that callers use to pass the search criteria.
     */
    public static final String INTENT_EXTRA_KEY_KEYWORD = "keyword";
    public static final String INTENT_EXTRA_KEY_DATE_FROM = "from";
    public static final String INTENT_EXTRA_KEY_DATE_TO = "to";
    public static final String INTENT_DATE_ORDER = "order";
    public static final String INTENT_EXTRA_KEY_TAG = "tag";
    public static final String INTENT_EXTRA_IS_TAG = "is_tag";

    /**
     * 日記の表示順
     */
    private DBUtils.Order dateOrder = DBUtils.Order.NONE;

    /**
     * 検索キーワード
     */
    private String searchText = "";

    /**
     * 検索範囲の始まりの日付
     */
    private Date dateFrom = DateUtils.getMinDate();

    /**
     * 検索範囲の終わりの日付
     */
    private Date dateTo = DateUtils.getMaxDate();

    /**
     * タグ検索を行う場合の判定
     * true :タグ検索
     */
    private Boolean isTag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Without extras the field defaults stay: empty keyword, min and max dates, order NONE and
        // no tag search.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            searchText = bundle.getString(INTENT_EXTRA_KEY_KEYWORD);
            // getLong gives 0 when the key is absent, and 0 becomes null, which means no bound for
            // the time span filter. A bound of exactly 0 ms is therefore treated as missing too.
            dateFrom = new Date(bundle.getLong(INTENT_EXTRA_KEY_DATE_FROM));
            if(dateFrom.getTime() == 0){
                dateFrom = null;
            }
            dateTo = new Date(bundle.getLong(INTENT_EXTRA_KEY_DATE_TO));
            if(dateTo.getTime() == 0){
                dateTo = null;
            }
            // Any value above zero selects descending order; 0 or a missing key gives ascending.
            // Once extras exist, NONE is never kept.
            dateOrder = bundle.getInt(INTENT_DATE_ORDER) > 0 ? DBUtils.Order.DESCEND : DBUtils.Order.ASCEND;
            // getBoolean gives false when the key is absent, so the search falls back to keywords.
            isTag = bundle.getBoolean(INTENT_EXTRA_IS_TAG);
        }
        super.onCreate(savedInstanceState);

        HeaderAndFooterUI.drawBackground(findViewById(R.id.header));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.core_activity_search_result);
    }

    @Override
    protected DiaryFilter getDiaryFilter() {
        // 検索指定があるときはタグかキーワードかで生成する
        DiaryFilter filter;
        // searchText is null here if the extras lacked the keyword key, because Bundle.getString
        // returns null for a missing key.
        if (isTag) {
            filter = new TagSearchFilter(searchText);
        } else {
            filter = new KeywordFilter(searchText);
        }
        // AND 検索
        return new AndFilter(filter, new TimeSpanDiaryFilter(dateFrom, dateTo));
    }

    @Override
    public void onResume() {
        super.onResume();
        // diaryCount is checked on each resume, so the empty message follows the latest query.
        showMessageIfNoResultFound();
        setEmptyTextColor();
    }

    private void showMessageIfNoResultFound() {
        findViewById(R.id.emptyText).setVisibility(
                diaryCount > 0 ? View.GONE : View.VISIBLE
                );
    }

    /**
     * 日付による並び順を反転する
     */
    public void onOrderBtnClick(View v) {
        // The reversed order is stored in the field, so later calls to refreshDiaryList keep it.
        dateOrder = dateOrder.reverse();
        diaries = queryDiaries(dateOrder);
        setAdapter();
    }

    /**
     * closeボタンイベント
     */
    public void onCloseBtnClick(View v) {
        finish();
    }

    @Override
    protected void switchView() {
    }

    private void setEmptyTextColor() {
        ((TextView) findViewById(R.id.emptyText)).setTextColor(StyleManager.getTextColor());
    }

    @Override
    protected void refreshDiaryList() {
        // The list view is updated first, then the query runs with the stored order, so a refresh
        // does not reset a reversed order.
        updateListView();
        // 現在の日記表示の並び順を保持してリストをリフレッシュ.
        diaries = queryDiaries(dateOrder);
        setAdapter();
        setDiaryCount(diaryCount);
        // The instanceof test is also false when searchBarView is null, so the refresh is skipped
        // in that case.
        if (searchBarView instanceof SearchBarView) {
            ((SearchBarView) searchBarView).refreshView();
        }
    }

}
