// Stand-in for com.jaygoo.widget.OnRangeChangedListener (jaygoo RangeSeekBar library, not served
// by Maven Central): the callbacks a RangeSeekBar reports a drag through.
package com.jaygoo.widget;

public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
