/*
 * Connects CustomRatioFragment's thirteen view fields to views in the inflated layout by id, and
 * routes clicks on btnCompress to onClickCompress. The constructor does every lookup at once.
 * unbind reverses the work, nulling each field and the click listener so the fragment stops
 * holding views. A binding can be cleared only once: a second unbind finds target null and throws.
 */
package com.talnevo.photocompressor;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * CustomRatioFragment 的控件绑定
 */
public class CustomRatioFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks a binding already cleared.
   */
  private CustomRatioFragment target;

  /**
   * Kept only so unbind can detach the click listener.
   */
  private View viewBtnCompress;

  @UiThread
  public CustomRatioFragment_ViewBinding(final CustomRatioFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a wrong view type fails here, with the quoted field
    // name in the error message.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.imageView2 = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'imageView2'", ImageView.class);
    target.seekBarBitrate = Utils.findRequiredViewAsType(source, R.id.seekBarBitrate, "field 'seekBarBitrate'", SeekBar.class);
    target.seekBarRatio = Utils.findRequiredViewAsType(source, R.id.seekBarRatio, "field 'seekBarRatio'", SeekBar.class);
    target.tvBitRate = Utils.findRequiredViewAsType(source, R.id.tvBitRate, "field 'tvBitRate'", TextView.class);
    target.tvBitRatePercent = Utils.findRequiredViewAsType(source, R.id.tvBitRatePercent, "field 'tvBitRatePercent'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
    target.tvDuration2 = Utils.findRequiredViewAsType(source, R.id.tvDuration2, "field 'tvDuration2'", TextView.class);
    target.tvRes1 = Utils.findRequiredViewAsType(source, R.id.tvRes1, "field 'tvRes1'", TextView.class);
    target.tvRes2 = Utils.findRequiredViewAsType(source, R.id.tvRes2, "field 'tvRes2'", TextView.class);
    target.tvResPercent = Utils.findRequiredViewAsType(source, R.id.tvResPercent, "field 'tvResPercent'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
    target.tvSize2 = Utils.findRequiredViewAsType(source, R.id.tvSize2, "field 'tvSize2'", TextView.class);

    View view = Utils.findRequiredView(source, R.id.btnCompress, "method 'onClickCompress'");
    viewBtnCompress = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap calls
    // onClickCompress once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickCompress();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomRatioFragment target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;
    target.imageView2 = null;
    target.seekBarBitrate = null;
    target.seekBarRatio = null;
    target.tvBitRate = null;
    target.tvBitRatePercent = null;
    target.tvDuration = null;
    target.tvDuration2 = null;
    target.tvRes1 = null;
    target.tvRes2 = null;
    target.tvResPercent = null;
    target.tvSize = null;
    target.tvSize2 = null;

    // Detaching the listener drops the button's reference to the fragment through the click
    // callback.
    viewBtnCompress.setOnClickListener(null);
    viewBtnCompress = null;

    this.target = null;
  }
}
