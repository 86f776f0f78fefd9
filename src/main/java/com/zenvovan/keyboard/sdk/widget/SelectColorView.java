/*
 * Draws a round color swatch: a circle filled with the current color and outlined in translucent
 * gray, a checkerboard under it when the color is not fully opaque, and a red ring around it while
 * the view is selected. onMeasure fixes the center and both radii from the measured size and
 * padding, and draw reads them, so drawing depends on a measure pass having run. setColor and
 * setSelected only store state and invalidate, and draw chooses which layers to paint from the
 * color's alpha and isSelected.
 */
package com.zenvovan.keyboard.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SelectColorView extends View {

    public SelectColorView(Context context) {
        this(context, null);
    }

    public SelectColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //透明灰色
    private static final int TRANSLUCENT_GRAY = Color.parseColor("#88DDDDDD");
    //棋盘格灰色
    private static final int BORDER_GRAY = Color.parseColor("#CCCCCC");

    /**
     * Set in onMeasure to the middle of the full measured size, ignoring padding, while the radii
     * do account for padding.
     */
    private PointF center = new PointF();
    private float edgePadding; //小圆与边缘的间隙
    private float ringInset; //大环与边缘的间隙
    private float circleRadius; //小圆半径
    private float ringRadius; //大环半径
    private float checkerSize; //棋盘格尺寸

    /**
     * Packed ARGB int; the constructor sets it to 0, which has zero alpha, so a fresh view shows
     * the checkerboard.
     */
    private int color;
    private Paint fillPaint;
    private Paint ringPaint;
    private Paint checkerPaint;

    public SelectColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //软件图层绘制
        setLayerType(LAYER_TYPE_SOFTWARE, new Paint(Paint.ANTI_ALIAS_FLAG));
        // All sizes are given in dp and scaled by density into pixels; at density 3, edgePadding
        // is 12px and a checker cell is 15px.
        final float density = getResources().getDisplayMetrics().density;
        edgePadding = 4 * density;
        ringInset = 1 * density;
        checkerSize = 5 * density;

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(1 * density);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        // The 2dp stroke is centered on ringRadius, which sits 1dp inside the available half-size,
        // so without padding the ring's outer edge touches the view edge.
        ringPaint.setColor(Color.RED);

        checkerPaint = new Paint();
        checkerPaint.setAntiAlias(true);
        checkerPaint.setStyle(Paint.Style.FILL);

        setColor(0);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes are used as given whatever the spec mode, so wrap_content takes the size the
        // parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        center.set(width / 2.0f, height / 2.0f);

        // Half of the smaller padded side, so both circles fit the narrower dimension.
        float availableHalfWidth = ((float)Math.min(width - getPaddingLeft() - getPaddingRight(), height - getPaddingTop() - getPaddingBottom()) / 2.0f);
        // Example: a 96px square at density 2 with no padding gives a half-size of 48,
        // circleRadius 48-8=40 and ringRadius 48-2=46.
        circleRadius = availableHalfWidth - edgePadding;
        ringRadius = availableHalfWidth - ringInset;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Only colors with alpha below 255 need the checkerboard; an opaque fill would cover it
        // completely.
        if (Color.alpha(color) < 255) {
            drawCheckerboard(canvas);
        }
        drawFillCircle(canvas);
        if (isSelected()) {
            drawSelectionRing(canvas);
        }
    }

    //绘制棋盘
    private void drawCheckerboard(Canvas canvas) {
        //1:在一个临时图层上绘制一个圆形的调色板形状
        int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), checkerPaint, Canvas.ALL_SAVE_FLAG);
        // The white circle drawn into the offscreen layer becomes the mask for the squares drawn
        // next.
        checkerPaint.setColor(Color.WHITE);
        canvas.drawCircle(center.x, center.y, circleRadius, checkerPaint);
        //2:仅在当前重叠圆形的区域中绘制格子
        checkerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        checkerPaint.setColor(BORDER_GRAY);
        boolean checkerboardEntireFill = true;
        RectF currentChecker = new RectF(0, 0, checkerSize, checkerSize);
        // Squares step two cells across and each row alternates its start between one cell and
        // zero; with 10px cells, row 0 covers 0-10 and 20-30, and row 1 covers 10-20 and 30-40.
        while (currentChecker.top <= canvas.getHeight()) {
            while (currentChecker.left <= canvas.getWidth()) {
                canvas.drawRect(currentChecker, checkerPaint);
                currentChecker.offset(checkerSize * 2, 0);
            }
            if (checkerboardEntireFill) { //下一行错开一格开始
                checkerboardEntireFill = false;
                currentChecker.offsetTo(checkerSize, currentChecker.top + checkerSize);
            } else { //否则下一行从0开始
                checkerboardEntireFill = true;
                currentChecker.offsetTo(0, currentChecker.top + checkerSize);
            }
        }
        // Reset so the next pass draws the white mask circle with normal blending; left at SRC_IN,
        // that circle would draw nothing onto the empty layer.
        checkerPaint.setXfermode(null);
        //3:恢复图层
        canvas.restoreToCount(sc);
    }

    //绘制填充圆
    private void drawFillCircle(Canvas canvas) {
        // Fill first, then a 1dp translucent gray stroke on the same radius, so even a fully
        // transparent color still shows an outline.
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(center.x, center.y, circleRadius, fillPaint);

        fillPaint.setColor(TRANSLUCENT_GRAY);
        fillPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(center.x, center.y, circleRadius, fillPaint);
    }

    //绘制选中效果环
    private void drawSelectionRing(Canvas canvas) {
        // ringRadius is 3dp larger than circleRadius, leaving a small gap between the fill's
        // outline and the ring.
        canvas.drawCircle(center.x, center.y, ringRadius, ringPaint);
    }
}
