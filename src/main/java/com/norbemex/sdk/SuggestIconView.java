/*
 * Draws a small stroked chevron in the middle of the view, pointing down for OPEN and up for
 * CLOSE, and hides the view for NONE. setState stores the state, sets visibility and invalidates
 * the view, and draw rebuilds the path from that state on each pass.
 */
package com.norbemex.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

class SuggestIconView extends View {
    private final float arrowWidth;
    private final float arrowHeight;
    private final Paint paint;

    private static final int outlineColor = Color.parseColor("#55000000");

    private IconState state = IconState.NONE;

    public SuggestIconView(Context context) {
        this(context, null);
    }

    public SuggestIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // The chevron is 20 by 7 dp with a 2 dp stroke; at density 2 that is 40 by 14 px, so draw
        // uses the half-sizes 20 and 7 px.
        arrowWidth = 20 * density;
        arrowHeight = 7 * density;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(outlineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
    }

    public void setState(IconState state) {
        this.state = state;
        // Every state other than NONE makes the view visible.
        switch (state) {
            case NONE:
                setVisibility(GONE);
                break;
            default:
                setVisibility(VISIBLE);
                break;
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        final float centerX = canvas.getWidth() / 2f;
        final float centerY = canvas.getHeight() / 2f;
        final float width = arrowWidth / 2;
        final float height = arrowHeight / 2;

        Path path = new Path();

        // Points are offset from the canvas center by half the chevron size. In CLOSE the last y,
        // (height - centerY) + h, equals centerY + h because centerY is half the height. NONE adds
        // no segments, so the empty path is skipped.
        switch (state) {
            case OPEN:
                path.moveTo(centerX - width, centerY - height);
                path.lineTo(centerX, centerY + height);
                path.lineTo(centerX + width, centerY - height);
                break;
            case CLOSE:
                path.moveTo(centerX - width, centerY + height);
                path.lineTo(centerX, centerY - height);
                path.lineTo(centerX + width, (canvas.getHeight() - centerY) + height);
                break;
        }

        if (!path.isEmpty()) {
            canvas.drawPath(path, paint);
        }
    }
}
