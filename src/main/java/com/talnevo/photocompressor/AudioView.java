/*
 * Plays an audio file through a MediaPlayer and exposes it to an Android MediaController through
 * MediaPlayerControl. Two fields drive everything: mCurrentState is what the player has actually
 * reached, and mTargetState is what the caller asked for. setAudioPath releases any old player,
 * builds a new one with the four listeners and prepares it asynchronously. Calls to start or
 * seekTo that arrive before preparation finishes are recorded in mTargetState and
 * mSeekWhenPrepared, and the prepared listener replays them. Playback methods touch the player
 * only while isInPlaybackState holds, that is, when the state is prepared, playing, paused or
 * completed.
 */
package com.talnevo.photocompressor;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.io.IOException;

public class AudioView extends FrameLayout implements MediaController.MediaPlayerControl {
    /**
     * States step up from IDLE (0) to PLAYBACK_COMPLETED (5).
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PREPARING = 1;
    private String mAudioPath;
    /**
     * 0 means no session yet. The first player's id is kept here and set on every later player, so
     * successive players share one session.
     */
    private int mAudioSession = 0;
    /**
     * Nothing in this class writes these three flags, so the controller always sees pause and both
     * seek directions as allowed.
     */
    private boolean mCanPause = true;
    private boolean mCanSeekBack = true;
    private boolean mCanSeekForward = true;
    private MediaPlayer.OnCompletionListener mCompletionListener;
    public int mCurrentBufferPercentage;
    public int mCurrentState = STATE_IDLE;
    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener;
    private MediaPlayer.OnErrorListener mErrorListener;
    private MediaPlayer mMediaPlayer;
    public MediaController mMediaController;
    MediaPlayer.OnPreparedListener mPreparedListener;
    /**
     * Pending seek in milliseconds, applied in onPrepared. A value of 0 means nothing is pending.
     */
    public int mSeekWhenPrepared;
    /**
     * May run ahead of mCurrentState. For example, it is PLAYING while the player is still
     * PREPARING.
     */
    public int mTargetState = STATE_IDLE;

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs once prepareAsync completes. Setting PREPARED first matters, because seekTo and
        // start below only act when isInPlaybackState is true. The pending seek is applied before
        // a deferred start, so playback begins at the requested position.
        this.mPreparedListener = new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                AudioView.this.mCurrentState = STATE_PREPARED;
                if (AudioView.this.mMediaController != null) {
                    AudioView.this.mMediaController.setEnabled(true);
                }
                int seekToPosition = AudioView.this.mSeekWhenPrepared;
                if (seekToPosition != 0) {
                    AudioView.this.seekTo(seekToPosition);
                }
                if (AudioView.this.mTargetState == STATE_PLAYING) {
                    AudioView.this.start();
                    if (AudioView.this.mMediaController != null) {
                        AudioView.this.mMediaController.show();
                    }
                }
            }
        };
        // The target is also set to completed, so that no earlier PLAYING request lingers after
        // the end.
        this.mCompletionListener = new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                AudioView.this.mCurrentState = STATE_PLAYBACK_COMPLETED;
                AudioView.this.mTargetState = STATE_PLAYBACK_COMPLETED;
            }
        };
        // Returning true tells MediaPlayer the error has been handled, so the completion listener
        // is not called after it.
        this.mErrorListener = new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
                AudioView.this.mCurrentState = STATE_ERROR;
                AudioView.this.mTargetState = STATE_ERROR;
                return true;
            }
        };
        this.mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                AudioView.this.mCurrentBufferPercentage = percent;
            }
        };
        init();
    }

    /**
     * Repeats the same listener setup as the three-argument constructor. In both, init runs last
     * and resets both states to IDLE.
     */
    public AudioView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mPreparedListener = new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                AudioView.this.mCurrentState = STATE_PREPARED;
                if (AudioView.this.mMediaController != null) {
                    AudioView.this.mMediaController.setEnabled(true);
                }
                int seekToPosition = AudioView.this.mSeekWhenPrepared;
                if (seekToPosition != 0) {
                    AudioView.this.seekTo(seekToPosition);
                }
                if (AudioView.this.mTargetState == STATE_PLAYING) {
                    AudioView.this.start();
                    if (AudioView.this.mMediaController != null) {
                        AudioView.this.mMediaController.show();
                    }
                }
            }
        };
        this.mCompletionListener = new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                AudioView.this.mCurrentState = STATE_PLAYBACK_COMPLETED;
                AudioView.this.mTargetState = STATE_PLAYBACK_COMPLETED;
            }
        };
        this.mErrorListener = new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
                AudioView.this.mCurrentState = STATE_ERROR;
                AudioView.this.mTargetState = STATE_ERROR;
                return true;
            }
        };
        this.mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                AudioView.this.mCurrentBufferPercentage = percent;
            }
        };
        init();
    }

    /**
     * Makes the view able to take focus, including in touch mode, and asks for it straight away.
     */
    private void init() {
        this.mCurrentState = STATE_IDLE;
        this.mTargetState = STATE_IDLE;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * Opens the new path immediately, discarding any player already in use.
     */
    public void setAudioPath(String path) {
        this.mAudioPath = path;
        openAudio();
        requestLayout();
        invalidate();
    }

    private void openAudio() {
        // Passes false so the target state survives. A start() requested earlier still happens
        // once the new player is prepared.
        release(false);
        try {
            this.mMediaPlayer = new MediaPlayer();
            if (this.mAudioSession != 0) {
                this.mMediaPlayer.setAudioSessionId(this.mAudioSession);
            } else {
                this.mAudioSession = this.mMediaPlayer.getAudioSessionId();
            }
            this.mMediaPlayer.setOnPreparedListener(this.mPreparedListener);
            this.mMediaPlayer.setOnCompletionListener(this.mCompletionListener);
            this.mMediaPlayer.setOnErrorListener(this.mErrorListener);
            this.mMediaPlayer.setOnBufferingUpdateListener(this.mBufferingUpdateListener);
            this.mCurrentBufferPercentage = 0;
            this.mMediaPlayer.setDataSource(this.mAudioPath);
            // prepareAsync returns at once, and the state stays PREPARING until onPrepared fires.
            this.mMediaPlayer.prepareAsync();
            this.mCurrentState = STATE_PREPARING;
            // The controller is attached but stays disabled, because PREPARING is not a playback
            // state; onPrepared enables it.
            attachMediaController();
        } catch (IOException ex) {
            ex.printStackTrace();
            this.mCurrentState = STATE_ERROR;
            this.mTargetState = STATE_ERROR;
            this.mErrorListener.onError(this.mMediaPlayer, 1, 0);
        } catch (IllegalArgumentException ex2) {
            ex2.printStackTrace();
            this.mCurrentState = STATE_ERROR;
            this.mTargetState = STATE_ERROR;
            this.mErrorListener.onError(this.mMediaPlayer, 1, 0);
        }
    }

    /**
     * Unlike release, this stops the player before releasing it and always clears the target
     * state.
     */
    public void stopPlayback() {
        MediaPlayer mediaPlayer = this.mMediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
            this.mCurrentState = STATE_IDLE;
            this.mTargetState = STATE_IDLE;
        }
    }

    /**
     * Resets and frees the current player. The target state is cleared only when asked, which lets
     * openAudio keep a pending request.
     */
    private void release(boolean cleartargetstate) {
        MediaPlayer mediaPlayer = this.mMediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
            this.mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                this.mTargetState = STATE_IDLE;
            }
        }
    }

    /**
     * The old controller is hidden before being replaced, so it does not stay on screen
     * unattached.
     */
    public void setMediaController(MediaController controller) {
        MediaController mediaController = this.mMediaController;
        if (mediaController != null) {
            mediaController.hide();
        }
        this.mMediaController = controller;
        attachMediaController();
    }

    /**
     * Only wires up the controller when both a player and a controller exist. Because openAudio
     * and setMediaController both call this, the two setters may be called in either order. The
     * anchor is the parent view when there is one, otherwise this view.
     */
    private void attachMediaController() {
        MediaPlayer mediaPlayer = this.mMediaPlayer;
        if (mediaPlayer != null) {
            MediaController mediaController = this.mMediaController;
            if (mediaController != null) {
                mediaController.setMediaPlayer(this);
                this.mMediaController.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
                this.mMediaController.setEnabled(isInPlaybackState());
            }
        }
    }

    /**
     * The request is always recorded. Called during PREPARING, it only sets the target to PLAYING,
     * and onPrepared later calls start again, which then plays.
     */
    public void start() {
        if (isInPlaybackState()) {
            this.mMediaPlayer.start();
            this.mCurrentState = STATE_PLAYING;
        }
        this.mTargetState = STATE_PLAYING;
    }

    /**
     * The target becomes PAUSED even when nothing was playing, which cancels a deferred start.
     */
    public void pause() {
        if (isInPlaybackState() && this.mMediaPlayer.isPlaying()) {
            this.mMediaPlayer.pause();
            this.mCurrentState = STATE_PAUSED;
        }
        this.mTargetState = STATE_PAUSED;
    }

    /**
     * Returns -1 when no duration can be known yet.
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            return this.mMediaPlayer.getDuration();
        }
        return -1;
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return this.mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * For example, seekTo(5000) during preparation stores 5000, and onPrepared seeks there. In a
     * playback state it seeks at once and clears any stored value.
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            this.mMediaPlayer.seekTo(msec);
            this.mSeekWhenPrepared = 0;
            return;
        }
        this.mSeekWhenPrepared = msec;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && this.mMediaPlayer.isPlaying();
    }

    /**
     * Returns the last percentage reported by the buffering listener, or 0 when there is no
     * player.
     */
    public int getBufferPercentage() {
        if (this.mMediaPlayer != null) {
            return this.mCurrentBufferPercentage;
        }
        return 0;
    }

    public boolean canPause() {
        return this.mCanPause;
    }

    public boolean canSeekBackward() {
        return this.mCanSeekBack;
    }

    public boolean canSeekForward() {
        return this.mCanSeekForward;
    }

    /**
     * If no session exists yet, a throwaway player is created only to obtain an id, then released.
     * The cached id is later applied to the real player in openAudio.
     */
    public int getAudioSessionId() {
        if (this.mAudioSession == 0) {
            MediaPlayer mediaPlayer = new MediaPlayer();
            this.mAudioSession = mediaPlayer.getAudioSessionId();
            mediaPlayer.release();
        }
        return this.mAudioSession;
    }

    /**
     * True only with a player in PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED.
     */
    private boolean isInPlaybackState() {
        MediaPlayer mediaPlayer = this.mMediaPlayer;
        return (mediaPlayer == null || this.mCurrentState == STATE_ERROR || this.mCurrentState == STATE_IDLE || this.mCurrentState == STATE_PREPARING) ? false : true;
    }
}
