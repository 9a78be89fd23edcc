/*
 * Connects a PhotoCompressSetActivity to its views and then detaches it. Each required view is
 * looked up by id, cast, and stored in the matching field. btnCompress is not stored in a field;
 * it gets a debounced listener that calls onClickCompress. unbind clears the fields, removes that
 * listener, and fails if it is called a second time.
 */
package com.talnevo.photocompressor.photos;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnevo.photocompressor.R;

public class PhotoCompressSetActivity_ViewBinding implements Unbinder {
  private PhotoCompressSetActivity target;

  /**
   * Only the button's view is kept, so its listener can be removed in unbind.
   */
  private View btnCompressView;

  /**
   * Uses the window's decor view as the search root, so every id in the activity's content can be
   * found.
   */
  public PhotoCompressSetActivity_ViewBinding(PhotoCompressSetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PhotoCompressSetActivity_ViewBinding(final PhotoCompressSetActivity target,
      View source) {
    this.target = target;

    View view;
    target.adBannerContainer = Utils.findRequiredViewAsType(source, R.id.adBannerContainer, "field 'adBannerContainer'", RelativeLayout.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.adContainer, "field 'adContainer'", LinearLayout.class);
    target.etHeight = Utils.findRequiredViewAsType(source, R.id.etHeight, "field 'etHeight'", EditText.class);
    target.etWidth = Utils.findRequiredViewAsType(source, R.id.etWidth, "field 'etWidth'", EditText.class);
    target.radioCustom = Utils.findRequiredViewAsType(source, R.id.radioCustom, "field 'radioCustom'", RadioButton.class);
    target.radioOriginal = Utils.findRequiredViewAsType(source, R.id.radioOriginal, "field 'radioOriginal'", RadioButton.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    target.tvQualityPercent = Utils.findRequiredViewAsType(source, R.id.tvQualityPercent, "field 'tvQualityPercent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnCompress, "method 'onClickCompress'");
    btnCompressView = view;
    // Rapid repeat taps are dropped, which keeps one quick double tap from starting two
    // compression tasks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickCompress();
      }
    });
  }

  @Override
  public void unbind() {
    PhotoCompressSetActivity target = this.target;
    // A cleared target means unbind already ran, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adBannerContainer = null;
    target.adContainer = null;
    target.etHeight = null;
    target.etWidth = null;
    target.radioCustom = null;
    target.radioOriginal = null;
    target.seekBar = null;
    target.tvQualityPercent = null;

    // The listener holds the activity, so clearing it stops the button from keeping the activity
    // reachable.
    btnCompressView.setOnClickListener(null);
    btnCompressView = null;
  }
}
