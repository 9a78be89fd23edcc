/*
 * Connects PlayActivity's annotated fields and toolbar clicks to the views of its layout. The
 * one-argument constructor searches the window's decor view. The other looks up each required id
 * in the given root, casts it to the field's type, and gives the four toolbar buttons a debouncing
 * click listener that calls onClickMenu. unbind nulls the fields, removes those listeners, and
 * fails if it is called twice.
 */
package com.talnevo.photocompressor.photos;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.ActionMenuView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnevo.photocompressor.R;

public class PlayActivity_ViewBinding implements Unbinder {
  private PlayActivity target;

  /**
   * These views are kept so unbind can remove their click listeners; share and edit have no field
   * on the activity.
   */
  private View imgDeleteView;

  private View imgMoreView;

  private View imgShareView;

  private View imgEditView;

  public PlayActivity_ViewBinding(PlayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PlayActivity_ViewBinding(final PlayActivity target, View source) {
    this.target = target;

    View view;
    target.actionMenuView = Utils.findRequiredViewAsType(source, R.id.toolbar2, "field 'actionMenuView'", ActionMenuView.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.fragment, "field 'frameLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.imgDelete, "field 'imgDelete' and method 'onClickMenu'");
    target.imgDelete = Utils.castView(view, R.id.imgDelete, "field 'imgDelete'", ImageButton.class);
    imgDeleteView = view;
    // DebouncingOnClickListener ignores a second click fired in quick succession, so a fast double
    // tap runs onClickMenu once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickMenu(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgDetails, "field 'imgMore' and method 'onClickMenu'");
    target.imgMore = Utils.castView(view, R.id.imgDetails, "field 'imgMore'", ImageButton.class);
    imgMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickMenu(clicked);
      }
    });
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.llBottom, "field 'llBottom'", LinearLayout.class);
    // Share and edit are looked up only for their click handler, so no field is assigned.
    view = Utils.findRequiredView(source, R.id.imgShare, "method 'onClickMenu'");
    imgShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickMenu(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgEdit, "method 'onClickMenu'");
    imgEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickMenu(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    PlayActivity target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionMenuView = null;
    target.frameLayout = null;
    target.imgDelete = null;
    target.imgMore = null;
    target.llBottom = null;

    imgDeleteView.setOnClickListener(null);
    imgDeleteView = null;
    imgMoreView.setOnClickListener(null);
    imgMoreView = null;
    imgShareView.setOnClickListener(null);
    imgShareView = null;
    imgEditView.setOnClickListener(null);
    imgEditView = null;
  }
}
