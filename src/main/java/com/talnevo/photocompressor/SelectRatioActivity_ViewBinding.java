/*
 * Connects SelectRatioActivity's delete-audio checkbox and path label to their fields by view id,
 * and clears them on unbind. The one-argument constructor searches the window's whole decor view,
 * so both ids resolve anywhere in the activity layout; unbind may run only once.
 */
package com.talnevo.photocompressor;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelectRatioActivity_ViewBinding implements Unbinder {
  private SelectRatioActivity target;

  @UiThread
  public SelectRatioActivity_ViewBinding(SelectRatioActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectRatioActivity_ViewBinding(SelectRatioActivity target, View source) {
    this.target = target;

    target.cbDeleteAudio = Utils.findRequiredViewAsType(source, R.id.cbDeleteAudio, "field 'cbDeleteAudio'", CheckBox.class);
    target.tvPath = Utils.findRequiredViewAsType(source, R.id.tvPath, "field 'tvPath'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectRatioActivity target = this.target;
    // Guards against a repeated unbind, which would find the target already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbDeleteAudio = null;
    target.tvPath = null;
  }
}
