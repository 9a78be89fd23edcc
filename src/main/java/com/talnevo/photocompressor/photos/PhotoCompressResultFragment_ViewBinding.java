/*
 * Connects a PhotoCompressResultFragment to the views inside a given source view, then detaches it
 * again. The constructor looks up each required view by id, casts it, and stores it in the
 * matching field of the target. It also gives llImages and tvDetail debounced click listeners that
 * both call onClickDetail. unbind reverses this: it clears the fields, removes both listeners, and
 * may run only once per binding.
 */
package com.talnevo.photocompressor.photos;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnevo.photocompressor.R;

public class PhotoCompressResultFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind; a null value marks the binding as already cleared.
   */
  private PhotoCompressResultFragment target;

  /**
   * Kept so that unbind can remove the click listener from this view, even though the fragment's
   * llImages field is cleared first.
   */
  private View llImagesView;

  private View tvDetailView;

  public PhotoCompressResultFragment_ViewBinding(final PhotoCompressResultFragment target,
      View source) {
    this.target = target;

    View view;
    target.adBannerContainer = Utils.findRequiredViewAsType(source, R.id.adBannerContainer, "field 'adBannerContainer'", RelativeLayout.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.adContainer, "field 'adContainer'", LinearLayout.class);
    target.img1 = Utils.findRequiredViewAsType(source, R.id.img1, "field 'img1'", ImageView.class);
    target.img2 = Utils.findRequiredViewAsType(source, R.id.img2, "field 'img2'", ImageView.class);
    target.img3 = Utils.findRequiredViewAsType(source, R.id.img3, "field 'img3'", ImageView.class);
    target.img4 = Utils.findRequiredViewAsType(source, R.id.img4, "field 'img4'", ImageView.class);
    target.imgAfter = Utils.findRequiredViewAsType(source, R.id.imgAfter, "field 'imgAfter'", ImageView.class);
    target.imgBefore = Utils.findRequiredViewAsType(source, R.id.imgBefore, "field 'imgBefore'", ImageView.class);
    // llImages is both a bound field and a click source, so it is looked up once and then cast;
    // the description names both uses in any lookup error.
    view = Utils.findRequiredView(source, R.id.llImages, "field 'llImages' and method 'onClickDetail'");
    target.llImages = Utils.castView(view, R.id.llImages, "field 'llImages'", LinearLayout.class);
    llImagesView = view;
    // The debounced listener drops rapid repeat taps, so a quick double tap calls onClickDetail
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickDetail(clicked);
      }
    });
    target.tvAfterSize = Utils.findRequiredViewAsType(source, R.id.tvAfterSize, "field 'tvAfterSize'", TextView.class);
    target.tvBeforeSize = Utils.findRequiredViewAsType(source, R.id.tvBeforeSize, "field 'tvBeforeSize'", TextView.class);
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tvResult, "field 'tvResult'", TextView.class);
    target.tvSavedPath = Utils.findRequiredViewAsType(source, R.id.tvSavedPath, "field 'tvSavedPath'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvDetail, "method 'onClickDetail'");
    tvDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickDetail(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    PhotoCompressResultFragment target = this.target;
    // A second unbind call fails here rather than dereferencing views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adBannerContainer = null;
    target.adContainer = null;
    target.img1 = null;
    target.img2 = null;
    target.img3 = null;
    target.img4 = null;
    target.imgAfter = null;
    target.imgBefore = null;
    target.llImages = null;
    target.tvAfterSize = null;
    target.tvBeforeSize = null;
    target.tvResult = null;
    target.tvSavedPath = null;

    // Each anonymous listener holds the target, so removing it stops the views from keeping the
    // fragment reachable.
    llImagesView.setOnClickListener(null);
    llImagesView = null;
    tvDetailView.setOnClickListener(null);
    tvDetailView = null;
  }
}
