/*
 * Connects PhotoAlbumFragment to its inflated layout. The constructor stores the empty-state text
 * and the RecyclerView in the fragment's fields and routes select-button clicks to
 * onBtnSelectVideo through a debouncing listener, which drops a click that follows another too
 * quickly. unbind clears the fields, detaches the listener and throws if called twice.
 */
package com.talnevo.photocompressor.photos;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnevo.photocompressor.R;

public class PhotoAlbumFragment_ViewBinding implements Unbinder {
  private PhotoAlbumFragment target;

  private View btnSelectVideoView;

  public PhotoAlbumFragment_ViewBinding(final PhotoAlbumFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the layout lacks its id, naming the field or method it was meant for.
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnSelectVideo, "method 'onBtnSelectVideo'");
    btnSelectVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnSelectVideo();
      }
    });
  }

  @Override
  public void unbind() {
    PhotoAlbumFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.empty = null;
    target.recyclerView = null;

    btnSelectVideoView.setOnClickListener(null);
    btnSelectVideoView = null;
  }
}
