// Stand-in for the Mozc input engine's keyboard view, which no registry serves: draws the keys of
// one Keyboard.KeyboardSpecification in the theme's text and line colours and reports taps. A
// key with several characters types the next one when tapped again within the toggle time, or
// the one in the flick direction (left, up, right, down).
package com.zenvovan.keyboard.sdk.mozc.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class KeyboardView extends View {

    public interface OnKeyListener {
        /**
         * replacePrevious is true when a toggle tap replaces the character it typed just before.
         */
        void onText(String text, boolean replacePrevious);

        void onFunctionKey(String key);
    }

    private static final long DEFAULT_TOGGLE_MILLIS = 800;

    private Keyboard.KeyboardSpecification specification;
    private OnKeyListener listener;
    private int textColor = Color.BLACK;
    private int lineColor = Color.GRAY;
    private boolean shifted;
    private long toggleMillis = DEFAULT_TOGGLE_MILLIS;
    private boolean hapticFeedback;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pressPaint = new Paint();
    private final RectF keyRect = new RectF();

    private String pressedKey;
    private float downX;
    private float downY;
    private String lastToggleKey;
    private int lastToggleIndex;
    private long lastToggleTime;

    public KeyboardView(Context context) {
        this(context, null);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * density);
        pressPaint.setColor(0x40000000);
    }

    public void setKeyboard(Keyboard.KeyboardSpecification specification) {
        this.specification = specification;
        shifted = false;
        lastToggleKey = null;
        invalidate();
    }

    public Keyboard.KeyboardSpecification getKeyboard() {
        return specification;
    }

    public void setOnKeyListener(OnKeyListener listener) {
        this.listener = listener;
    }

    public void setColors(int textColor, int lineColor) {
        this.textColor = textColor;
        this.lineColor = lineColor;
        invalidate();
    }

    public void setToggleMillis(long toggleMillis) {
        this.toggleMillis = toggleMillis;
    }

    public void setHapticFeedback(boolean hapticFeedback) {
        this.hapticFeedback = hapticFeedback;
    }

    public void setShifted(boolean shifted) {
        this.shifted = shifted;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (specification == null) {
            return;
        }
        linePaint.setColor(lineColor);
        textPaint.setColor(textColor);
        List<String[]> rows = specification.getRows();
        for (int r = 0; r < rows.size(); r++) {
            String[] row = rows.get(r);
            for (int c = 0; c < row.length; c++) {
                setKeyRect(r, c);
                if (row[c].equals(pressedKey)) {
                    canvas.drawRect(keyRect, pressPaint);
                }
                if (Color.alpha(lineColor) != 0) {
                    canvas.drawRect(keyRect, linePaint);
                }
                float y = keyRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(Keyboard.getLabel(row[c], shifted), keyRect.centerX(), y, textPaint);
            }
        }
    }

    private void setKeyRect(int row, int column) {
        List<String[]> rows = specification.getRows();
        float keyHeight = (float) getHeight() / rows.size();
        float keyWidth = (float) getWidth() / rows.get(row).length;
        keyRect.set(column * keyWidth, row * keyHeight, (column + 1) * keyWidth, (row + 1) * keyHeight);
    }

    /**
     * The key under the point, or null outside the keys.
     */
    public String findKey(float x, float y) {
        if (specification == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        List<String[]> rows = specification.getRows();
        int r = (int) (y * rows.size() / getHeight());
        if (r < 0 || r >= rows.size()) {
            return null;
        }
        String[] row = rows.get(r);
        int c = (int) (x * row.length / getWidth());
        return c < 0 || c >= row.length ? null : row[c];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedKey = findKey(event.getX(), event.getY());
                downX = event.getX();
                downY = event.getY();
                if (hapticFeedback && pressedKey != null) {
                    performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                String key = pressedKey;
                pressedKey = null;
                invalidate();
                if (key != null) {
                    pressKey(key, flickDirection(event.getX() - downX, event.getY() - downY));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedKey = null;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 0 for a tap, else 1 left, 2 up, 3 right, 4 down, once the finger moved a third of a key.
     */
    private int flickDirection(float dx, float dy) {
        float threshold = specification == null ? Float.MAX_VALUE
                : (float) getHeight() / specification.getRows().size() / 3;
        if (Math.abs(dx) < threshold && Math.abs(dy) < threshold) {
            return 0;
        }
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx < 0 ? 1 : 3;
        }
        return dy < 0 ? 2 : 4;
    }

    /**
     * Types what the key gives, as a tap (direction 0) or a flick. Tests and the touch handler
     * both come through here.
     */
    public void pressKey(String key, int direction) {
        if (listener == null) {
            return;
        }
        if (Keyboard.isFunctionKey(key)) {
            lastToggleKey = null;
            if (Keyboard.SHIFT.equals(key)) {
                setShifted(!shifted);
            }
            listener.onFunctionKey(key);
            return;
        }
        if (key.length() == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        boolean replace = false;
        int index = 0;
        if (direction > 0) {
            index = Math.min(direction, key.length() - 1);
            lastToggleKey = null;
        } else if (key.length() > 1 && key.equals(lastToggleKey) && now - lastToggleTime < toggleMillis) {
            index = (lastToggleIndex + 1) % key.length();
            replace = true;
        }
        if (direction == 0 && key.length() > 1) {
            lastToggleKey = key;
            lastToggleIndex = index;
            lastToggleTime = now;
        }
        String text = key.substring(index, index + 1);
        if (shifted) {
            text = text.toUpperCase();
            setShifted(false);
        }
        listener.onText(text, replace);
    }
}
