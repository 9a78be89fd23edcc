/*
 * Wires a grid cell's views into the fields of SelectPhotoFragment.PicsAdapter.ViewHolder. The
 * constructor looks up each id in the inflated item view and assigns it, and unbind releases the
 * fields again.
 */
package com.talnevo.photocompressor.photos;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnevo.photocompressor.R;

public class SelectPhotoFragment$PicsAdapter$ViewHolder_ViewBinding implements Unbinder {
    private SelectPhotoFragment.PicsAdapter.ViewHolder target;

    /**
     * Each lookup throws if the id is absent from the item layout, so the layout and these ids
     * must stay in step. The quoted strings only label that error.
     */
    public SelectPhotoFragment$PicsAdapter$ViewHolder_ViewBinding(SelectPhotoFragment.PicsAdapter.ViewHolder viewHolder, View view) {
        this.target = viewHolder;
        viewHolder.imageCover = Utils.findRequiredView(view, R.id.imageCover, "field 'imageCover'");
        viewHolder.imageView = Utils.findRequiredViewAsType(view, R.id.image, "field 'imageView'", ImageView.class);
        viewHolder.imgSelect = Utils.findRequiredViewAsType(view, R.id.imgSelect, "field 'imgSelect'", ImageView.class);
        viewHolder.tvDate = Utils.findRequiredViewAsType(view, R.id.tvDate, "field 'tvDate'", TextView.class);
        viewHolder.tvDuration = Utils.findRequiredViewAsType(view, R.id.tvDuration, "field 'tvDuration'", TextView.class);
        viewHolder.tvSize = Utils.findRequiredViewAsType(view, R.id.tvSize, "field 'tvSize'", TextView.class);
    }

    @Override
    public void unbind() {
        // The held target also works as a once-only guard: the first call nulls it along with the
        // fields, and a second call finds it null and throws.
        SelectPhotoFragment.PicsAdapter.ViewHolder viewHolder = this.target;
        if (viewHolder != null) {
            this.target = null;
            viewHolder.imageCover = null;
            viewHolder.imageView = null;
            viewHolder.imgSelect = null;
            viewHolder.tvDate = null;
            viewHolder.tvDuration = null;
            viewHolder.tvSize = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
