/*
 * Shows one compression-option page for a single video and gathers the numbers that page needs.
 * onCreate reads the video path and a mode from the launching intent and starts a background
 * thumbnail load. initVideoParameter then reads duration, overall bitrate, audio bitrate and frame
 * size from the file's metadata and tracks, and fills the size and time labels. setupViewPager
 * packs those fields into a Bundle and places exactly one fragment, chosen by the mode, into the
 * pager through the nested Adapter. Any exception during metadata reading or pager setup shows an
 * error toast and closes the screen.
 */
package com.talnevo.photocompressor;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnevo.photocompressor.utils.AppUtils;
import com.talnevo.photocompressor.utils.ImageUtils;
import com.talnevo.photocompressor.utils.LogUtils;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectRatioActivity extends BaseActivity {
    /**
     * Absolute file path from the "videoPath" extra; read by the thumbnail thread, both metadata
     * readers and the fragment bundle.
     */
    private String videoPath;

    /**
     * Audio track bitrate in bits per second; stays 0 when the file has no audio track.
     */
    private int audioBitRate = 0;
    /**
     * Length in milliseconds, from the metadata duration key.
     */
    private long duration = 0;

    private Adapter adapter;
    @BindView(R.id.cbDeleteAudio)
    protected CheckBox cbDeleteAudio;

    @BindView(R.id.tvPath)
    protected TextView tvPath;
    /**
     * Mode from the "TYPE_COMPRESS" extra: 0 high quality, 1 low quality, 2 custom; it picks both
     * the toolbar title and the fragment shown.
     */
    private int typeCompress;
    private ShapeableImageView shapeableImageView;
    private TextView tvSize;
    private TextView tvTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_ratio);
        // Binding must come before setupViewPager, which writes to tvPath.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        shapeableImageView = findViewById(R.id.image);
        tvSize = findViewById(R.id.tv_size);
        tvTime = findViewById(R.id.tv_time);

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            Window window = getWindow();
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear FLAG_TRANSLUCENT_STATUS flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        videoPath = getIntent().getStringExtra("videoPath");
        typeCompress = getIntent().getIntExtra("TYPE_COMPRESS", 0);
        // Any other mode value leaves the toolbar title unchanged, while the pager still falls
        // back to the high quality page.
        if (typeCompress == 0){
            getSupportActionBar().setTitle(getString(R.string.high_quality));
        }else if (typeCompress == 1){
            getSupportActionBar().setTitle(getString(R.string.low_quality));
        }else if (typeCompress == 2){
            getSupportActionBar().setTitle(getString(R.string.custom));
        }
        // Runs on its own thread, so the thumbnail may arrive after the pager is built, or not at
        // all.
        getVideoThumbnail();
        float cornerSize = getResources().getDimension(R.dimen.default_corner_radius2);
        shapeableImageView.setShapeAppearanceModel(shapeableImageView.getShapeAppearanceModel()
                .toBuilder()
                .setAllCorners(CornerFamily.ROUNDED, cornerSize)
                .build());
        // initVideoParameter must finish first because getVideoParamBundle copies the fields it
        // sets; it also writes to tvTime and tvSize, which are found above.
        try {
            initVideoParameter();
            ViewPager viewPager = findViewById(R.id.viewPager);
            if(viewPager != null){
                setupViewPager(viewPager);
            }
        }catch (Exception e){
            // A missing duration or bitrate makes valueOf throw NumberFormatException, which lands
            // here and closes the screen.
            Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * Frame size in pixels, first taken from metadata and then replaced by the last track format
     * carrying width or height keys; the rotation read below is only logged, never applied to
     * these.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Its final value is the container bitrate minus the audio bitrate, not the video track's own
     * bitrate.
     */
    private int videoBitRate = 0;

    /**
     * Reads the file twice: MediaMetadataRetriever gives duration, overall bitrate and an initial
     * size, then MediaExtractor walks every track for the audio bitrate and frame size.
     */
    private void initVideoParameter() {

        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(videoPath);
        String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

        if (width != null) {
            videoWidth = Integer.valueOf(width);
        }
        if (height != null) {
            videoHeight = Integer.valueOf(height);
        }

        // Long.valueOf rejects null, so a file without a duration key fails here.
        duration = Long.valueOf(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        String bitrate = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        try {
            retr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int avrageBitRate = Integer.valueOf(bitrate);

        // Milliseconds times bits per second, divided by 1000 for seconds and by 8 for bytes:
        // 60,000 ms at 2,000,000 bps gives 15,000,000 bytes.
        long estimatedSize = duration * avrageBitRate / 1000 / 8;
        String filesize = AppUtils.getFileSizeDisplay(estimatedSize);
        LogUtils.errorWithTag("SelectRatio", "rotation=" + rotation
                + " " + videoPath
                + "x" + videoWidth + " avrageBitRate = " + avrageBitRate + " filesize=" + filesize);

        MediaExtractor mex = new MediaExtractor();
        // These two views must already be found, which onCreate does before calling here.
        tvTime.setText(ImageUtils.getDuration(duration));
        tvSize.setText(filesize+"");
        // If setDataSource fails, the count stays 0, the loop is skipped and only the metadata
        // values are used.
        int numTracks = 0;
        try {
            mex.setDataSource(videoPath);
            numTracks = mex.getTrackCount();
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < numTracks; ++i) {

            MediaFormat format = mex.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);

            LogUtils.errorWithTag("SelectRatio", format.toString());

            if (mime.startsWith("video/")) {
                if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    videoBitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                }
            }

            if (mime.startsWith("audio/")) {
                if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    audioBitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                } else {
                    // A missing audio bitrate key is taken as 96,000 bps.
                    audioBitRate = 96000;
                }
            }
            // Checked on every track, so a later track with these keys overrides earlier ones.
            if (format.containsKey(MediaFormat.KEY_WIDTH)) {
                videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            }
            if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
                videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            }
        }
        mex.release();

        // Example: 2,000,000 overall minus 128,000 audio leaves 1,872,000 bps for the fragments to
        // scale.
        videoBitRate = avrageBitRate - audioBitRate;
    }

    /**
     * Read by the fragment when a row is tapped, so the checkbox state at that moment goes into
     * the compression request.
     */
    public boolean isDeleteAudio() {
        return cbDeleteAudio.isChecked();
    }

    /**
     * Decodes a small frame on a worker thread and posts it to the UI thread; a null result leaves
     * the image view as it was.
     */
    private void getVideoThumbnail() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Bitmap createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath,
                        MediaStore.Images.Thumbnails.MINI_KIND);

                if (createVideoThumbnail != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shapeableImageView.setImageBitmap(createVideoThumbnail);
                        }

                    });
                }

            }
        }.start();

    }

    /**
     * Builds the fragment arguments; the trim range comes from the intent with -1 meaning unset,
     * and isLowQuality makes the fragment halve each option's bitrate.
     */
    private Bundle getVideoParamBundle(boolean isLowQuality) {
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", videoPath);
        bundle.putInt("videoWidth", videoWidth);
        bundle.putInt("videoHeight", videoHeight);
        bundle.putInt("videoBitRate", videoBitRate);
        bundle.putInt("audioBitRate", audioBitRate);
        bundle.putLong("duration", duration);
        bundle.putLong("startTime", getIntent().getLongExtra("startTime", -1));
        bundle.putLong("endTime", getIntent().getLongExtra("endTime", -1));
        bundle.putBoolean("isLowQuality", isLowQuality);
        return bundle;
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getSupportFragmentManager());
        Bundle bundle = getVideoParamBundle(false);
        // Shows the path relative to the inherited sdCard prefix when it starts with it, otherwise
        // in full.
        if (videoPath.startsWith(sdCard)){
            tvPath.setText(videoPath.substring(sdCard.length()));
        }else{
            tvPath.setText(videoPath);
        }
        // Mode 0 and any unknown value get the high quality page, using the bundle built above.
        switch (typeCompress){
            case 0:
                SelectRatioActivityFragment videoFragment = new SelectRatioActivityFragment();
                videoFragment.setArguments(bundle);
                adapter.addFragment(videoFragment, getString(R.string.high_quality));
                break;

            case 1:
                SelectRatioActivityFragment videoFragment1 = new SelectRatioActivityFragment();
                videoFragment1.setArguments(getVideoParamBundle(true));
                adapter.addFragment(videoFragment1, getString(R.string.low_quality));
                break;
            case 2:
                CustomRatioFragment customRatioFragment = new CustomRatioFragment();
                customRatioFragment.setArguments(getVideoParamBundle(false));
                adapter.addFragment(customRatioFragment, getString(R.string.custom));
                break;
            default:
                SelectRatioActivityFragment videoFragmentt = new SelectRatioActivityFragment();
                videoFragmentt.setArguments(bundle);
                adapter.addFragment(videoFragmentt, getString(R.string.high_quality));
                break;
        }


        viewPager.setAdapter(adapter);
    }


    /**
     * Pager adapter backed by two parallel lists; addFragment appends to both, so one position
     * indexes a matching fragment and title.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
}
