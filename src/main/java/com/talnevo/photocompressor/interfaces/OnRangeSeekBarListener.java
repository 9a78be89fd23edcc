/*
 * Callbacks from a RangeSeekBarView for one thumb, given by index, with its value: on creation,
 * while seeking, and at seek start and stop.
 */
package com.talnevo.photocompressor.interfaces;

import com.talnevo.photocompressor.views.RangeSeekBarView;

public interface OnRangeSeekBarListener {

    void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value);
}
