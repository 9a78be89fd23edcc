/*
 * Wires a PhotoAlbumFragment list row holder to its layout. The constructor finds the row's image
 * view and two text views and stores them in the holder's fields, and unbind clears those fields
 * again. A second unbind throws, because the first one drops the stored holder.
 */
package com.talnevo.photocompressor.photos;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnevo.photocompressor.R;

public class PhotoAlbumFragment$PicsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PhotoAlbumFragment.PicsAdapter.ViewHolder target;

  public PhotoAlbumFragment$PicsAdapter$ViewHolder_ViewBinding(
      PhotoAlbumFragment.PicsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
  }

  @Override
  public void unbind() {
    PhotoAlbumFragment.PicsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.tvName = null;
    target.tvSize = null;
  }
}
