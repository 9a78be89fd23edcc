/*
 * Callbacks for a compression job: start, progress, audio phases, outcome and cancellation.
 */
package com.talnevo.photocompressor;

public interface CompressListener {
    boolean isCanceled();

    void onAudioProgress();

    void onFail();

    void onProgress(float percent);

    void onStart();

    void onStartAudio();

    void onSuccess();
}
