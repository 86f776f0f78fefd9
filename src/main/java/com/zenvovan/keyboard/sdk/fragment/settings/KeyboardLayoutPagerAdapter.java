/*
 * PagerAdapter that builds one preview page per keyboard layout on demand. instantiateItem creates
 * an image view that draws the layout's specification, adds it to the container and returns the
 * view itself as the page key. destroyItem removes that view, and isViewFromObject matches pages
 * by identity. Page positions index LAYOUTS, so the order of that array decides which page shows
 * which layout.
 */
package com.zenvovan.keyboard.sdk.fragment.settings;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvovan.keyboard.sdk.graphics.KeyboardPreviewDrawable;
import com.zenvovan.keyboard.sdk.mozc.preference.ClientSidePreference;

/**
 * キーボード配列の選択ページ. 0: 12キー, 1: QWERTY, 2: 五段. 各ページは配列のプレビューです.
 */
public class KeyboardLayoutPagerAdapter extends PagerAdapter {

    /**
     * Maps page positions to layouts. getCount follows this array's length, so adding an entry
     * here adds a page.
     */
    private static final ClientSidePreference.KeyboardLayout[] LAYOUTS = {
            ClientSidePreference.KeyboardLayout.TWELVE_KEYS,
            ClientSidePreference.KeyboardLayout.QWERTY,
            ClientSidePreference.KeyboardLayout.GODAN,
    };

    private final Context context;

    public KeyboardLayoutPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return LAYOUTS.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AppCompatImageView imageView = new AppCompatImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The light grey fill shows in any space that FIT_CENTER leaves around the preview.
        imageView.setBackgroundColor(0xFFE8E8E8);
        imageView.setImageDrawable(new KeyboardPreviewDrawable(context.getResources(),
                LAYOUTS[position].getSpecification(), Color.BLACK, Color.GRAY));
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Returning the view itself lets isViewFromObject compare by identity and lets destroyItem
        // cast the key back to a View.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
