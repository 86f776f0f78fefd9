package com.sydalor.momentdiary.core;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.shop.sticker.StickerBizLogic;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;

/**
 * Sticker panel shown in a frame of the screen: a TabHost with the tab "$recent" (stickers used
 * lately), one tab per sticker group and the tab "$add" (a new tag). The factory builds each tab's
 * content from the tab's tag, the first time the tab is shown.
 */
public class StickerTabHostUtils {

    public static final String TAB_RECENT = "$recent";
    public static final String TAB_ADD = "$add";

    @Inject
    private StickerBizLogic stickerBizLogic;

    private final Activity activity;
    private final TabHost.TabContentFactory tabContentFactory;
    private TabHost tabHost;

    public StickerTabHostUtils(Activity activity, TabHost.TabContentFactory tabContentFactory) {
        Injection.inject(this, StickerTabHostUtils.class);
        this.activity = activity;
        this.tabContentFactory = tabContentFactory;
    }

    /**
     * Shows the frame, building the tabs in it the first time.
     */
    public void showStickerTagFrame(int frameId) {
        ViewGroup frame = (ViewGroup) activity.findViewById(frameId);
        if (frame == null) {
            return;
        }
        if (tabHost == null || tabHost.getParent() != frame) {
            frame.removeAllViews();
            tabHost = createTabHost();
            frame.addView(tabHost, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addTabs();
        }
        frame.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the frame.
     *
     * @return true when the frame was showing
     */
    public boolean hideTagStickerTabs(int frameId) {
        View frame = activity.findViewById(frameId);
        if (frame == null || frame.getVisibility() != View.VISIBLE) {
            return false;
        }
        frame.setVisibility(View.GONE);
        return true;
    }

    private TabHost createTabHost() {
        TabHost host = new TabHost(activity);
        host.setBackgroundColor(Preferences.getInstance().getBackgroundColor());

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Many groups make a wide tab row, so it scrolls sideways.
        HorizontalScrollView scrollView = new HorizontalScrollView(activity);
        scrollView.setHorizontalScrollBarEnabled(false);
        TabWidget tabWidget = new TabWidget(activity);
        tabWidget.setId(android.R.id.tabs);
        scrollView.addView(tabWidget, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout tabContent = new FrameLayout(activity);
        tabContent.setId(android.R.id.tabcontent);

        layout.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(tabContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        host.addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        host.setup();
        return host;
    }

    private void addTabs() {
        tabHost.addTab(tabHost.newTabSpec(TAB_RECENT)
                .setIndicator(activity.getString(R.string.core_sticker_tab_recent))
                .setContent(tabContentFactory));

        // A group with a tab icon shows the icon, else its name.
        for (String groupName : stickerBizLogic.findGroupNames()) {
            TabHost.TabSpec spec = tabHost.newTabSpec(groupName);
            Drawable icon = stickerBizLogic.getGroupIconDrawable(groupName);
            if (icon != null) {
                spec.setIndicator("", icon);
            } else {
                spec.setIndicator(groupName);
            }
            tabHost.addTab(spec.setContent(tabContentFactory));
        }

        tabHost.addTab(tabHost.newTabSpec(TAB_ADD)
                .setIndicator(activity.getString(R.string.core_sticker_tab_add))
                .setContent(tabContentFactory));
    }
}
