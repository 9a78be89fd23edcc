/*
 * Runs two jobs on one shared instance that holds no per-job state. convertVideo feeds extractor
 * samples to a decoder, copies each kept frame out, scales it and queues it to an encoder through
 * Output, which starts the muxer on the encoder's first format; the audio track is then copied
 * unchanged by copySamples. fastForwardVideo uses no codec at all and only rewrites sample times
 * through copySamples. In both jobs every track must be added before the muxer starts, and every
 * object is released in finally whatever the outcome.
 */
package com.talnevo.photocompressor;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Re-encodes, trims and fast-forwards videos. Codec input and output go through ByteBuffers (no
 * Surface), so decoded YUV 4:2:0 frames are scaled in Java before they reach the H.264 encoder.
 */
public class VideoController {

    private static final String TAG = "VideoController";
    private static final String MIME_AVC = "video/avc";
    /**
     * Each dequeue waits at most 2.5 ms, so the loops keep turning between input and output.
     */
    private static final int TIMEOUT_USEC = 2500;
    /**
     * Sample buffer size, 1 MiB, used when the track states no maximum input size.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;

    /**
     * volatile so another thread never sees a half-built instance through the unlocked first
     * check.
     */
    private static volatile VideoController instance;

    /**
     * Fast-forward speeds, 1.5x to 4.0x in steps of 0.5.
     */
    public enum FF_RATIO {ff_15, ff_20, ff_25, ff_30, ff_35, ff_40}

    /**
     * onProgress gets 0 to 100 and returns true to cancel the job.
     */
    public interface CompressProgressListener {
        boolean onProgress(float percent);

        /**
         * Called once, just before the audio copy starts in convertVideo.
         */
        void onStartParseAudio();

        /**
         * Called once per audio sample written; unlike onProgress it cannot cancel.
         */
        void onAudioProgress();
    }

    public static VideoController getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // keeps two racing threads from creating two instances.
        if (instance == null) {
            synchronized (VideoController.class) {
                if (instance == null) {
                    instance = new VideoController();
                }
            }
        }
        return instance;
    }

    /**
     * Writes src scaled to width x height at bitrate into dest, keeping startUs..endUs only when a
     * range is given (a start of 0 or less is the beginning; an end of 0 or less, or not after the
     * start, is the end). Returns false on failure or cancel.
     */
    public boolean convertVideo(String src, String dest, int width, int height, int bitrate, long startUs, long endUs, boolean deleteAudio, CompressProgressListener l) {
        // A negative start counts as the beginning.
        if (startUs < 0) startUs = 0;
        // -1 means to the end: a start of 2000000 with an end of 1000000 gives endUs -1.
        if (endUs <= startUs) endUs = -1;
        // Clearing bit 0 makes the size even, as YUV 4:2:0 chroma planes are half size: 641
        // becomes 640.
        width &= ~1;
        height &= ~1;
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        MediaExtractor audioExtractor = null;
        try {
            extractor.setDataSource(src);
            int videoIndex = findTrack(extractor, "video/");
            int audioIndex = deleteAudio ? -1 : findTrack(extractor, "audio/");
            // A video track is required; the audio track is optional and skipped when deleteAudio
            // is set.
            if (videoIndex < 0) return false;
            MediaFormat audioFormat = audioIndex < 0 ? null : extractor.getTrackFormat(audioIndex);
            MediaFormat inFormat = extractor.getTrackFormat(videoIndex);
            // 0 when the track states no duration; progress then stays 0 until the final 100.
            long duration = inFormat.containsKey(MediaFormat.KEY_DURATION) ? inFormat.getLong(MediaFormat.KEY_DURATION) : 0;
            // Length used for progress: with duration 10 s, start 2 s and end 5 s it is 3 s; an
            // end of 12 s is capped at 10 s, giving 8 s.
            long span = (endUs > 0 ? Math.min(endUs, duration > 0 ? duration : endUs) : duration) - startUs;
            extractor.selectTrack(videoIndex);
            // Decoding must begin at a key frame, so frames between that key frame and startUs are
            // decoded and then dropped by the keep test.
            if (startUs > 0) extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

            // The muxer is created here but started only in Output.drain, once the encoder's real
            // output format is known.
            muxer = new MediaMuxer(dest, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (inFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                // The rotation is copied as a hint, so frames are stored unrotated and players
                // turn them.
                muxer.setOrientationHint(inFormat.getInteger(MediaFormat.KEY_ROTATION));
            }

            decoder = MediaCodec.createDecoderByType(inFormat.getString(MediaFormat.KEY_MIME));
            // No surface: decoded frames arrive in ByteBuffers, which the Java scaler can read.
            decoder.configure(inFormat, null, null, 0);
            decoder.start();

            encoder = MediaCodec.createEncoderByType(MIME_AVC);
            int colorFormat = encoderColorFormat(encoder);
            MediaFormat outFormat = MediaFormat.createVideoFormat(MIME_AVC, width, height);
            outFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            outFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            // Fallback rate; see the catch below.
            int frameRate = 25;
            try {
                frameRate = inFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
            } catch (RuntimeException e) {
                // Absent, or stored as a float by some extractors: 25 frames a second then.
            }
            outFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            // One key frame a second in the output.
            outFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder.configure(outFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            Output output = new Output(encoder, muxer, audioFormat);
            // Decides the layout the scaler writes, matching what the encoder was configured with.
            boolean dstPlanar = isPlanar(colorFormat);

            // Decoder output layout, known after INFO_OUTPUT_FORMAT_CHANGED.
            int srcW = inFormat.getInteger(MediaFormat.KEY_WIDTH), srcH = inFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // Until the decoder reports its output format, rows are assumed unpadded.
            int stride = srcW, sliceHeight = srcH;
            boolean srcPlanar = true;

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] srcFrame = null;
            // A Y plane plus two quarter-size chroma planes: 640x360 needs 345600 bytes; this one
            // array is reused for every frame.
            byte[] dstFrame = new byte[width * height * 3 / 2];
            boolean inputDone = false, decoderDone = false;
            // Each pass feeds the decoder, takes one decoder output and drains the encoder; the
            // loop ends only when the encoder itself reports end of stream.
            while (!output.done) {
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_USEC);
                    if (index >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(index);
                        buffer.clear();
                        long time = extractor.getSampleTime();
                        int size = extractor.readSampleData(buffer, 0);
                        // The end of the file, or a sample past endUs, sends end of stream to the
                        // decoder instead of data.
                        if (size < 0 || (endUs > 0 && time > endUs)) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(index, 0, size, time, 0);
                            extractor.advance();
                        }
                    }
                }
                if (!decoderDone) {
                    int index = decoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
                    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat f = decoder.getOutputFormat();
                        srcW = f.getInteger(MediaFormat.KEY_WIDTH);
                        srcH = f.getInteger(MediaFormat.KEY_HEIGHT);
                        // Decoders may pad rows and planes, so stride and slice height can exceed
                        // the picture, e.g. a slice height of 1088 for a 1080-row picture.
                        stride = f.containsKey(MediaFormat.KEY_STRIDE) ? f.getInteger(MediaFormat.KEY_STRIDE) : srcW;
                        sliceHeight = f.containsKey(MediaFormat.KEY_SLICE_HEIGHT) ? f.getInteger(MediaFormat.KEY_SLICE_HEIGHT) : srcH;
                        // Some decoders report 0 or less, which would break the scaler's offsets.
                        if (stride <= 0) stride = srcW;
                        if (sliceHeight <= 0) sliceHeight = srcH;
                        if (f.containsKey("crop-right") && f.containsKey("crop-bottom")) {
                            // The crop edges are inclusive: crop-right 1919 gives a width of 1920.
                            srcW = f.getInteger("crop-right") + 1;
                            srcH = f.getInteger("crop-bottom") + 1;
                        }
                        // Planar is assumed when the decoder names no color format.
                        srcPlanar = !f.containsKey(MediaFormat.KEY_COLOR_FORMAT) || isPlanar(f.getInteger(MediaFormat.KEY_COLOR_FORMAT));
                    } else if (index >= 0) {
                        boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        long time = info.presentationTimeUs;
                        // Drops empty buffers, frames before startUs that the key-frame seek
                        // brought in, and frames after endUs.
                        boolean keep = info.size > 0 && time >= startUs && (endUs <= 0 || time <= endUs);
                        if (keep) {
                            ByteBuffer buffer = decoder.getOutputBuffer(index);
                            // The copy buffer grows only when a larger frame arrives, and is
                            // reused otherwise.
                            if (srcFrame == null || srcFrame.length < info.size) srcFrame = new byte[info.size];
                            buffer.position(info.offset);
                            buffer.get(srcFrame, 0, info.size);
                            scale(srcFrame, srcW, srcH, stride, sliceHeight, srcPlanar, dstFrame, width, height, dstPlanar);
                        }
                        // Released before queueing, since the frame already sits in dstFrame and
                        // queue may block while draining.
                        decoder.releaseOutputBuffer(index, false);
                        // Times are shifted so the output starts at 0: a frame at 2.5 s with a 2 s
                        // start is written at 0.5 s.
                        if (keep) output.queue(dstFrame, time - startUs, 0);
                        if (eos) {
                            // A null frame makes Output.queue send end of stream to the encoder.
                            output.queue(null, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            decoderDone = true;
                        } else if (l != null && l.onProgress(span > 0 ? Math.max(0, Math.min(100, (time - startUs) * 100f / span)) : 0)) {
                            return false;
                        }
                    }
                }
                // Draining on every pass keeps encoder output from backing up and stalling its
                // input.
                output.drain();
            }
            // No video track means the encoder never produced a format; the final onProgress(100)
            // can still cancel.
            if (output.videoTrack < 0 || (l != null && l.onProgress(100))) return false;

            // Audio is copied after the video with its own extractor; its track was already added
            // in Output.drain, before the muxer started.
            if (audioFormat != null) {
                if (l != null) l.onStartParseAudio();
                audioExtractor = new MediaExtractor();
                audioExtractor.setDataSource(src);
                audioExtractor.selectTrack(audioIndex);
                if (startUs > 0) audioExtractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                // Speed 1 keeps audio times aligned with the shifted video times, and audio mode
                // ignores cancel.
                copySamples(audioExtractor, audioFormat, muxer, output.audioTrack, startUs, endUs, 1f, l, true);
            }
            // stop finishes the MP4 file; release alone in finally would not.
            muxer.stop();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "convertVideo failed", e);
            return false;
        } finally {
            // Runs on every path, including the early returns inside try.
            release(extractor, decoder, encoder, muxer);
            if (audioExtractor != null) audioExtractor.release();
        }
    }

    /**
     * Writes src's video samples into dest with their presentation times divided by the ratio, so
     * the output plays that many times faster. The sound is dropped. Returns false on failure or
     * cancel.
     */
    public boolean fastForwardVideo(String src, String dest, FF_RATIO ratio, CompressProgressListener l) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src);
            int videoIndex = findTrack(extractor, "video/");
            if (videoIndex < 0) return false;
            MediaFormat format = extractor.getTrackFormat(videoIndex);
            extractor.selectTrack(videoIndex);
            muxer = new MediaMuxer(dest, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
            }
            // The source format is added as it is, since samples are copied without re-encoding.
            int track = muxer.addTrack(format);
            muxer.start();
            // The speed is 1.5 plus 0.5 per ordinal: ff_20 gives 2.0, so a sample at 10 s is
            // written at 5 s; a false result means cancelled, and the muxer is then released
            // without stop.
            if (!copySamples(extractor, format, muxer, track, 0, -1, 1.5f + 0.5f * ratio.ordinal(), l, false)) {
                return false;
            }
            muxer.stop();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "fastForwardVideo failed", e);
            return false;
        } finally {
            release(extractor, null, null, muxer);
        }
    }

    /**
     * Index of the first track whose MIME type starts with prefix, or -1 when none does.
     */
    private static int findTrack(MediaExtractor extractor, String prefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(prefix)) return i;
        }
        return -1;
    }

    /**
     * Copies the selected track's samples from startUs to endUs (-1: to the end) into the muxer,
     * their times shifted to start at 0 and divided by speed. Audio reports onAudioProgress, video
     * onProgress (a true return cancels).
     */
    private static boolean copySamples(MediaExtractor extractor, MediaFormat format, MediaMuxer muxer, int track, long startUs, long endUs, float speed, CompressProgressListener l, boolean audio) {
        // The buffer must hold the largest sample; the track's stated maximum is used when
        // present.
        int size = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : DEFAULT_BUFFER_SIZE;
        long duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
        // One direct buffer, cleared and reused for each sample.
        ByteBuffer buffer = ByteBuffer.allocateDirect(size);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            buffer.clear();
            long time = extractor.getSampleTime();
            int read = extractor.readSampleData(buffer, 0);
            // Stops at the end of the file or at the first sample past endUs.
            if (read < 0 || (endUs > 0 && time > endUs)) break;
            // Samples before startUs, brought in by a seek to the previous key frame, are skipped.
            if (time >= startUs) {
                // The extractor's sync flag becomes the muxer's key-frame flag, so seeking in the
                // output still works.
                int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                // With start 1 s and speed 1, a sample at 3 s is written at 2 s; with start 0 and
                // speed 2 it is written at 1.5 s.
                info.set(0, read, (long) ((time - startUs) / speed), flags);
                muxer.writeSampleData(track, buffer, info);
                if (l != null) {
                    if (audio) {
                        l.onAudioProgress();
                    } else if (l.onProgress(duration > 0 ? Math.min(100, time * 100f / duration) : 0)) {
                        return false;
                    }
                }
            }
            extractor.advance();
        }
        // Audio always succeeds; for video, a listener answering true to the final 100 makes the
        // result false.
        return audio || l == null || !l.onProgress(100);
    }

    /**
     * The encoder's side: queues scaled frames and writes what it has ready. Its first output
     * format adds the video track (and the audio track when there is an audio format) and starts
     * the muxer.
     */
    private static class Output {
        final MediaCodec encoder;
        final MediaMuxer muxer;
        final MediaFormat audioFormat;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        /**
         * Track indexes stay -1 until the encoder reports its format; done turns true once the
         * encoder emits end of stream.
         */
        int videoTrack = -1, audioTrack = -1;
        boolean done;

        Output(MediaCodec encoder, MediaMuxer muxer, MediaFormat audioFormat) {
            this.encoder = encoder;
            this.muxer = muxer;
            this.audioFormat = audioFormat;
        }

        /** Queues a frame, or the end of stream when frame is null, draining while input is full. */
        void queue(byte[] frame, long timeUs, int flags) {
            int index;
            // With no free input buffer, output is drained to make room, since the encoder may
            // hold input until its output is taken.
            while ((index = encoder.dequeueInputBuffer(TIMEOUT_USEC)) < 0) {
                drain();
            }
            ByteBuffer buffer = encoder.getInputBuffer(index);
            buffer.clear();
            if (frame != null) buffer.put(frame);
            // The end-of-stream call queues an empty buffer carrying only the flag.
            encoder.queueInputBuffer(index, 0, frame == null ? 0 : frame.length, timeUs, flags);
        }

        void drain() {
            while (!done) {
                // Loops until the encoder has nothing ready within the timeout, or until end of
                // stream.
                int index = encoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return;
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // All tracks are added before the single start, which the muxer requires; this
                    // is why the audio track is added here rather than when audio is copied.
                    videoTrack = muxer.addTrack(encoder.getOutputFormat());
                    if (audioFormat != null) audioTrack = muxer.addTrack(audioFormat);
                    muxer.start();
                } else if (index >= 0) {
                    // Codec config buffers are skipped because the added format already carries
                    // that data, and nothing is written before a track exists.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && videoTrack >= 0) {
                        ByteBuffer buffer = encoder.getOutputBuffer(index);
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        muxer.writeSampleData(videoTrack, buffer, info);
                    }
                    // Every output buffer goes back to the encoder, written or not.
                    encoder.releaseOutputBuffer(index, false);
                    done = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
        }
    }

    /**
     * The encoder's first planar or semi-planar YUV 4:2:0 input format, semi-planar when the
     * codec does not say.
     */
    private static int encoderColorFormat(MediaCodec encoder) {
        // Takes the first format in the codec's own list order that the scaler can write.
        try {
            for (int format : encoder.getCodecInfo().getCapabilitiesForType(MIME_AVC).colorFormats) {
                if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar || isPlanar(format)) {
                    return format;
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "no codec info", e);
        }
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }

    private static boolean isPlanar(int colorFormat) {
        // Planar and packed planar are both handled as I420 layout.
        return colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar;
    }

    /**
     * Nearest-neighbour scaling of a YUV 4:2:0 frame (I420 when planar, else NV12, rows of stride
     * bytes, sliceHeight luma rows) into a tightly packed dstW x dstH frame.
     */
    private static void scale(byte[] src, int srcW, int srcH, int stride, int sliceHeight, boolean srcPlanar, byte[] dst, int dstW, int dstH, boolean dstPlanar) {
        for (int y = 0; y < dstH; y++) {
            // Source row chosen by proportion and offset by stride, which may include padding: a
            // 1280-wide source scaled to 640 samples x 3 from source x 6.
            int row = (y * srcH / dstH) * stride;
            for (int x = 0; x < dstW; x++) {
                dst[y * dstW + x] = src[row + x * srcW / dstW];
            }
        }
        // Source chroma starts after stride times sliceHeight bytes, padding rows included: stride
        // 1280 and slice height 736 put it at 942080; destination chroma follows the packed Y
        // plane.
        int srcChroma = stride * sliceHeight, dstChroma = dstW * dstH;
        int cw = dstW / 2, ch = dstH / 2, srcCw = srcW / 2, srcCh = srcH / 2;
        for (int y = 0; y < ch; y++) {
            int sy = y * srcCh / ch;
            for (int x = 0; x < cw; x++) {
                int sx = x * srcCw / cw;
                byte u, v;
                if (srcPlanar) {
                    // In a planar source the U plane has rows of stride/2 bytes, and the V plane
                    // starts one U plane, (stride/2)*(sliceHeight/2) bytes, later.
                    u = src[srcChroma + sy * (stride / 2) + sx];
                    v = src[srcChroma + (stride / 2) * (sliceHeight / 2) + sy * (stride / 2) + sx];
                } else {
                    // In a semi-planar source U and V alternate in rows of stride bytes.
                    u = src[srcChroma + sy * stride + sx * 2];
                    v = src[srcChroma + sy * stride + sx * 2 + 1];
                }
                if (dstPlanar) {
                    // Planar output: a cw x ch U plane followed by the V plane.
                    dst[dstChroma + y * cw + x] = u;
                    dst[dstChroma + cw * ch + y * cw + x] = v;
                } else {
                    // Semi-planar output: rows of dstW bytes, each holding cw interleaved U and V
                    // pairs.
                    dst[dstChroma + y * dstW + x * 2] = u;
                    dst[dstChroma + y * dstW + x * 2 + 1] = v;
                }
            }
        }
    }

    private static void release(MediaExtractor extractor, MediaCodec decoder, MediaCodec encoder, MediaMuxer muxer) {
        try {
            extractor.release();
            // Codecs are null when the job failed before creating them; started codecs are stopped
            // before release.
            if (decoder != null) {
                decoder.stop();
                decoder.release();
            }
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
            if (muxer != null) muxer.release();
        } catch (Exception e) {
            Log.e(TAG, "release failed", e);
        }
    }
}
