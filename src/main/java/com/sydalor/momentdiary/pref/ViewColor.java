/*
 * Draws a filled oval in the color field, stretched to the view's current width and height.
 */
package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ViewColor extends View {

	/**
	 * Starts fully transparent, so nothing shows until other code in the package assigns a color.
	 */
	int color = 0x00000000;
	Paint paint = new Paint();
	/**
	 * Reused on every draw, so onDraw allocates nothing.
	 */
	RectF bounds = new RectF();

	public ViewColor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
    	bounds.set(0.0f, 0.0f, getWidth(), getHeight());
    	paint.setColor(color);
    	canvas.drawOval(bounds, paint);
    }
}
