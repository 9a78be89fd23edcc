// Stand-in for com.jaygoo.widget.RangeSeekBar (jaygoo RangeSeekBar library, not served by Maven
// Central): a small two-thumb range bar with the members the app calls. A drag moves the nearer
// thumb, keeps the two at least the minimum interval apart, and reports onStartTrackingTouch,
// onRangeChanged (from user) and onStopTrackingTouch.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private float min, max, minInterval, left, right;
    private boolean draggingLeft;
    private OnRangeChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The attribute set goes only to the View constructor and is never read here, so XML settings
     * that the jaygoo library reads from its own attributes, such as colours, thumb drawables or
     * single-thumb mode, have no effect in this stub; it always draws two circles and fixed
     * colours.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRange(float min, float max, float minInterval) {
        this.min = min;
        this.max = max;
        this.minInterval = minInterval;
        setValue(left, right);
    }

    public void setValue(float leftValue, float rightValue) {
        left = Math.max(min, Math.min(leftValue, max));
        right = Math.max(left, Math.min(rightValue, max));
        invalidate();
        if (listener != null) listener.onRangeChanged(this, left, right, false);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private float radius() {
        return getHeight() / 2f;
    }

    private float toX(float value) {
        float span = max - min;
        float width = getWidth() - 2 * radius();
        return radius() + (span <= 0 ? 0 : (value - min) / span * width);
    }

    private float toValue(float x) {
        float width = getWidth() - 2 * radius();
        float value = width <= 0 ? min : min + (x - radius()) / width * (max - min);
        return Math.max(min, Math.min(value, max));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f, r = radius();
        paint.setStrokeWidth(r / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(r, cy, getWidth() - r, cy, paint);
        paint.setColor(Color.rgb(0xFF, 0x6F, 0x00));
        canvas.drawLine(toX(left), cy, toX(right), cy, paint);
        paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
        canvas.drawCircle(toX(left), cy, r * 0.8f, paint);
        canvas.drawCircle(toX(right), cy, r * 0.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = Math.abs(x - toX(left)) <= Math.abs(x - toX(right));
                if (listener != null) listener.onStartTrackingTouch(this, draggingLeft);
                // fall through: the press itself moves the thumb
            case MotionEvent.ACTION_MOVE:
                float value = toValue(x);
                if (draggingLeft) left = Math.max(min, Math.min(value, right - minInterval));
                else right = Math.min(max, Math.max(value, left + minInterval));
                invalidate();
                if (listener != null) listener.onRangeChanged(this, left, right, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this, draggingLeft);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
