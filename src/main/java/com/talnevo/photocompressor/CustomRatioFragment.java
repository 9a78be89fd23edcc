/*
 * Lets the user pick a target resolution and bitrate for one video and previews the result before
 * compression starts. onCreate reads the path, dimensions, bitrates, duration and optional trim
 * range from the arguments. onViewCreated binds the views, fills them in bindView and loads a
 * thumbnail off the main thread. The resolution bar rescales the target bitrate by the square of
 * its percent, and the bitrate bar takes a percent of that result; both bars refresh the text
 * through updateBitRateText. The compress button turns resProgress, bitrateRes and bitrateProgress
 * into extras for VideoCompressActivity.
 */
package com.talnevo.photocompressor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnevo.photocompressor.base.BaseFragment;
import com.talnevo.photocompressor.utils.AppUtils;
import com.talnevo.photocompressor.utils.ImageUtils;

import java.io.File;

// 用于自定义压缩尺寸的Fragment
public class CustomRatioFragment extends BaseFragment {

    @BindView(R.id.imageView)
    protected ImageView imageView;
    @BindView(R.id.imageView2)
    protected ImageView imageView2;
    @BindView(R.id.seekBarBitrate)
    protected SeekBar seekBarBitrate;
    @BindView(R.id.seekBarRatio)
    protected SeekBar seekBarRatio;
    @BindView(R.id.tvBitRate)
    protected TextView tvBitRate;
    @BindView(R.id.tvBitRatePercent)
    protected TextView tvBitRatePercent;
    @BindView(R.id.tvDuration)
    protected TextView tvDuration;
    @BindView(R.id.tvDuration2)
    protected TextView tvDuration2;
    @BindView(R.id.tvRes1)
    protected TextView tvRes1;
    @BindView(R.id.tvRes2)
    protected TextView tvRes2;
    @BindView(R.id.tvResPercent)
    protected TextView tvResPercent;
    @BindView(R.id.tvSize)
    protected TextView tvSize;
    @BindView(R.id.tvSize2)
    protected TextView tvSize2;
    /**
     * Source video properties taken from the arguments; bitrates are in bit/s, since the kbit/s
     * text divides by 1000.
     */
    public int videoWidth;
    public int videoHeight;
    public int videoBitRate;
    private int audioBitRate = 0;
    public String videoPath;
    /**
     * Bar percents, where 100 means unchanged.
     */
    public int resProgress = 100;
    public int bitrateProgress = 100;
    /**
     * This initializer runs while videoBitRate is still 0, so the value stays 0 until bindView
     * copies in the real bitrate.
     */
    public int bitrateRes = videoBitRate;
    /**
     * duration is the full length; duration2 is the span to be encoded, and equals duration unless
     * a valid trim range is given.
     */
    private long duration = 0;
    private long duration2 = 0;
    /**
     * -1 means no trim; passed on unchanged to the compress screen.
     */
    private long startTime = -1;
    private long endTime = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null, so the fragment needs an arguments bundle.
        videoPath = getArguments().getString("videoPath");
        startTime = getArguments().getLong("startTime", -1);
        endTime = getArguments().getLong("endTime", -1);
        videoWidth = getArguments().getInt("videoWidth");
        videoHeight = getArguments().getInt("videoHeight");
        videoBitRate = getArguments().getInt("videoBitRate");
        audioBitRate = getArguments().getInt("audioBitRate");
        duration = getArguments().getLong("duration");
        duration2 = duration;

        // The trim counts only when start is non-negative and end lies after it. For example, 2000
        // to 7000 gives 5000, while start 2000 with end 1000 keeps the full duration.
        if (startTime >= 0 && endTime > startTime) {
            duration2 = endTime - startTime;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_ratio, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        bindView();
        getVideoThumbnail();
    }

    private void getVideoThumbnail() {
        // Decoding runs on a new thread. The bitmap is posted to the UI thread only if one was
        // made and the fragment still has an activity.
        new Thread() {
            @Override
            public void run() {
                super.run();
                final Bitmap createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                if (createVideoThumbnail != null) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(createVideoThumbnail);
                                imageView2.setImageBitmap(createVideoThumbnail);
                            }
                        });
                    }
                }
            }
        }.start();

    }

    /**
     * The divisions are integer ones, done in long. For example, 2,000,000 × 50 / 100 / 1000 gives
     * 1000 kbit/s.
     */
    public void updateBitRateText() {
        // Target bitrate in kbit/s
        tvBitRate.setText((long) bitrateRes * bitrateProgress / 100 / 1000 + " kbit/s");

        // Estimated output size from the total bitrate and the duration
        tvSize2.setText(AppUtils.getFileSizeDisplay((long) (((long) bitrateRes * bitrateProgress / 100 + audioBitRate) * duration2 / 8000f)));
    }

    /**
     * Must run after ButterKnife.bind, because it writes to the bound views.
     */
    private void bindView() {

        // Starts from the source bitrate, so the first text matches 100% on both bars.
        bitrateRes = videoBitRate;
        tvRes1.setText(videoWidth + " x " + videoHeight);
        tvRes2.setText(videoWidth + " x " + videoHeight);
        tvDuration.setText(ImageUtils.getDuration(duration));
        tvDuration2.setText(ImageUtils.getDuration(duration2));
        tvSize.setText(AppUtils.getFileSizeDisplay(new File(videoPath).length()));
        updateBitRateText();
        // Below API 26 the bars run 0–90 and each listener adds 10, so the percent spans 10–100
        // and never reaches 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            seekBarRatio.setMax(90);
            seekBarBitrate.setMax(90);
        }
        seekBarRatio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    progress += 10;
                }

                tvResPercent.setText(progress + "%");
                resProgress = progress;
                // Integer division, so 1920 wide at 33% shows as 633.
                tvRes2.setText(videoWidth * progress / 100 + " x " + videoHeight * progress / 100);

                // Calculate the resulting bitrate
                float ratio = progress / 100.0f;
                // Bitrate follows pixel count, which scales with the square of the side ratio: at
                // 50%, 4,000,000 bit/s becomes 4,000,000 × 0.25 = 1,000,000.
                bitrateRes = (int) (videoBitRate * ratio * ratio);
                updateBitRateText();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarBitrate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    progress += 10;
                }

                tvBitRatePercent.setText(progress + "%");
                // Only the percent is stored; the applied bitrate is bitrateRes times this
                // percent, worked out in updateBitRateText and onClickCompress.
                bitrateProgress = progress;

                updateBitRateText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @OnClick(R.id.btnCompress)
    public void onClickCompress() {
        // Odd sides are rounded up, so the sides passed on are always even: 1920 × 33 / 100 = 633
        // becomes 634.
        int resultWidth = videoWidth * resProgress / 100;
        if (resultWidth % 2 != 0) {
            resultWidth++;
        }
        int resultHeight = videoHeight * resProgress / 100;
        if (resultHeight % 2 != 0) {
            resultHeight++;
        }

        // The product is taken in long because a high bitrate times 100 can pass the int range:
        // 30,000,000 × 100 = 3,000,000,000.
        int bitRate = (int) ((long) bitrateRes * bitrateProgress / 100);


        // The extra keys match those CompressService.doCompress reads, and size repeats the
        // estimate shown in tvSize2. The host activity must be a SelectRatioActivity for the
        // deleteAudio cast.
        Intent intent = new Intent(getContext(), VideoCompressActivity.class);
        intent.putExtra("videoPath", videoPath)
                .putExtra("resultWidth", resultWidth)
                .putExtra("resultHeight", resultHeight)
                .putExtra("bitRate", bitRate)
                .putExtra("startTime", startTime)
                .putExtra("endTime", endTime)
                .putExtra("size", (long) ((bitRate + audioBitRate) * duration2 / 8000f))
                .putExtra("deleteAudio", ((SelectRatioActivity) getActivity()).isDeleteAudio())
               ;
        startActivity(intent);
    }

}
