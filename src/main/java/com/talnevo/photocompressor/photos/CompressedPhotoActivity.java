/*
 * Screen that hosts a CompressedPhotoFragment in R.id.fragment and passes the launching intent's
 * extras to it as arguments. The action bar shows an up button.
 */
package com.talnevo.photocompressor.photos;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.talnevo.photocompressor.BaseActivity;
import com.talnevo.photocompressor.R;

public class CompressedPhotoActivity extends BaseActivity {

    private CompressedPhotoFragment compressedPhotoFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compressed_photo);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A fragment is added only on first creation. After recreation the FragmentManager
        // restores the old one, so looking it up by container id avoids adding a second copy.
        if (savedInstanceState == null) {
            compressedPhotoFragment = new CompressedPhotoFragment();
            compressedPhotoFragment.setArguments(getIntent().getExtras());

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, compressedPhotoFragment);
            transaction.commit();
        } else {
            compressedPhotoFragment = (CompressedPhotoFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        }
    }
}
