package com.talnevo.photocompressor.photos;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnevo.photocompressor.R;

/**
 * Binds the fragment's grid by id; a layout without it fails at bind time.
 */
public class CompressedPhotoFragment_ViewBinding implements Unbinder {
  private CompressedPhotoFragment target;

  public CompressedPhotoFragment_ViewBinding(CompressedPhotoFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CompressedPhotoFragment target = this.target;
    // A second unbind throws, so each binding is released once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
