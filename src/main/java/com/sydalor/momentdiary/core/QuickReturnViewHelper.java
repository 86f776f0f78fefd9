/*
 * Drives a quick-return bar that switches between a text search panel and a strip of recent
 * sticker buttons. The constructor looks up the views, shows the search panel and attaches three
 * listeners. Those listeners read the view and context fields, so they only work after
 * construction. Pressing Enter in the search box hides the keyboard and opens SearchResultActivity
 * with the typed text. The sticker strip is filled only when initstickerButton is called.
 */
package com.sydalor.momentdiary.core;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sydalor.momentdiary.R;

public class QuickReturnViewHelper {
	private EditText searchEditText;
	private LinearLayout searchLayout;
	private LinearLayout lateststickerLayout;
	private Context context;
	private LatestStickerView latestStickerView;
	
    private View.OnKeyListener onSearchEditTextClick = 
			new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
			        // Only the key-down half of Enter starts a search, so the matching key-up does
			        // not start a second one; other keys return false and reach the text field as
			        // usual.
			        if(event.getAction()==KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			        	InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			        	inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			        	
			        	doSearch(searchEditText.getText().toString(), 1);
			        	
			        	return true;
			        } else {
			        	return false;
			        }
				}
			};
	private View.OnClickListener onCloseBtnClick = 
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The close and tag buttons swap the two panels, so exactly one of them is
					// visible.
					lateststickerLayout.setVisibility(View.GONE);
					searchLayout.setVisibility(View.VISIBLE);
				}
			};
	private View.OnClickListener onTagImageBtnClick = 
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					lateststickerLayout.setVisibility(View.VISIBLE);
					searchLayout.setVisibility(View.GONE);
				}
			};
			
	public QuickReturnViewHelper(Context context, View quickReturnView) {
		this.context = context;
		
		searchEditText = (EditText)quickReturnView.findViewById(R.id.searchText);
		searchLayout = (LinearLayout)quickReturnView.findViewById(R.id.searchLayout);
		lateststickerLayout = (LinearLayout)quickReturnView.findViewById(R.id.stickerLayout);
		latestStickerView = (LatestStickerView)lateststickerLayout.findViewById(R.id.stickers);
		
		lateststickerLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        
		searchEditText.setOnKeyListener(onSearchEditTextClick);
		lateststickerLayout.findViewById(R.id.searchcloseBtn).setOnClickListener(onCloseBtnClick);
		searchLayout.findViewById(R.id.tagImageBtn).setOnClickListener(onTagImageBtnClick);
	}
	
	public void setLayoutBackGroundColor(int backgroundColor) {
		lateststickerLayout.setBackgroundColor(backgroundColor);
    	searchLayout.setBackgroundColor(backgroundColor);
	}
	
	public void initstickerButton() {
		latestStickerView.initLatestStickerButton();
	}
	
	private void doSearch(String searchText, int order) {
		// An empty box opens nothing, though the keyboard has already been hidden; text of only
		// spaces still counts as non-empty.
		if(!searchText.isEmpty()) {
			Intent intent = new Intent(context, SearchResultActivity.class);
        	intent.putExtra("keyword", searchText);
        	intent.putExtra("order", order);
			context.startActivity(intent);
		}
	}
}
