// Stand-in for the Mozc input engine's key background factory, which no registry serves: a
// drawable that shows one picture while pressed and another otherwise.
package com.zenvovan.keyboard.sdk.mozc.keyboard;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.google.common.base.Optional;

public class BackgroundDrawableFactory {

    private BackgroundDrawableFactory() {}

    public static Drawable createPressableDrawable(Drawable pressedDrawable, Optional<Drawable> releasedDrawable) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        if (releasedDrawable.isPresent()) {
            drawable.addState(new int[0], releasedDrawable.get());
        }
        return drawable;
    }
}
