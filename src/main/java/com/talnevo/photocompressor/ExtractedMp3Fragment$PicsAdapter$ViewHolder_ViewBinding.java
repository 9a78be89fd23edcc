/*
 * Connects a PicsAdapter.ViewHolder's four TextView fields to views in its row layout and clears
 * them again on unbind; ButterKnife.bind in the ViewHolder constructor creates this binding.
 */
package com.talnevo.photocompressor;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ExtractedMp3Fragment$PicsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ExtractedMp3Fragment.PicsAdapter.ViewHolder target;

  @UiThread
  public ExtractedMp3Fragment$PicsAdapter$ViewHolder_ViewBinding(
      ExtractedMp3Fragment.PicsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is absent from the row or the
    // view is not a TextView.
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExtractedMp3Fragment.PicsAdapter.ViewHolder target = this.target;
    // Because target is cleared before the fields, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDate = null;
    target.tvDuration = null;
    target.tvName = null;
    target.tvSize = null;
  }
}
