/*
 * Shows a row of sticker buttons, one for each distinct sticker tag found in the diaries, ordered
 * from the newest diary. initLatestStickerButton gets diaries from the injected diary logic and
 * reduces them to unique tags. It then builds one image button per tag, and tapping a button opens
 * SearchResultActivity for that tag. Both injected collaborators must be set before
 * initLatestStickerButton runs, since every step calls them.
 */
package com.sydalor.momentdiary.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydalor.momentdiary.database.DBUtils;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.diary.KeywordFilter;
import com.sydalor.momentdiary.shop.sticker.Sticker;
import com.sydalor.momentdiary.shop.sticker.StickerBizLogic;
import com.sydalor.momentdiary.utils.WindowUtil;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LatestStickerView extends LinearLayout {

	@Inject private DiaryBizLogic diaryBizLogic;
	@Inject private StickerBizLogic stickerBizLogic;
	private Context context;
	
	public LatestStickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The layout editor preview runs with isInEditMode true, so injection is skipped there and
		// the logic fields stay unset.
		if(!isInEditMode()) {
			Injection.inject(this, LatestStickerView.class);
		}
	}
	
	public LatestStickerView(Context context) {
		super(context);
		this.context = context;
		if(!isInEditMode()) {
			Injection.inject(this, LatestStickerView.class);
		}
	}

	private ImageButton makeStickerButton(final String stickerTag) {
		ImageButton imageBtn = new ImageButton(context);
		
        // Each button is a 40dp square with 3dp on each side, so every sticker takes 46dp of row
        // width; five stickers need 230dp.
        final int singleLength = WindowUtil.dp2px(40);
        final int sideMargin = WindowUtil.dp2px(3);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(singleLength, singleLength);
        lp.setMargins(sideMargin, 0, sideMargin, 0);
        imageBtn.setLayoutParams(lp);
        imageBtn.setPadding(0, 0, 0, 0);
        imageBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageBtn.setBackgroundColor(Color.TRANSPARENT);
        
		imageBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchResultActivity.class);
				// The keyword is the tag with the same '#' prefix used to find the diaries; order
				// 1 matches what the typed search sends.
				intent.putExtra("keyword", "#"+stickerTag);
				intent.putExtra("order", 1);
				context.startActivity(intent);
			}
			
		});

		imageBtn.setVisibility(View.VISIBLE);
		
		Sticker sticker = stickerBizLogic.findItem(stickerTag);
		imageBtn.setImageDrawable(stickerBizLogic.getStickerDrawable(sticker));
		
		return imageBtn;
	}

	// Distinct sticker tags, newest diary first
	private List<String> findStickerlistInLatestOrder() {
		List<String> stickerTags = new ArrayList<String>();
		List<Diary> diaries = diaryBizLogic.findDiaries(
				new KeywordFilter("#"), DBUtils.Order.DESCEND, 0);
		
		Set<String> stickerTagSet = new HashSet<String>(diaries.size());
		
		for (Diary diary : diaries) {
			String stickerTag = stickerBizLogic.findStickerTag(diary.getDiaryTxt());
			// Diaries whose text yields no tag are skipped, and add returns false for a repeat, so
			// each tag keeps the position of its newest diary: tags A, B, A give [A, B].
			if(stickerTag != null && stickerTagSet.add(stickerTag) == true)
				stickerTags.add(stickerTag);
		}
		
		return stickerTags;
	}
	
	public void initLatestStickerButton() {
		List<String> stickerTags = findStickerlistInLatestOrder();
		
        // Clearing first lets a repeat call refresh the row without doubling the buttons; with no
        // tags the row ends up empty.
        this.removeAllViews();
		List<ImageButton> stickerBtns = new ArrayList<ImageButton>(stickerTags.size());
        for (String stickerTag : stickerTags) {
        	ImageButton btn = makeStickerButton(stickerTag);
			stickerBtns.add(btn);
			this.addView(btn);

        }
    }
}
