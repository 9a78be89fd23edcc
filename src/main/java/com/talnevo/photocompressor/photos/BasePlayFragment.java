/*
 * Abstract base for the pages shown inside PlayActivity. onCreate caches the host activity and the
 * application context for subclasses. Subclasses must implement navigation, control visibility and
 * the details, delete, share and edit actions. The playback hooks do nothing by default, so only
 * pages that play media override them.
 */
package com.talnevo.photocompressor.photos;

import android.content.Context;
import android.os.Bundle;

import com.talnevo.photocompressor.fragments.BaseMediaFragment;

public abstract class  BasePlayFragment extends BaseMediaFragment {

    protected PlayActivity playActivity;
    protected Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getActivity().getApplicationContext();
        // The cast requires the host to be a PlayActivity; any other host throws
        // ClassCastException here.
        playActivity = (PlayActivity) getActivity();
    }

    public abstract void sendClickNext();

    public abstract void sendClickPrev();

    public abstract void onShowControls();

    public abstract void onHideControls();

    public abstract void showDetailsDialog();

    public abstract void showDeleteDialog();

    public abstract void sharePhoto();

    public abstract void editPhoto();

    public void startPlayback() {}

    public void pausePlayback() {}

    public void resumePlayback() {}

    public void releasePlayer() {}

}
