/*
 * Binds MainPhotoActivity's btnSelectVideo view, found by id in the window's decor view unless
 * another root is passed in, so that a click calls the activity's onBtnSelectVideo. unbind removes
 * that listener, and a second call throws.
 */
package com.talnevo.photocompressor.photos;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnevo.photocompressor.R;

public class MainPhotoActivity_ViewBinding implements Unbinder {
  private MainPhotoActivity target;

  private View btnSelectVideo;

  public MainPhotoActivity_ViewBinding(MainPhotoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainPhotoActivity_ViewBinding(final MainPhotoActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnSelectVideo, "method 'onBtnSelectVideo'");
    btnSelectVideo = view;
    // The debouncing listener drops a click that arrives right after one it has already handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnSelectVideo();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnSelectVideo.setOnClickListener(null);
    btnSelectVideo = null;
  }
}
