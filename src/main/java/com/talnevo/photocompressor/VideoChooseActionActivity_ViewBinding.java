/*
 * Connects VideoChooseActionActivity to its layout. The constructor looks up five views into the
 * activity's fields and attaches debounced click listeners to thirteen views, each of which calls
 * one handler method on the activity. It keeps each clicked view so that unbind can detach its
 * listener, and unbind then clears everything it set. unbind may be called only once per binding.
 */
package com.talnevo.photocompressor;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.imageview.ShapeableImageView;

public class VideoChooseActionActivity_ViewBinding implements Unbinder {
    /**
     * Non-null exactly while bound; unbind uses null to detect a second call.
     */
    private VideoChooseActionActivity target;

    /**
     * Held only so unbind can remove the listener attached to each view.
     */
    private View btnHighView;
    private View btnLowView;
    private View btnCustomView;
    private View btnCutView;
    private View btnPlayView;
    private View llPlayView;
    private View imgCuttingVideoView;
    private View btnDeleteView;
    private View llDeleteView;
    private View btnShareView;
    private View llShareView;
    private View btnFFView;
    private View btnMp3View;

    public VideoChooseActionActivity_ViewBinding(VideoChooseActionActivity target) {
        // Binds against the window's decor view, so any view in the whole window can be found.
        this(target, target.getWindow().getDecorView());
    }

    public VideoChooseActionActivity_ViewBinding(final VideoChooseActionActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is absent or the view has the wrong class; the
        // quoted text names the field in that error.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ShapeableImageView.class);
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
        target.tvPath = Utils.findRequiredViewAsType(source, R.id.tvPath, "field 'tvPath'", TextView.class);
        target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
        // Clickable views are found by the same rule; the quoted text names the handler method the
        // view needs.
        view = Utils.findRequiredView(source, R.id.btn_high, "method 'onClickHigh'");
        btnHighView = view;
        // The debouncing listener drops rapid repeat clicks, so one burst of taps does not run a
        // handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickHigh();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_low, "method 'onClickLow'");
        btnLowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickLow();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_custom, "method 'onClickCustom'");
        btnCustomView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickCustom();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCut, "method 'onClickCut'");
        btnCutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickCut();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnPlay, "method 'onClickPlay'");
        btnPlayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickPlay();
            }
        });
        // The row container and the button beside it call different methods on the activity; see
        // also ll_delete and ll_share below.
        view = Utils.findRequiredView(source, R.id.ll_play, "method 'onClickPlayVideo'");
        llPlayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickPlayVideo();
            }
        });
        view = Utils.findRequiredView(source, R.id.img_cutting_video, "method 'onClickPlayImgVideo'");
        imgCuttingVideoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickPlayImgVideo();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnDelete, "method 'onClickDelete'");
        btnDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickDelete();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_delete, "method 'onClickDeleteVideo'");
        llDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickDeleteVideo();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnShare, "method 'onClickShare'");
        btnShareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickShare();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_share, "method 'onClickShareVideo'");
        llShareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickShareVideo();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnFF, "method 'onClickFF'");
        btnFFView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickFF();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnMp3, "method 'onClickMp3'");
        btnMp3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickMp3();
            }
        });
    }

    /**
     * Undoes the constructor: it nulls the five view fields on the activity, removes all thirteen
     * listeners, and drops the stored views.
     */
    public void unbind() {
        VideoChooseActionActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first, so a second unbind fails fast instead of calling setOnClickListener on
        // already nulled views.
        this.target = null;

        target.imageView = null;
        target.tvDuration = null;
        target.tvPath = null;
        target.tvSize = null;
        target.tvDate = null;

        // Each listener holds the activity, so removing it stops a view that outlives the binding
        // from keeping the activity reachable.
        btnHighView.setOnClickListener(null);
        btnHighView = null;
        btnLowView.setOnClickListener(null);
        btnLowView = null;
        btnCustomView.setOnClickListener(null);
        btnCustomView = null;
        btnCutView.setOnClickListener(null);
        btnCutView = null;
        btnPlayView.setOnClickListener(null);
        btnPlayView = null;
        llPlayView.setOnClickListener(null);
        llPlayView = null;
        imgCuttingVideoView.setOnClickListener(null);
        imgCuttingVideoView = null;
        btnDeleteView.setOnClickListener(null);
        btnDeleteView = null;
        llDeleteView.setOnClickListener(null);
        llDeleteView = null;
        btnShareView.setOnClickListener(null);
        btnShareView = null;
        llShareView.setOnClickListener(null);
        llShareView = null;
        btnFFView.setOnClickListener(null);
        btnFFView = null;
        btnMp3View.setOnClickListener(null);
        btnMp3View = null;
    }
}
