// Stand-in for the Mozc input engine's key drawable, which no registry serves: a rounded key face
// with a top-to-bottom gradient, a highlight line on top and a shadow line below.
package com.zenvovan.keyboard.sdk.mozc.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundRectKeyDrawable extends Drawable {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final int radius;
    private final int topColor;
    private final int bottomColor;
    private final int highlightColor;
    private final int shadowColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RoundRectKeyDrawable(int left, int top, int right, int bottom, int radius,
                                int topColor, int bottomColor, int highlightColor, int shadowColor) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.radius = radius;
        this.topColor = topColor;
        this.bottomColor = bottomColor;
        this.highlightColor = highlightColor;
        this.shadowColor = shadowColor;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        rect.set(bounds.left + left, bounds.top + top, bounds.right - right, bounds.bottom - bottom);
        if (rect.isEmpty()) {
            return;
        }
        paint.setShader(null);
        paint.setColor(shadowColor);
        rect.offset(0, 1);
        canvas.drawRoundRect(rect, radius, radius, paint);
        rect.offset(0, -2);
        paint.setColor(highlightColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        rect.offset(0, 1);
        paint.setShader(new LinearGradient(0, rect.top, 0, rect.bottom, topColor, bottomColor, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
