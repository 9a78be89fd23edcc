/*
 * Reads the source's size, bit rate and duration once in onCreate, then lets the range bar move
 * startTime and endTime, both in milliseconds of that duration. Save passes the range to
 * VideoCompress with a listener whose callbacks drive this activity's OnTrimVideoListener methods:
 * onStart locks the button through onTrimStarted, onFail unlocks it through onError, and onSuccess
 * closes the screen through getResult. Leaving the screen makes isCanceled answer true, which is
 * how the job learns to stop.
 */
package com.talnevo.photocompressor;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.talnevo.photocompressor.interfaces.OnRangeSeekBarListener;
import com.talnevo.photocompressor.interfaces.OnTrimVideoListener;
import com.talnevo.photocompressor.utils.ImageUtils;
import com.talnevo.photocompressor.views.RangeSeekBarView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Trims the video named by "edit_video": a preview, a two-thumb range bar and save, which writes
 * the chosen range at the source's own size and bit rate into VideoCompressActivity.outputDir and
 * answers RESULT_SAVED.
 */
public class EditVideoActivity extends BaseActivity implements OnRangeSeekBarListener, OnTrimVideoListener {

    /**
     * Result code a caller can test for; the saved file comes back as the result Intent's data.
     */
    public static final int RESULT_SAVED = 1115;

    private VideoView videoView;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private Button btnSave;
    private RangeSeekBarView rangeSeekBar;
    private String videoPath;
    private int videoWidth;
    private int videoHeight;
    private int bitRate;
    /**
     * Milliseconds.
     */
    private long duration;
    /**
     * Start of the kept range in milliseconds, 0 until the left thumb moves.
     */
    private long startTime;
    /**
     * End of the kept range in milliseconds; onCreate sets it to the whole duration.
     */
    private long endTime;
    /**
     * True from the job's onStart until onError, so a second tap on save does nothing meanwhile.
     */
    private boolean saving;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        videoView = findViewById(R.id.videoView);
        tvStartTime = findViewById(R.id.tvStartTime);
        tvEndTime = findViewById(R.id.tvEndTime);
        btnSave = findViewById(R.id.btnSave);
        rangeSeekBar = findViewById(R.id.rangeSeekBar);
        videoPath = getIntent().getStringExtra("edit_video");
        // A missing metadata key makes parseInt throw, as does an unreadable path, and either way
        // the screen shows a message and closes before any view is wired up.
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            bitRate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (Exception e) {
            onError(getString(R.string.edit_video_unreadable));
            finish();
            return;
        }
        // The whole video is selected at first, from 0 to duration.
        endTime = duration;
        showTimes();
        videoView.setVideoPath(videoPath);
        rangeSeekBar.addOnRangeSeekBarListener(this);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void showTimes() {
        tvStartTime.setText(ImageUtils.getDuration2(startTime));
        tvEndTime.setText(ImageUtils.getDuration2(endTime));
    }

    private void save() {
        // Ignored while a save runs, and when the thumbs leave an empty or reversed range.
        if (saving || endTime <= startTime) return;
        File dir = new File(VideoCompressActivity.outputDir);
        // The output folder is created on first use so the new file has somewhere to go.
        if (!dir.exists()) dir.mkdirs();
        final String destPath = VideoCompressActivity.outputDir + File.separator
                + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
        // The source's own width, height and bit rate are passed, so the output differs from the
        // source only in the kept range.
        VideoCompress.compressVideo(videoPath, destPath, videoWidth, videoHeight, bitRate, startTime, endTime, false,
                new CompressListener() {
                    @Override
                    public boolean isCanceled() {
                        // Closing the screen cancels the job.
                        return isFinishing();
                    }

                    @Override
                    public void onAudioProgress() {
                    }

                    @Override
                    public void onFail() {
                        // The partial output is removed before the error is shown and the button
                        // re-enabled.
                        new File(destPath).delete();
                        onError(getString(R.string.edit_video_failed));
                    }

                    @Override
                    public void onProgress(float percent) {
                    }

                    @Override
                    public void onStart() {
                        onTrimStarted();
                    }

                    @Override
                    public void onStartAudio() {
                    }

                    @Override
                    public void onSuccess() {
                        // Listed by the media store, so the output folder's video tab shows it.
                        MediaScannerConnection.scanFile(EditVideoActivity.this, new String[]{destPath}, new String[]{"video/mp4"}, null);
                        // Hands the new file back to the caller and closes the screen.
                        getResult(Uri.fromFile(new File(destPath)));
                    }
                });
    }

    @Override
    public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {
    }

    @Override
    public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
        // value is a percentage of the bar: with a 60000 ms video, 25 gives 15000 ms.
        long time = (long) (duration * value / 100f);
        // Thumb 0 sets the start, any other index the end.
        if (index == 0) startTime = time;
        else endTime = time;
        showTimes();
    }

    @Override
    public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
        // Playback stops while a thumb is dragged.
        videoView.pause();
    }

    @Override
    public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
        // Shows the frame at the thumb just released; VideoView seeks in milliseconds, the same
        // unit as startTime and endTime.
        videoView.seekTo((int) (index == 0 ? startTime : endTime));
    }

    @Override
    public void getResult(Uri uri) {
        setResult(RESULT_SAVED, new Intent().setData(uri));
        finish();
    }

    @Override
    public void cancelAction() {
        finish();
    }

    @Override
    public void onError(String message) {
        // Clears the lock that onTrimStarted set, so the user can try again.
        saving = false;
        btnSave.setEnabled(true);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTrimStarted() {
        saving = true;
        btnSave.setEnabled(false);
    }
}
