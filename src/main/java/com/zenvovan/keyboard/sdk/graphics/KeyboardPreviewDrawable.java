/*
 * Draws a keyboard's key grid from the rows of a KeyboardSpecification. Rows share the bounds'
 * height equally, and each row splits the full width equally among its own keys. Every key gets an
 * outline in lineColor and a centred label in textColor, and the drawable's alpha is multiplied
 * into both. No background is painted. The colour setters invalidate so the next draw uses the new
 * colours.
 */
package com.zenvovan.keyboard.sdk.graphics;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.mozc.keyboard.Keyboard;

import java.util.List;

/**
 * キーボードのプレビュー. 背景は描かず、キーの枠線と文字だけをテーマの色で描きます.
 * 背景画像の上に重ねて使います.
 */
public class KeyboardPreviewDrawable extends Drawable {

    private final Keyboard.KeyboardSpecification specification;
    private final int intrinsicWidth;
    private final int intrinsicHeight;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF keyRect = new RectF();
    private final float density;
    /**
     * Text and line colours can change after construction. alpha is the drawable-level multiplier,
     * 0 to 255.
     */
    private int textColor;
    private int lineColor;
    private int alpha = 255;

    public KeyboardPreviewDrawable(Resources resources, Keyboard.KeyboardSpecification specification,
                                   @ColorInt int textColor, @ColorInt int lineColor) {
        this.specification = specification;
        this.textColor = textColor;
        this.lineColor = lineColor;
        // Sized like the keyboard itself: the screen's shorter side by the input frame height.
        intrinsicWidth = Math.min(resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().heightPixels);
        intrinsicHeight = resources.getDimensionPixelSize(R.dimen.input_frame_height);
        density = resources.getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        // The outline is one dp thick, e.g. 3px at density 3.0.
        linePaint.setStrokeWidth(density);
        // Centre alignment makes the x passed to drawText the key's horizontal centre.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
        invalidateSelf();
    }

    public void setLineColor(@ColorInt int lineColor) {
        this.lineColor = lineColor;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        List<String[]> rows = specification.getRows();
        // Rows share the height evenly, e.g. 240px over 4 rows gives 60px keys.
        float keyHeight = (float) bounds.height() / rows.size();
        linePaint.setColor(lineColor);
        // The colour's own alpha is scaled by the drawable alpha, e.g. 128 * 128 / 255 = 64 in
        // integer arithmetic. This is recomputed on every draw because setColor resets the paint's
        // alpha.
        linePaint.setAlpha(Color.alpha(lineColor) * alpha / 255);
        textPaint.setColor(textColor);
        textPaint.setAlpha(Color.alpha(textColor) * alpha / 255);
        // Text is 40% of the key height, capped at 18dp. For example, a 60px key gives 24px, under
        // the 54px cap at density 3.0.
        textPaint.setTextSize(Math.min(keyHeight * 0.4f, 18 * density));
        for (int r = 0; r < rows.size(); r++) {
            String[] row = rows.get(r);
            // Width is split per row, so rows may hold different key counts, e.g. 1080px over 10
            // keys gives 108px.
            float keyWidth = (float) bounds.width() / row.length;
            for (int c = 0; c < row.length; c++) {
                keyRect.set(bounds.left + c * keyWidth, bounds.top + r * keyHeight,
                        bounds.left + (c + 1) * keyWidth, bounds.top + (r + 1) * keyHeight);
                // A transparent line colour means keys without frames.
                if (Color.alpha(lineColor) != 0) {
                    canvas.drawRect(keyRect, linePaint);
                }
                // Ascent is negative and descent positive. Subtracting half their sum from centerY
                // puts the middle of the glyphs at the key's centre.
                float y = keyRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(Keyboard.getLabel(row[c], false), keyRect.centerX(), y, textPaint);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        // The stored value is what draw multiplies in. Setting the paints here is overwritten on
        // the next draw.
        this.alpha = alpha;
        linePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        linePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only lines and text are painted, so pixels between keys stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
