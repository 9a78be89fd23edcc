/*
 * Sets up the toolbar with an up arrow and wires the pick button through ButterKnife. The activity
 * adds a fresh PhotoAlbumFragment only on a first launch; after recreation it fetches the instance
 * the fragment manager restored, so the click forwarded in onBtnSelectVideo reaches the fragment
 * that is actually shown.
 */
package com.talnevo.photocompressor.photos;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnevo.photocompressor.BaseActivity;
import com.talnevo.photocompressor.R;

/**
 * Photo home: hosts PhotoAlbumFragment. The screen's pick button hands on to the fragment, so the
 * picker's result comes back to the fragment's onActivityResult.
 */
public class MainPhotoActivity extends BaseActivity {

    private PhotoAlbumFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_photo);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Binding runs after setContentView because the @OnClick target btnSelectVideo must
        // already be in the view tree.
        ButterKnife.bind(this);
        if (savedInstanceState == null) {
            fragment = new PhotoAlbumFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
        } else {
            // Looking the fragment up instead of adding a new one avoids stacking a second copy in
            // R.id.fragment and leaves the field pointing at the restored instance.
            fragment = (PhotoAlbumFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        }
    }

    @OnClick(R.id.btnSelectVideo)
    public void onBtnSelectVideo() {
        fragment.onBtnSelectVideo();
    }
}
