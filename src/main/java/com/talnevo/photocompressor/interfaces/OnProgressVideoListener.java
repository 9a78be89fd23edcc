/*
 * Callback receiving a progress time, its maximum and a scale factor.
 */
package com.talnevo.photocompressor.interfaces;

public interface OnProgressVideoListener {

    void updateProgress(int time, int max, float scale);
}
