/*
 * Binding sets CompressedPhotoFragmentFolder's recyclerView field to the layout's view with id
 * recyclerView and keeps the fragment as target. unbind nulls that field again, and the target
 * reference serves as the only record of whether the binding is still live.
 */
package com.talnevo.photocompressor.photos;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnevo.photocompressor.R;

/**
 * Binds the grid by id. If it is missing from the layout, binding throws.
 */
public class CompressedPhotoFragmentFolder_ViewBinding implements Unbinder {
    private CompressedPhotoFragmentFolder target;

    public CompressedPhotoFragmentFolder_ViewBinding(CompressedPhotoFragmentFolder compressedPhotoFragmentFolder, View view) {
        this.target = compressedPhotoFragmentFolder;
        compressedPhotoFragmentFolder.recyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        CompressedPhotoFragmentFolder compressedPhotoFragmentFolder = this.target;
        // A null target means unbind already ran, so a second call falls through to the throw
        // instead of clearing anything twice.
        if (compressedPhotoFragmentFolder != null) {
            this.target = null;
            compressedPhotoFragmentFolder.recyclerView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
