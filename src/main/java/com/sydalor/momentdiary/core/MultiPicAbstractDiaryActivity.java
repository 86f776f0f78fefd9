/*
 * Abstract base for diary activities that show multi-picture rows. It replaces the list adapter
 * with the multi-picture one and leaves the layout setup and view switching empty.
 */
package com.sydalor.momentdiary.core;

import com.sydalor.momentdiary.R;

/**
 * 複数画像用の抽象クラス
 */
public abstract class MultiPicAbstractDiaryActivity extends AbstractDiaryActivity {

    @Override
    protected void refreshDiaryList() {
        super.refreshDiaryList();
    }

    @Override
    protected void initLayout() {
    }

    @Override
    protected void initAdapter(){
        // The adapter wraps the inherited diaries list, and the base setAdapter attaches it.
        adapter = new MultiPicDiaryArrayAdapter(this,
                R.layout.core_g_part_diary_list_item, diaries);
    }

    @Override
    protected void switchView() {

    }

    @Override
    protected void setAdapter(){
        super.setAdapter();
    }


}
