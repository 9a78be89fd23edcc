/*
 * Lets the user choose a start and end within a video and hands them to the next screen. onCreate
 * loads the video from the intent's path and sets a two-thumb seek bar over the video's length in
 * seconds. The range listener keeps the start and end labels in milliseconds and, during a drag,
 * seeks the video to the thumb being moved. The compress button forwards the incoming intent with
 * the chosen bounds to SelectRatioActivity.
 */
package com.talnevo.photocompressor;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnevo.photocompressor.utils.ImageUtils;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

public class VideoRangeSelectActivity extends BaseActivity {
    /**
     * Length in whole seconds, which is the seek bar's unit; it is derived once from the
     * "duration" extra.
     */
    private long duration;
    @BindView(R.id.rangeSeekBar)
    protected RangeSeekBar rangeSeekBar;
    @BindView(R.id.tvEndTime)
    protected TextView tvEndTime;
    @BindView(R.id.tvPath)
    protected TextView tvPath;
    @BindView(R.id.tvStartTime)
    protected TextView tvStartTime;
    @BindView(R.id.videoView)
    protected VideoView videoView;
    /**
     * Selected bounds in milliseconds; they are written only by the range listener and read when
     * forwarding to the next screen.
     */
    public long endTime;
    public long startTime;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_range_select);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ButterKnife.bind(this);
        String videoPath = getIntent().getStringExtra("videoPath");
        if (videoPath.startsWith(sdCard)) {
            this.tvPath.setText(videoPath.substring(sdCard.length()));
        } else {
            this.tvPath.setText(videoPath);
        }
        // Integer division truncates the extra: 90500 becomes 90, so the end label is built from
        // 90000, not 90500.
        this.duration = getIntent().getLongExtra("duration", 0) / 1000;
        this.tvStartTime.setText(ImageUtils.getDuration2(0));
        this.tvEndTime.setText(ImageUtils.getDuration2(1000 * this.duration));
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Seeking to 0 once the video is prepared puts the first frame on screen, and the
                // layout refresh is posted so it runs after this callback returns.
                VideoRangeSelectActivity.this.videoView.seekTo(0);
                new Handler().post(new Runnable() {
                    public void run() {
                        VideoRangeSelectActivity.this.videoView.requestLayout();
                        VideoRangeSelectActivity.this.videoView.invalidate();
                    }
                });
            }
        });
        this.videoView.setVideoPath(videoPath);
        // The third argument is a fiftieth of the length, so 90 seconds gives 1.8.
        this.rangeSeekBar.setRange(0.0f, this.duration, this.duration / 50.0f);
        this.rangeSeekBar.setValue(0.0f, this.duration);
        this.rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            private boolean isLeft;

            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Seek bar values are float seconds; multiplying by 1000 gives milliseconds, so
                // 12.5 becomes 12500.
                VideoRangeSelectActivity.this.startTime = (long) (leftValue * 1000.0f);
                VideoRangeSelectActivity.this.endTime = (long) (rightValue * 1000.0f);
                VideoRangeSelectActivity.this.tvStartTime.setText(ImageUtils.getDuration2(VideoRangeSelectActivity.this.startTime));
                VideoRangeSelectActivity.this.tvEndTime.setText(ImageUtils.getDuration2(VideoRangeSelectActivity.this.endTime));
                // Changes made from code only refresh the labels and never move the video.
                if (isFromUser) {
                    // Preview the frame at the thumb currently being dragged
                    if (this.isLeft) {
                        int time = (int) (leftValue * 1000.0f);
                        if (time != VideoRangeSelectActivity.this.videoView.getCurrentPosition()) {
                            VideoRangeSelectActivity.this.videoView.seekTo(time);
                            return;
                        }
                        return;
                    }
                    // Reached when the right thumb is dragged, and also before any touch has
                    // started, since isLeft defaults to false.
                    int time2 = (int) (rightValue * 1000.0f);
                    if (time2 != VideoRangeSelectActivity.this.videoView.getCurrentPosition()) {
                        VideoRangeSelectActivity.this.videoView.seekTo(time2);
                    }
                }
            }

            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                this.isLeft = isLeft;
            }

            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }
        });
    }

    @OnClick(R.id.btnCompress)
    public void onClickCompress() {
        // Reusing the incoming intent carries its existing extras, such as videoPath and duration,
        // along with the new bounds; finish keeps this screen off the back stack.
        startActivity(getIntent().setClass(this.mContext, SelectRatioActivity.class).putExtra("startTime", this.startTime).putExtra("endTime", this.endTime));
        finish();
    }
}
