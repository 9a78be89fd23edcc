package com.talnevo.photocompressor.lib.mp3lame;

/**
 * Native access to the mp3lame library.
 */
public class LameNative {
    static {
        // Runs once when the class is initialised; if the library cannot be loaded,
        // UnsatisfiedLinkError is thrown and none of the native methods below can be called.
        System.loadLibrary("mp3lame");

    }

    /**
     * Native method init m_lame
     *
     * @param channels    number of channels
     * @param sample_rate rate
     */
    public native int init(int channels, int sample_rate);

    /**
     * Native method encode m_lame PCM format to MP3.
     *
     * @param buffer_l    buffer for left channel
     * @param buffer_r    buffer for right channel
     * @param samples     number of audio samples
     * @param mp3buf      out buffer with mp3 audio
     */
    public native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);

    /**
     * Native method flushing the remaining m_lame mp3 output.
     *
     * @param mp3buf out buffer with mp3 audio
     */
    public native int flush(byte[] mp3buf);

    /**
     * Native method closing m_lame.
     */
    public native int close();
}
