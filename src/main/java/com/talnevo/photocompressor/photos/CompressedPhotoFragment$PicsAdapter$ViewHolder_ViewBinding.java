/*
 * Looks up the five views of a grid cell by resource id and stores them in the matching public
 * fields of a CompressedPhotoFragment.PicsAdapter.ViewHolder. unbind later sets those fields back
 * to null.
 */
package com.talnevo.photocompressor.photos;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnevo.photocompressor.R;

public class CompressedPhotoFragment$PicsAdapter$ViewHolder_ViewBinding implements Unbinder {
    private CompressedPhotoFragment.PicsAdapter.ViewHolder target;

    public CompressedPhotoFragment$PicsAdapter$ViewHolder_ViewBinding(CompressedPhotoFragment.PicsAdapter.ViewHolder target, View source) {
        this.target = target;

        // imageCover is a plain View, so no type cast is needed. The quoted field name only
        // appears in the error raised when the id is missing from the layout.
        target.imageCover = Utils.findRequiredView(source, R.id.imageCover, "field 'imageCover'");
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
        target.imgSelect = Utils.findRequiredViewAsType(source, R.id.imgSelect, "field 'imgSelect'", ImageView.class);
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
        target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
    }

    @Override
    public void unbind() {
        CompressedPhotoFragment.PicsAdapter.ViewHolder target = this.target;
        // target is nulled before the fields are cleared, so a second unbind call finds null and
        // throws instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageCover = null;
        target.imageView = null;
        target.imgSelect = null;
        target.tvDuration = null;
        target.tvSize = null;
    }
}
