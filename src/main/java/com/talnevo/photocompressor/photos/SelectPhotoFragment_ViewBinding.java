/*
 * Attaches the fragment's ad view and grid RecyclerView from its inflated layout and fails fast if
 * either id is missing. unbind detaches both fields again.
 */
package com.talnevo.photocompressor.photos;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnevo.photocompressor.R;
import com.google.android.gms.ads.AdView;

public class SelectPhotoFragment_ViewBinding implements Unbinder {
    private SelectPhotoFragment target;

    public SelectPhotoFragment_ViewBinding(SelectPhotoFragment selectPhotoFragment, View view) {
        this.target = selectPhotoFragment;
        selectPhotoFragment.mAdView = Utils.findRequiredViewAsType(view, R.id.adView, "field 'mAdView'", AdView.class);
        selectPhotoFragment.recyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        SelectPhotoFragment selectPhotoFragment = this.target;
        // The target is cleared on the first unbind, so a repeated call throws rather than passing
        // silently.
        if (selectPhotoFragment != null) {
            this.target = null;
            selectPhotoFragment.mAdView = null;
            selectPhotoFragment.recyclerView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
