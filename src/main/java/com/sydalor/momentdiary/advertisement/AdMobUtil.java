package com.sydalor.momentdiary.advertisement;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.sydalor.momentdiary.R;

/**
 * AdMob banners placed inside the app's own layouts.
 */
public class AdMobUtil {

    /**
     * Builds a layout holding a medium-rectangle ad and starts loading it. The ad is hidden when
     * none is delivered; opening the ad closes the dialog it is shown in.
     *
     * @param dialog   the dialog the layout goes into, or null
     * @param listener also told of the ad's events, or null
     */
    public static View getAdLayout(Activity activity, final AlertDialog dialog, final AdListener listener) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        final AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(activity.getString(R.string.admob_ad_unit_id));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode);
                }
            }

            @Override
            public void onAdOpened() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onAdOpened();
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return layout;
    }
}
