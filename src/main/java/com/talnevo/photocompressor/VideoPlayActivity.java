/*
 * Plays the finished output file, either as audio in AudioView or as video in VideoView, chosen by
 * the "isAudio" extra. The file is passed to the media scanner first so other apps can index it.
 * onPause records the playback position and pauses; onResume restarts playback, and for video
 * seeks back to the saved position. Back and Up show an interstitial through InstertialUtils and
 * finish when it closes, unless video playback reported an error, in which case the screen
 * finishes at once. Both the share button and the menu action call the inherited shareVideo with
 * the path and audio flag.
 */
package com.talnevo.photocompressor;

import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnevo.photocompressor.ads.InstertialUtils;

public class VideoPlayActivity extends BaseActivity {

    @BindView(R.id.audioView)
    protected AudioView audioView;
    @BindView(R.id.tvPath)
    protected TextView tvPath;
    @BindView(R.id.videoView)
    protected VideoView videoView;
    protected String videoPath;
    private boolean isAudio = false;
    /**
     * Cleared only by the video error listener; while true, leaving the screen goes through the
     * interstitial.
     */
    private boolean isShow = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black_status));
        }

        ButterKnife.bind(this);
        videoPath = getIntent().getStringExtra("videoPath");
        tvPath.setText(videoPath);
        isAudio = getIntent().getBooleanExtra("isAudio", false);
        MediaScannerConnection.scanFile(mContext,
                new String[]{videoPath}, null, null);
        if (isAudio) {
            videoView.setVisibility(View.GONE);
            audioView.setVisibility(View.VISIBLE);
            // Setup is posted to the main thread's queue, so it runs after onCreate returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    audioView.setMediaController(new MediaController(VideoPlayActivity.this) {
                        @Override
                        public boolean dispatchKeyEvent(KeyEvent event) {
                            // Back while the controller holds focus hides it through the parent
                            // class, since the override below does nothing, then finishes
                            // directly, without the interstitial path in onBackPressed.
                            switch (event.getKeyCode()) {
                                case KeyEvent.KEYCODE_BACK:
                                    super.hide();
                                    finish();
                                    return true;
                            }
                            return super.dispatchKeyEvent(event);
                        }

                        // Keep the controller visible while audio plays
                        @Override
                        public void hide() {
                        }
                    });
                    audioView.setAudioPath(videoPath);
                    audioView.start();
                    audioView.requestFocus();
                }
            });
        } else {
            audioView.setVisibility(View.GONE);
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoPath(videoPath);
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own; clearing isShow makes back and Up finish without the interstitial.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    isShow = false;
                    return true;
                }
            });

            videoView.getDuration();

            videoView.start();
            videoView.requestFocus();
        }

    }

    /**
     * Playback position in milliseconds, saved in onPause; only the video branch seeks back to it.
     */
    int currentPos;

    @Override
    public void onPause() {
        super.onPause();
        if (isAudio) {
            currentPos = audioView.getCurrentPosition();
            audioView.pause();
        } else
            currentPos = videoView.getCurrentPosition();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_play_video, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Both branches then fall through to the parent class's handler after the switch.
                if(isShow) {
                    InstertialUtils.getShareInstance()
                            .showInsterstitialAd(new InstertialUtils.AdCloseListener() {
                                @Override
                                public void onAdClosed() {
                                    finish();
                                }
                            }, new InstertialUtils.AdClickListener() {
                                @Override
                                public void onAdClick() {

                                }
                            }, VideoPlayActivity.this);
                }else {
                    finish();
                }
                break;
            case R.id.action_share:
                shareVideo(videoPath, isAudio);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed(){
        if(isShow) {
            InstertialUtils.getShareInstance()
                    .showInsterstitialAd(new InstertialUtils.AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            finish();
                        }
                    }, new InstertialUtils.AdClickListener() {
                        @Override
                        public void onAdClick() {

                        }
                    }, VideoPlayActivity.this);
        }else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAudio)
            audioView.start();
        else {
            videoView.seekTo(currentPos);
            videoView.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the audio view is stopped here.
        if (isAudio) {
            audioView.stopPlayback();
        }
    }

    @OnClick(R.id.btnShare)
    public void clickShare() {
        shareVideo(videoPath, isAudio);
    }
}
