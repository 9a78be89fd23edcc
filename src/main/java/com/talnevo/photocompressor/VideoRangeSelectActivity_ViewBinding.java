/*
 * Connects VideoRangeSelectActivity to its layout. The constructor looks up each required view
 * under the given root, assigns it to the activity's annotated field, and routes btnCompress
 * clicks through a debouncing listener to onClickCompress. unbind reverses this by nulling those
 * fields and the click listener, and it may run only once.
 */
package com.talnevo.photocompressor;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaygoo.widget.RangeSeekBar;

public class VideoRangeSelectActivity_ViewBinding implements Unbinder {
    private VideoRangeSelectActivity target;
    private View viewBtnCompress;

    public VideoRangeSelectActivity_ViewBinding(VideoRangeSelectActivity videoRangeSelectActivity) {
        // With no explicit root, views are searched from the window's decor view, so
        // setContentView must already have run.
        this(videoRangeSelectActivity, videoRangeSelectActivity.getWindow().getDecorView());
    }

    public VideoRangeSelectActivity_ViewBinding(final VideoRangeSelectActivity target, View source) {
        this.target = target;
        target.rangeSeekBar = Utils.findRequiredViewAsType(source, R.id.rangeSeekBar, "field 'rangeSeekBar'", RangeSeekBar.class);
        target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tvEndTime, "field 'tvEndTime'", TextView.class);
        target.tvPath = Utils.findRequiredViewAsType(source, R.id.tvPath, "field 'tvPath'", TextView.class);
        target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tvStartTime, "field 'tvStartTime'", TextView.class);
        target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
        View view = Utils.findRequiredView(source, R.id.btnCompress, "method 'onClickCompress'");
        // The button is kept so that unbind can detach its click listener.
        this.viewBtnCompress = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onClickCompress();
            }
        });
    }

    public void unbind() {
        VideoRangeSelectActivity target = this.target;
        if (target != null) {
            this.target = null;
            target.rangeSeekBar = null;
            target.tvEndTime = null;
            target.tvPath = null;
            target.tvStartTime = null;
            target.videoView = null;
            this.viewBtnCompress.setOnClickListener(null);
            this.viewBtnCompress = null;
            return;
        }
        // A second unbind finds target already null and fails here rather than doing nothing.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
