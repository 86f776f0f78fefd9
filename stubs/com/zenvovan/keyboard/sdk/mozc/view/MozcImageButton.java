// Stand-in for the Mozc input engine's image button, which no registry serves: an image button
// whose icon takes the skin's text colour.
package com.zenvovan.keyboard.sdk.mozc.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

public class MozcImageButton extends AppCompatImageButton {

    public MozcImageButton(Context context) {
        super(context);
    }

    public MozcImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MozcImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSkin(Skin skin) {
        setColorFilter(skin.customThemeTextColor, PorterDuff.Mode.SRC_IN);
    }
}
