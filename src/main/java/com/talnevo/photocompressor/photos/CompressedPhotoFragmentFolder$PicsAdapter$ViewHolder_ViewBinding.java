/*
 * Generated-style ButterKnife binding for the photo grid cell holder: the constructor looks up
 * five views in the cell's layout by id and stores them in the holder's fields, and unbind sets
 * those fields back to null.
 */
package com.talnevo.photocompressor.photos;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnevo.photocompressor.R;

public class CompressedPhotoFragmentFolder$PicsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CompressedPhotoFragmentFolder.PicsAdapter.ViewHolder target;

  /**
   * Each lookup names the field in its description so a missing id in the layout fails with a
   * message pointing at that field, rather than leaving a null for onBindViewHolder to hit.
   */
  public CompressedPhotoFragmentFolder$PicsAdapter$ViewHolder_ViewBinding(
    CompressedPhotoFragmentFolder.PicsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.imageCover = Utils.findRequiredView(source, R.id.imageCover, "field 'imageCover'");
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.imgSelect = Utils.findRequiredViewAsType(source, R.id.imgSelect, "field 'imgSelect'", ImageView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
  }

  @Override
  public void unbind() {
    CompressedPhotoFragmentFolder.PicsAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageCover = null;
    target.imageView = null;
    target.imgSelect = null;
    target.tvDuration = null;
    target.tvSize = null;
  }
}
