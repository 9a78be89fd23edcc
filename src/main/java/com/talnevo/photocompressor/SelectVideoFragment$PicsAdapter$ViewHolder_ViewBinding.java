/*
 * Connects a ViewHolder's five view fields to the views found by id in an inflated row, and sets
 * them back to null on unbind.
 */
package com.talnevo.photocompressor;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.imageview.ShapeableImageView;

public class SelectVideoFragment$PicsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SelectVideoFragment.PicsAdapter.ViewHolder target;

  public SelectVideoFragment$PicsAdapter$ViewHolder_ViewBinding(
      SelectVideoFragment.PicsAdapter.ViewHolder target, View source) {
    // The target is kept only so that unbind can null its fields later.
    this.target = target;

    // Each lookup requires a view of the given type to exist under that id. The quoted field name
    // is used only in the error raised when it does not.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ShapeableImageView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    SelectVideoFragment.PicsAdapter.ViewHolder target = this.target;
    // Unbinding works only once: a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.tvDate = null;
    target.tvDuration = null;
    target.tvSize = null;
    target.tvName = null;
  }
}
