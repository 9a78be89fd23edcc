/*
 * Pulls the first audio track out of a video file, decodes it with MediaCodec and encodes the PCM
 * to MP3 through the native LAME wrapper, writing the result to mp3Path. parseVideo does the work:
 * it finds the track, calls initMp3 to open the output file and initialise LAME, then feeds
 * compressed samples to the decoder and drains its output into the encoder until end of stream.
 * The output streams and the encoder are instance state shared between initMp3 and parseVideo, so
 * initMp3 must run before any encode call. Mp3AsyncTask runs parseVideo off the UI thread and
 * relays start, progress, cancellation and the final result to a CompressListener.
 */
package com.talnevo.photocompressor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.util.Log;

import com.talnevo.photocompressor.lib.mp3lame.LameNative;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * 启动一个AsyncTask去提取MP3
 */
public class GetMp3FromVideo {
    /**
     * Wait in microseconds for each dequeue call, so 2500 means 2.5 ms before the codec reports no
     * buffer is ready.
     */
    private static final int TIMEOUT_USEC = 2500;
    /**
     * One encoder per instance; initMp3 initialises it and parseVideo closes it in its finally
     * block.
     */
    private final LameNative mLame = new LameNative();
    private String videoPath;
    private String mp3Path;
    private RandomAccessFile mRandomAccessFile;
    private FileOutputStream mFileOutputStream;
    private ExtractProgressListener progressListener;

    /**
     * progressListener may be null; parseVideo checks it before reporting progress.
     */
    public GetMp3FromVideo(String videoPath, String mp3Path, ExtractProgressListener progressListener) {
        this.videoPath = videoPath;
        this.mp3Path = mp3Path;
        this.progressListener = progressListener;
    }

    /**
     * Static entry point: starts the task with the two paths in the order doInBackground expects,
     * and returns it so the caller can keep a reference.
     */
    public static Mp3AsyncTask extractMp3(String videoPath, String mp3Path, CompressListener listener) {
        Mp3AsyncTask task = new Mp3AsyncTask(listener);
        task.execute(videoPath, mp3Path);
        return task;
    }

    /**
     * Returns false when there is no audio track or when any exception occurs inside the decode
     * loop, including a cancel from the progress listener. IOException from setDataSource or
     * initMp3 is thrown to the caller instead.
     */
    public boolean parseVideo() throws IOException {
        MediaExtractor mediaExtractor = new MediaExtractor();
        mediaExtractor.setDataSource(videoPath);
        MediaCodec mediaCodec = null;
        int channel;
        int sampleRate;
        long durationUs;
        int perpcm = -1;
        byte[] mp3buffer;

        int trackCount = mediaExtractor.getTrackCount();
        int n;
        for (n = 0; n < trackCount; n++) {
            MediaFormat mediaFormat = mediaExtractor.getTrackFormat(n);
            String mimeType = mediaFormat.getString(MediaFormat.KEY_MIME);
            Log.e("test", "getTrackFormat =" + mediaFormat.toString());
            if (mimeType.startsWith("audio/")) {
                break;
            }
        }
        //没有找到音频轨道
        if (n >= trackCount) {
            // The loop ends with n equal to trackCount only when no MIME type starts with
            // "audio/". The -1 marker sends that case to the early return below.
            n = -1;
        }
        if (n < 0) {
            mediaExtractor.release();
            return false;
        }

        //遍历后切换到对应的轨道
        mediaExtractor.selectTrack(n);
        MediaFormat format = mediaExtractor.getTrackFormat(n);
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);  //采样率
        channel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);       //channel个数
        durationUs = format.getLong(MediaFormat.KEY_DURATION);
        perpcm = sampleRate * channel;
        // Sized to one second of samples across all channels, so 44100 Hz stereo gives 88200
        // bytes. The same buffer is reused for every encode and for the final flush.
        mp3buffer = new byte[perpcm];
        // Called outside the try, so a LAME init failure leaves parseVideo as an IOException.
        initMp3(sampleRate, channel);
        try {
            mediaCodec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            mediaCodec.configure(format, null, null, 0);
            mediaCodec.start();

            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
            MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
            boolean outputDone = false;
            boolean inputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    // Only track n is selected, so the extractor reports either n or -1 once it
                    // has no samples left.
                    int sampleTrackIndex = mediaExtractor.getSampleTrackIndex();
                    if (sampleTrackIndex == n) {
                        int inputIndex = mediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
                        if (inputIndex >= 0) {
                            ByteBuffer inputBuffer = inputBuffers[inputIndex];
                            inputBuffer.clear();
                            int sampleSize = mediaExtractor.readSampleData(inputBuffer, 0);
                            Log.e("Audio", "mediaExtractor.readSampleData=" + sampleSize + " time=" + mediaExtractor.getSampleTime());
                            //没有数据时向解码器发送结束标志
                            if (sampleSize < 0) {
                                // A negative size means the extractor has no more data, so an
                                // empty buffer carrying the end-of-stream flag is queued and input
                                // stops.
                                mediaCodec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputDone = true;
                            } else {
                                // The extractor's timestamp is passed along so decoded buffers
                                // carry presentation times, which the progress calculation uses.
                                mediaCodec.queueInputBuffer(inputIndex, 0, sampleSize, mediaExtractor.getSampleTime(), 0);
                                mediaExtractor.advance();
                            }
                        }
                    } else if (sampleTrackIndex == -1) {
                        //已没有样本，向解码器发送结束标志
                        int inputIndex = mediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
                        // No input buffer may be free yet; in that case inputDone stays false and
                        // the flag is sent on a later pass.
                        if (inputIndex >= 0) {
                            mediaCodec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        }
                    }
                }

                //取出解码器当前所有可用的输出
                boolean decoderDone = false;
                // Drains every output the decoder has ready before going back to feed more input.
                // The loop ends on a timeout or on end of stream.
                while (!decoderDone) {
                    if (!outputDone) {
                        int outputIndex = mediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
                        Log.e("Audio", "audioDecode.dequeueOutputBuffer outputIndex=" + outputIndex);
                        short[] leftData;
                        short[] rightData;
                        if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            decoderDone = true;
                        } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            // With the older buffer-array API, indices refer to the new array
                            // after this signal, so the local copy is refreshed.
                            outputBuffers = mediaCodec.getOutputBuffers();
                        } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            mediaCodec.getOutputFormat();
                            Log.e("Audio", "decode format changed newFormat = " + mediaCodec.getOutputFormat());

                        }
                        if (outputIndex >= 0) {
                            ByteBuffer outputBuffer = outputBuffers[outputIndex];
                            // Reads the decoded bytes as 16-bit samples in native byte order.
                            ShortBuffer samples = outputBuffer.order(ByteOrder.nativeOrder()).asShortBuffer();
                            //如果是立体声
                            if (channel == 2) {
                                // Stereo output is interleaved, four bytes per frame, so a
                                // 4096-byte buffer gives 1024 samples for each channel.
                                leftData = getSamplesForChannel(samples, mBufferInfo.size / 4, 2, 0);
                                rightData = getSamplesForChannel(samples, mBufferInfo.size / 4, 2, 1);
                            } else {
                                // Mono output has two bytes per sample, so 4096 bytes gives 2048
                                // samples. The same array is then passed as both the left and the
                                // right input.
                                leftData = new short[mBufferInfo.size / 2];
                                samples.get(leftData);
                                rightData = leftData;
                            }
                            // rightData.length is the number of samples per channel. LAME may
                            // return zero while it buffers input, so only positive sizes are
                            // written.
                            int encodeSize = mLame.encode(leftData, rightData, rightData.length, mp3buffer);
                            if (encodeSize > 0) {
                                mFileOutputStream.write(mp3buffer, 0, encodeSize);
                            }
                            outputBuffer.clear();
                            mediaCodec.releaseOutputBuffer(outputIndex, false);
                            Log.e("Audio", "解码完成读取大小 =" + mBufferInfo.size + "rightData.len= " + rightData.length + " lame encodeSize=" + encodeSize);
                            //解码到流结束即退出
                            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                decoderDone = true;
                                outputDone = true;
                            }

                            if (progressListener != null) {
                                // Percent of the track decoded so far, for example 5,000,000 µs of
                                // a 20,000,000 µs track gives 25.0.
                                float totalProgress =
                                        ((float) mBufferInfo.presentationTimeUs / durationUs) * 100.0f;
                                // A true return from the listener aborts decoding. The catch below
                                // turns the exception into a false result.
                                if (progressListener.onProgress(totalProgress)) {
                                    throw new RuntimeException("User canceled");
                                }
                            }
                        }

                    }
                }
            }

            // Writes the frames LAME still holds after the last encode call.
            int flushResult = mLame.flush(mp3buffer);
            if (flushResult > 0) {
                Log.d("Audio", "Lame last flush size: " + flushResult);
                try {
                    mFileOutputStream.write(mp3buffer, 0, flushResult);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            try {
                mFileOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                mFileOutputStream.close();
                // Nulled after closing so the finally block does not close it again.
                mFileOutputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                mRandomAccessFile.close();
                mRandomAccessFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

         } catch (Exception e) {
            // Any failure here returns false, but the finally block still releases the encoder,
            // extractor and codec.
            e.printStackTrace();
            return false;

        } finally {
            // Still non-null only if the normal path did not reach its own close.
            if (mRandomAccessFile != null) {
                mRandomAccessFile.close();
            }
            mLame.close();
            mediaExtractor.unselectTrack(n);
            mediaExtractor.release();
            if (mediaCodec != null) {
                mediaCodec.stop();
                mediaCodec.release();
            }
        }

        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(videoPath);
        for (int i = 0; i < extractor.getTrackCount(); i++) {

            MediaFormat format1 = extractor.getTrackFormat(i);
            String mime = format1.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                MediaFormat audioFormat = extractor.getTrackFormat(i);
                int sampleRate1 = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);  //采样率
                int channel1 = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);       //channel个数
                long durationUs1 = audioFormat.getLong(MediaFormat.KEY_DURATION);
                mp3buffer = new byte[perpcm];
                initMp3(sampleRate, channel);
                mediaCodec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
                try {
                    mediaCodec.configure(format, null, null, 0);
                    mediaCodec.start();

                    ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
                    ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
                    MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
                } catch (Exception e) {

                } finally {
                    mLame.close();
                    mediaCodec.release();
                    mRandomAccessFile.close();
                }
            }


        }
        extractor.release();

        return true;
    }

    /**
     * Opens the MP3 file in "rws" mode, which syncs content and metadata on every write. Writes go
     * through a FileOutputStream that shares the file's descriptor.
     */
    private void initMp3(int sampleRate, int channel) throws IOException {
        mRandomAccessFile = new RandomAccessFile(new File(mp3Path), "rws");
        mFileOutputStream = new FileOutputStream(mRandomAccessFile.getFD());
        // Any non-zero result from init counts as failure.
        if (mLame.init(channel, sampleRate) != 0) {
            throw new IOException("Lame init error.");
        }
    }

    /**
     * Takes every numChannels-th sample starting at whichChannel. For channel 1 of stereo, i=2
     * reads index 1+2*2=5. Uses absolute get, so the buffer's position does not change. Returns
     * null when whichChannel is out of range.
     */
    public short[] getSamplesForChannel(ShortBuffer audioSamples, int bufferSize,
                                        int numChannels, int whichChannel) {
        short[] res = null;
        if (whichChannel >= 0 && whichChannel < numChannels) {
            res = new short[bufferSize];
            for (int i = 0; i < bufferSize; i++) {
                int ix = whichChannel + i * numChannels;
                res[i] = audioSamples.get(ix);
            }
        }
        return res;
    }

    /**
     * Called on the decoding thread after each decoded buffer. Returning true asks parseVideo to
     * stop.
     */
    public interface ExtractProgressListener {
        boolean onProgress(float progress);
    }

    /**
     * Params are the two paths, progress is a percent and the result is parseVideo's success flag.
     */
    public static class Mp3AsyncTask extends AsyncTask<String, Float, Boolean> {
        public CompressListener mListener;
        private long startTime;

        public Mp3AsyncTask(CompressListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mListener.onStart();
            }
        }

        @Override
        public Boolean doInBackground(String... paths) {
            // paths[0] is the video source and paths[1] is the MP3 destination, as passed by
            // extractMp3.
            String videoPath = paths[0];
            String mp3Path = paths[1];
            startTime = System.currentTimeMillis();
            GetMp3FromVideo getMp3FromVideo = null;
            try {
                getMp3FromVideo = new GetMp3FromVideo(videoPath, mp3Path, new ExtractProgressListener() {
                    @Override
                    public boolean onProgress(float progress) {
                        // publishProgress hands the value to the UI thread through
                        // onProgressUpdate. The return value polls the listener for a cancel
                        // request.
                        publishProgress(progress);
                        return mListener != null && mListener.isCanceled();
                    }
                });
                return getMp3FromVideo.parseVideo();
            } catch (IOException e) {
                e.printStackTrace();
                // IOException from parseVideo, such as a bad source or a LAME init failure, is
                // reported as failure.
                return false;
            }
        }

        /**
         * Runs on the UI thread. A cancel request comes back as false, so it is reported through
         * onFail as well.
         */
        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            //在异步任务执行完毕之后，标志提取完毕
            if (mListener == null) {
                return;
            }
            if(result){
                mListener.onSuccess();
            }else{
                mListener.onFail();
            }
        }

        @Override
        public void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            if (mListener != null) {
                mListener.onProgress(values[0]);

            }
        }
    }
}
