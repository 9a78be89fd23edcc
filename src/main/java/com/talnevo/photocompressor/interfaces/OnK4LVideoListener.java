/*
 * Callback signalling that a video has been prepared, with no data.
 */
package com.talnevo.photocompressor.interfaces;

public interface OnK4LVideoListener {
    void onVideoPrepared();
}
