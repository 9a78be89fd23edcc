/*
 * Wires SelectVideoFragment's recyclerView field to the view with that id at construction.
 * unbind() clears the field again, so the two calls must come in that order.
 */
package com.talnevo.photocompressor;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the list view. It is required, and a missing or mistyped view throws.
 */
public class SelectVideoFragment_ViewBinding implements Unbinder {
  private SelectVideoFragment target;

  @UiThread
  public SelectVideoFragment_ViewBinding(SelectVideoFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectVideoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target marks the binding as spent, so a repeated unbind() hits the check above and
    // throws.
    this.target = null;

    target.recyclerView = null;
  }
}
