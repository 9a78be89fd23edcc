/*
 * Builds a three-page pager tied to a TabLayout; TITLES fixes both the page count and the order
 * that getItem's positions follow. The photo and video pages learn their folder from a
 * "FolderPath" argument, while the MP3 page is built without arguments.
 */
package com.talnevo.photocompressor;

import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talnevo.photocompressor.photos.CompressedPhotoFragmentFolder;
import com.talnevo.photocompressor.util.StorageUtils;

import java.io.File;

/**
 * One tab per output folder: 0 compressed photos, 1 extracted MP3s, 2 videos of
 * VideoCompressActivity.outputDir. "TAB_FOLDER" picks the tab shown first.
 */
public class OutputFolderActivity extends BaseActivity {

    private static final int[] TITLES = {R.string.tab_photos, R.string.tab_mp3, R.string.tab_videos};

    /**
     * The folder the photo job writes to: the media store's relative path Pictures/PhotoCompressor
     * under scoped storage, else the app's PhotoCompressor folder.
     */
    private String photoFolder() {
        if (StorageUtils.isScopedStorage) {
            return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/PhotoCompressor").getPath();
        }
        return StorageUtils.getFilePath(StorageUtils.getPhotoDir(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_output_folder);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Position 1 needs no folder, so it skips the argument bundle.
                if (position == 1) return new ExtractedMp3Fragment();
                Fragment fragment = position == 0 ? new CompressedPhotoFragmentFolder() : new SelectVideoFragment();
                Bundle args = new Bundle();
                // Position 0 gets the photo folder for the current storage mode, position 2 the
                // shared video output folder.
                args.putString("FolderPath", position == 0 ? photoFolder() : VideoCompressActivity.outputDir);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        // A limit of 3 is above the two neighbours any page can have, so all three pages are
        // created at once and kept alive.
        viewPager.setOffscreenPageLimit(TITLES.length);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        // Defaults to the photo tab; ViewPager clamps a value past the last page down to page 2.
        viewPager.setCurrentItem(getIntent().getIntExtra("TAB_FOLDER", 0));
    }
}
