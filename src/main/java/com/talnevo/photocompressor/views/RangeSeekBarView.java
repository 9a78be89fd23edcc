/*
 * valueAt turns a touch x into a percentage and xOf turns a percentage back into x, both over a
 * usable width that leaves half a thumb free at each end. A drag runs through onTouchEvent: down
 * picks a thumb, move shifts and clamps it, and up or cancel releases it. currentThumb, which is
 * -1 when no drag is active, carries the choice between these events. onDraw paints the track, the
 * selected span and the thumbs from the same values.
 */
package com.talnevo.photocompressor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talnevo.photocompressor.R;
import com.talnevo.photocompressor.interfaces.OnRangeSeekBarListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar with two thumbs: index 0 is the start and index 1 the end of the chosen range. Values are
 * percentages of the bar (0 to 100); the start never passes the end. Dragging reports onSeekStart,
 * onSeek and onSeekStop to every listener.
 */
public class RangeSeekBarView extends View {

    private final float[] values = {0f, 100f};
    private final List<OnRangeSeekBarListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentThumb = -1;
    private float thumbWidth;

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp in pixels; with density 2 a thumb is 24 px wide.
        thumbWidth = 12 * getResources().getDisplayMetrics().density;
    }

    /**
     * A new listener is sent onCreate for both thumbs with their current values, so it can show
     * the start state before any drag.
     */
    public void addOnRangeSeekBarListener(OnRangeSeekBarListener listener) {
        listeners.add(listener);
        for (int i = 0; i < values.length; i++) {
            listener.onCreate(this, i, values[i]);
        }
    }

    /**
     * Example: view 1000 px wide and thumb 24 px gives a usable width of 976; x = 500 gives (500 -
     * 12) * 100 / 976 = 50. Results are clamped to 0..100, and before layout (width <= 0) the
     * value is 0.
     */
    private float valueAt(float x) {
        float width = getWidth() - thumbWidth;
        if (width <= 0) return 0f;
        return Math.max(0f, Math.min(100f, (x - thumbWidth / 2) * 100f / width));
    }

    /**
     * Inverse of valueAt: value 50 on the same 1000 px view gives 12 + 50 * 976 / 100 = 500.
     */
    private float xOf(int index) {
        return thumbWidth / 2 + values[index] * (getWidth() - thumbWidth) / 100f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie the end thumb, so a range closed at 0 opens.
                currentThumb = Math.abs(x - xOf(0)) < Math.abs(x - xOf(1)) ? 0 : 1;
                for (OnRangeSeekBarListener l : listeners) l.onSeekStart(this, currentThumb, values[currentThumb]);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move with no thumb taken, for example one that did not start with a down on
                // this view, is not consumed.
                if (currentThumb < 0) return false;
                float value = valueAt(x);
                // Clamping against the other thumb keeps start <= end; a start dragged past the
                // end stops at the end's value.
                values[currentThumb] = currentThumb == 0 ? Math.min(value, values[1]) : Math.max(value, values[0]);
                invalidate();
                for (OnRangeSeekBarListener l : listeners) l.onSeek(this, currentThumb, values[currentThumb]);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentThumb < 0) return false;
                for (OnRangeSeekBarListener l : listeners) l.onSeekStop(this, currentThumb, values[currentThumb]);
                // Clearing the thumb makes later moves ignored until the next down.
                currentThumb = -1;
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        paint.setColor(getResources().getColor(R.color.range_track));
        // The track is inset by half a thumb at each side, matching the range that xOf covers.
        canvas.drawRect(thumbWidth / 2, h / 3f, getWidth() - thumbWidth / 2, h * 2 / 3f, paint);
        paint.setColor(getResources().getColor(R.color.range_selected));
        canvas.drawRect(xOf(0), h / 3f, xOf(1), h * 2 / 3f, paint);
        paint.setColor(getResources().getColor(R.color.range_thumb));
        for (int i = 0; i < values.length; i++) {
            canvas.drawRect(xOf(i) - thumbWidth / 2, 0, xOf(i) + thumbWidth / 2, h, paint);
        }
    }
}
