/*
 * Connects a list row's views to the fields of CompressItemAdapter.ViewHolder and later detaches
 * them. The constructor looks up five views by id in the row and stores each, cast to its type, in
 * the matching field; Utils.findRequiredViewAsType fails when a view is missing or of another
 * type. unbind clears those same fields and may be called only once.
 */
package com.talnevo.photocompressor;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelectRatioActivityFragment$CompressItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SelectRatioActivityFragment.CompressItemAdapter.ViewHolder target;

  @UiThread
  public SelectRatioActivityFragment$CompressItemAdapter$ViewHolder_ViewBinding(
      SelectRatioActivityFragment.CompressItemAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tvHint, "field 'tvHint'", TextView.class);
    target.tvPercent = Utils.findRequiredViewAsType(source, R.id.tvPercent, "field 'tvPercent'", TextView.class);
    target.tvResolution = Utils.findRequiredViewAsType(source, R.id.tvResolution, "field 'tvResolution'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectRatioActivityFragment.CompressItemAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHint = null;
    target.tvPercent = null;
    target.tvResolution = null;
    target.tvSize = null;
    target.progressBar = null;
  }
}
