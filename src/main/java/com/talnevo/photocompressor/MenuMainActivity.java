/*
 * Shows buttons that open the photo compressor, the extracted MP3 list and the output folders,
 * with the video folder fragment below them. Back is offered to that fragment first, then depends
 * on a rating flag kept in the AdsConfig preferences file.
 */
package com.talnevo.photocompressor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.talnevo.photocompressor.ads.AdsConfig;
import com.talnevo.photocompressor.photos.MainPhotoActivity;

/**
 * The home screen. Back asks for a rating until the user has rated in the store, then leaves.
 */
public class MenuMainActivity extends BaseActivity implements ExitAppCallBack {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The video folders fill the rest of the home screen; the fragment manager restores them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new VideoAlbumFragment()).commit();
        }
        findViewById(R.id.btn_photo_compressor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuMainActivity.this, MainPhotoActivity.class));
            }
        });
        findViewById(R.id.btn_extracted_mp3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuMainActivity.this, ExtractedMp3Activity.class));
            }
        });
        findViewById(R.id.btn_output_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuMainActivity.this, OutputFolderActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The fragment handles Back first; when it returns true the press is used up and neither
        // leaving nor the rating dialog happens.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof VideoAlbumFragment && ((VideoAlbumFragment) fragment).handleBackPressed()) {
            return;
        }
        // The flag defaults to false, so the dialog keeps showing on every Back until something
        // stores true under RATED_IN_STORE.
        if (getSharedPreferences(AdsConfig.MY_FILE_DATA, Context.MODE_PRIVATE).getBoolean(AdsConfig.RATED_IN_STORE, false)) {
            super.onBackPressed();
        } else {
            // The dialog gets this activity as its ExitAppCallBack, so it can close the home
            // screen through exitApp.
            new DialogRating(this, this).show();
        }
    }

    @Override
    public void exitApp() {
        finish();
    }
}
