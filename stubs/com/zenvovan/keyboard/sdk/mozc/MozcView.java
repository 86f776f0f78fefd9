// Stand-in for the Mozc input engine's input view, which no registry serves: the root of the
// keyboard layout, holding the key area, the ad strip and the SDK's stamp and animation layers.
package com.zenvovan.keyboard.sdk.mozc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MozcView extends FrameLayout {

    public MozcView(Context context) {
        super(context);
    }

    public MozcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MozcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
