/*
 * A tile in the tile menu whose face is an inline icon ad from ImobileSdkAd instead of a normal
 * icon. useCustomView returns true, so generateView supplies the view. It builds a centered
 * FrameLayout, registers and starts the ad spot with a MyImobileListener, and has the SDK draw one
 * icon into that layout. The listener ties the ad back to the menu: an ad click is passed on as a
 * tile click, and a failed ad hides the tile's badge.
 */
package com.sydalor.momentdiary.tilemenu;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydalor.momentdiary.utils.Log;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileIconParams;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

public class ImobileTileMenuItem extends AbstractTileMenuItem {

    private static final String PUB_ID = "YOUR_IMOBILE_PUBLISHER_ID";
    private static final String MEDIA_ID = "YOUR_IMOBILE_MEDIA_ID";
    private static final String SPOT_ID = "YOUR_IMOBILE_SPOT_ID";

    public ImobileTileMenuItem(String id) {
        super(id, -1);
    }

    @Override
    public boolean useCustomView() {
        return true;
    }

    @Override
    public View generateView(TileMenuActivity context, ImageView badge, String tag) {
        // setup imobile layout on FrameLayout
        FrameLayout imobileLayout = new FrameLayout(context);
        // RelativeLayout params mean the tile's container is expected to be a RelativeLayout. The
        // tag set next stays on the layout that the listener later passes to onTileClick.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imobileLayout.setLayoutParams(params);
        imobileLayout.setTag(tag);

        // The spot is registered, given its listener and started, then shown, all keyed by
        // SPOT_ID. The listener is attached before start so it is in place for the calls that
        // follow.
        ImobileSdkAd.registerSpotInline(context, PUB_ID,
                MEDIA_ID, SPOT_ID);
        ImobileSdkAd.setImobileSdkAdListener(SPOT_ID,
                new MyImobileListener(context, imobileLayout, badge));
        ImobileSdkAd.start(SPOT_ID);

        // One icon, grey title text and no title shadow.
        ImobileIconParams iconParams = new ImobileIconParams();
        iconParams.setIconNumber(1);
        iconParams.setIconTitleFontColor("#606060");
        iconParams.setIconTitleShadowEnable(false);
        ImobileSdkAd.showAd(context, SPOT_ID, imobileLayout, iconParams);
        return imobileLayout;
    }

    /**
     * Nothing happens here. Taps on the ad are handled by the SDK and reported through
     * onAdCliclkCompleted.
     */
    @Override
    public void execute(Activity baseActivity) {
    }

    /**
     * Holds the activity, the ad layout and the tile's badge. Only the click and failure callbacks
     * act; the others only log.
     */
    private class MyImobileListener extends ImobileSdkAdListener {

        private TileMenuActivity tmActivity;
        private View imobileLayout;
        private ImageView badge;
        
        public MyImobileListener(TileMenuActivity tmActivity, View imobileLayout, ImageView badge) {
            this.tmActivity = tmActivity;
            this.imobileLayout = imobileLayout;
            this.badge = badge;
        }

        @Override
        public void onAdReadyCompleted() {
            Log.d("onAdReadyCompleted");
        }

        @Override
        public void onAdShowCompleted() {
            Log.d("onAdShowCompleted");
        }

        @Override
        public void onAdCliclkCompleted() {
            Log.d("onAdCliclkCompleted");
            // Forward the ad click to the tile menu as a click on this tile.
            tmActivity.onTileClick(imobileLayout);
        }

        @Override
        public void onAdCloseCompleted() {
            Log.d("onAdCloseCompleted");
        }

        @Override
        public void onFailed(FailNotificationReason reason) {
            Log.d("onFailed: " + reason.toString());
            // hide the badge when the ad fails to load
            badge.setVisibility(View.GONE);
        }
    }
}
