/*
 * Paints the footer as well as the header on every resume. SimpleHeaderUIActivity's onResume calls
 * refreshHeader, which this class routes to refreshHeaderAndFooter: both bars take the header
 * colour, then the icons in each bar are restyled.
 */
package com.sydalor.momentdiary.core;

import android.view.View;
import android.view.ViewGroup;

import com.sydalor.momentdiary.R;

/**
 * SimpleHeaderUIActivity with a footer (id footer) drawn in the header colour as well.
 */
public abstract class SimpleHeaderAndFooterUIActivity extends SimpleHeaderUIActivity {

    @Override
    protected void refreshHeader() {
        refreshHeaderAndFooter();
    }

    protected void refreshHeaderAndFooter() {
        View header = findViewById(R.id.header);
        View footer = findViewById(R.id.footer);
        HeaderAndFooterUI.drawBackground(header, footer);
        // Each bar is cast to ViewGroup and handled on its own, so a layout without one of them
        // still gets the other.
        if (header != null) {
            StyleManager.applyAll((ViewGroup) header);
        }
        if (footer != null) {
            StyleManager.applyAll((ViewGroup) footer);
        }
    }
}
