package com.sydalor.momentdiary.core;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydalor.momentdiary.R;

/**
 * Screen with a simple header: a title (titleTxt) and a close button (closeBtn) in the view with
 * id header. The header takes the header colour and style on every resume.
 */
public abstract class SimpleHeaderUIActivity extends AbstractMomentdiaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindCloseBtn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshHeader();
    }

    protected void refreshHeader() {
        View header = findViewById(R.id.header);
        if (header != null) {
            HeaderAndFooterUI.drawBackground(header);
            StyleManager.applyAll((ViewGroup) header);
        }
    }

    protected void onCloseBtnClick() {
        finish();
    }

    /**
     * A layout without closeBtn is left as it is.
     */
    protected void bindCloseBtn() {
        View closeBtn = findViewById(R.id.closeBtn);
        if (closeBtn != null) {
            closeBtn.setOnClickListener((v) -> onCloseBtnClick());
        }
    }

    /**
     * Subclasses may call this before super.onCreate once their content view is set; a layout
     * without titleTxt is left as it is.
     */
    protected void setTitleText(int txtId) {
        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        if (titleTxt != null) {
            titleTxt.setText(txtId);
        }
    }

    protected void setTitleText(String txt) {
        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        if (titleTxt != null) {
            titleTxt.setText(txt);
        }
    }
}
