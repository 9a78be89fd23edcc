/*
 * Fills the view fields of VideoCompressActivity from its layout when ButterKnife.bind is called,
 * and clears them again in unbind.
 */
package com.talnevo.photocompressor;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

public class VideoCompressActivity_ViewBinding implements Unbinder {
  private VideoCompressActivity target;

  public VideoCompressActivity_ViewBinding(VideoCompressActivity target) {
    // With only the activity given, lookups start from its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public VideoCompressActivity_ViewBinding(VideoCompressActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has the wrong type, so a
    // layout change shows up at bind time.
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.adContainer, "field 'adContainer'", FrameLayout.class);
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.tvDestPath = Utils.findRequiredViewAsType(source, R.id.tvDestPath, "field 'tvDestPath'", TextView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tvHint, "field 'tvHint'", TextView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tvProgress, "field 'tvProgress'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoCompressActivity target = this.target;
    // A second unbind call throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adContainer = null;
    target.mAdView = null;
    target.progressBar = null;
    target.tvDestPath = null;
    target.tvHint = null;
    target.tvProgress = null;
    target.tvSize = null;
  }
}
