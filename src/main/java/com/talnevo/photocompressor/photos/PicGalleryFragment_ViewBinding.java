/*
 * Attaches the fragment's pager. The constructor looks up the required viewPager id in the
 * inflated layout and stores it in mPager, and unbind clears it again, throwing if it is called
 * twice.
 */
package com.talnevo.photocompressor.photos;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnevo.photocompressor.R;

public class PicGalleryFragment_ViewBinding implements Unbinder {
  private PicGalleryFragment target;

  public PicGalleryFragment_ViewBinding(PicGalleryFragment target, View source) {
    this.target = target;

    target.mPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    PicGalleryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
  }
}
