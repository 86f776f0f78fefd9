package com.sydalor.momentdiary.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.LatestStickerView;
import com.sydalor.momentdiary.core.SearchResultActivity;
import com.sydalor.momentdiary.core.StyleManager;
import com.sydalor.momentdiary.dialog.SearchDialog;

/**
 * Search bar of the diary list and calendar screens: a keyword field (Enter searches it, newest
 * first; empty text starts nothing), a button for the detailed search (SearchDialog: keyword and
 * date range) and a button showing the stickers of the latest diaries, of which a tap searches
 * that sticker's tag.
 */
public class SearchBarView extends LinearLayout {
    private EditText searchText;
    private AlertDialog stickerDialog;

    public SearchBarView(Context context) {
        super(context);
        init(context);
    }

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.widget_search_bar_view, this, true);
        searchText = (EditText) findViewById(R.id.searchBarText);
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                doSearch(searchText.getText().toString());
                return true;
            }
            return false;
        });
        findViewById(R.id.searchBarDetailBtn).setOnClickListener(
                v -> context.startActivity(new Intent(context, SearchDialog.class)));
        findViewById(R.id.searchBarStickerBtn).setOnClickListener(v -> showStickerDialog());
    }

    private void doSearch(String keyword) {
        if (!keyword.isEmpty()) {
            Intent intent = new Intent(getContext(), SearchResultActivity.class);
            intent.putExtra("keyword", keyword);
            intent.putExtra("order", 1);
            getContext().startActivity(intent);
        }
    }

    private void showStickerDialog() {
        removeDialog();
        LatestStickerView stickerView = new LatestStickerView(getContext());
        stickerView.initLatestStickerButton();
        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        scrollView.addView(stickerView);
        stickerDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.widget_search_bar_title_sticker)
                .setView(scrollView)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Called whenever the screen's list is refreshed, e.g. on return from a search: the bar is
     * emptied for the next search, and the sticker dialog a search started from is closed.
     */
    public void refreshView() {
        removeDialog();
        searchText.setText("");
    }

    /**
     * Closes the sticker dialog; the screen calls this when it is destroyed.
     */
    public void removeDialog() {
        if (stickerDialog != null && stickerDialog.isShowing()) {
            stickerDialog.dismiss();
        }
        stickerDialog = null;
    }

    /**
     * Takes the text colour that suits the current background.
     */
    public void setTextColor() {
        int color = StyleManager.getTextColor();
        searchText.setTextColor(color);
        searchText.setHintTextColor((color & 0x00ffffff) | 0x80000000);
    }
}
