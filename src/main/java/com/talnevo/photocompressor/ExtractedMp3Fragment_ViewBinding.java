/*
 * Links ExtractedMp3Fragment's empty label and RecyclerView to its inflated layout and clears them
 * on unbind; ButterKnife.bind in onViewCreated creates this binding.
 */
package com.talnevo.photocompressor;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ExtractedMp3Fragment_ViewBinding implements Unbinder {
  private ExtractedMp3Fragment target;

  @UiThread
  public ExtractedMp3Fragment_ViewBinding(ExtractedMp3Fragment target, View source) {
    this.target = target;

    // A missing id or a wrong view type throws an exception naming the field in its message.
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExtractedMp3Fragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.empty = null;
    target.recyclerView = null;
  }
}
