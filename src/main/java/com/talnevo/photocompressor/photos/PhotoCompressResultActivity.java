package com.talnevo.photocompressor.photos;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.talnevo.photocompressor.BaseActivity;
import com.talnevo.photocompressor.R;

/**
 * Result of a photo job. PhotoCompressSetActivity passes "compressed_pics", "count",
 * "before_size" and "after_size"; the extras become PhotoCompressResultFragment's arguments.
 */
public class PhotoCompressResultActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_compress_result);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            PhotoCompressResultFragment fragment = new PhotoCompressResultFragment();
            fragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, fragment);
            transaction.commit();
        }
    }
}
