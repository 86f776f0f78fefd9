// Stand-in for the Mozc input engine's conversion candidate strip, which no registry serves. The
// stand-in does no conversion, so the strip stays empty; the stamp screen only uses it to lay out.
package com.zenvovan.keyboard.sdk.mozc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CandidateView extends View {

    public CandidateView(Context context) {
        super(context);
    }

    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CandidateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
