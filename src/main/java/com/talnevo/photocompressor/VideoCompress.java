/*
 * Runs a video re-encode or a fast-forward on an AsyncTask. Two static entry points each build,
 * configure and start a task and return it. The task's worker thread calls VideoController and
 * passes its callbacks on as published progress values, using -1 and -2 to mark the audio stages.
 * On the main thread, onProgressUpdate turns those values back into CompressListener calls, and
 * onPostExecute reports success or failure. The listener is asked whether it is canceled at each
 * progress tick.
 */
package com.talnevo.photocompressor;

import android.os.AsyncTask;

public class VideoCompress {

    private static final String TAG = "VideoCompress";


    /**
     * Creates the task with no fast-forward ratio, so the task takes the convertVideo path. The
     * start and end times are multiplied by 1000 before they reach the controller, so 1500 arrives
     * as 1500000.
     */
    public static VideoCompressTask compressVideo(String srcPath, String destPath, int resultWidth, int resultHeight, int bitrate, long timeStart, long timeEnd, boolean deleteAudio, CompressListener listener) {
        VideoCompressTask task = new VideoCompressTask(listener, null);
        task.setParameters(resultWidth, resultHeight, bitrate, timeStart, timeEnd, deleteAudio);
        task.execute(srcPath, destPath);
        return task;
    }

    /**
     * A non-null ratio selects fastForwardVideo; setParameters is not called, so size, bitrate and
     * times keep their zero defaults, which that path does not read.
     */
    public static VideoCompressTask compressVideoFF(String srcPath, String destPath, VideoController.FF_RATIO ff_ratio, CompressListener listener) {
        VideoCompressTask task = new VideoCompressTask(listener, ff_ratio);
        task.execute(srcPath, destPath);
        return task;
    }


    /**
     * AsyncTask to compress a video file
     */
    static class VideoCompressTask extends AsyncTask<String, Float, Boolean> {

        /**
         * May be null; every callback checks it first, and with no listener the task can never
         * report itself canceled.
         */
        public CompressListener mListener;

        private int resultWidth;
        private int resultHeight;
        private int bitrate;
        private long startTime;
        private long endTime;
        private boolean deleteAudio;
        /**
         * Non-null selects the fast-forward path over the convert path in doInBackground.
         */
        private VideoController.FF_RATIO mFFRatio;

        public VideoCompressTask(CompressListener listener, VideoController.FF_RATIO ff_ratio) {
            mListener = listener;
            mFFRatio = ff_ratio;
        }

        /**
         * Must run before execute, because doInBackground reads these fields on the worker thread.
         */
        public void setParameters(int resultWidth, int resultHeight, int bitrate, long startTime, long endTime, boolean deleteAudio) {
            this.resultWidth = resultWidth;
            this.resultHeight = resultHeight;
            this.bitrate = bitrate;
            this.startTime = startTime * 1000L;
            this.endTime = endTime * 1000L;
            this.deleteAudio = deleteAudio;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (null != mListener) {
                mListener.onStart();
            }
        }

        @Override
        public Boolean doInBackground(String... paths) {

            Boolean compressed;

            if (null != mFFRatio) {
                compressed = VideoController.getInstance().fastForwardVideo(paths[0], paths[1], mFFRatio, new VideoController.CompressProgressListener() {
                    @Override
                    public boolean onProgress(float percent) {
                        publishProgress(percent);
                        // Returns whether the listener reports cancellation, and false when there
                        // is no listener; the controller receives this at each progress step.
                        return null != mListener && mListener.isCanceled();
                    }

                    @Override
                    public void onStartParseAudio() {
                        // As on the convert path: -1 marks the start of audio extraction, -2
                        // audio progress.
                        publishProgress(-1f);
                    }

                    @Override
                    public void onAudioProgress() {
                        publishProgress(-2f);
                    }
                });
            } else {
                compressed = VideoController.getInstance().convertVideo(paths[0], paths[1], resultWidth, resultHeight, bitrate, startTime, endTime, deleteAudio, new VideoController.CompressProgressListener() {
                    @Override
                    public boolean onProgress(float percent) {
                        publishProgress(percent);
                        return null != mListener && mListener.isCanceled();
                    }

                    @Override
                    public void onStartParseAudio() {
                        //值小于0，回调开始提取音频
                        publishProgress(-1f);
                    }

                    @Override
                    public void onAudioProgress() {
                        publishProgress(-2f);
                    }
                });
            }
            // return the result
            return compressed;
        }

        @Override
        public void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            if (null == mListener) {
                return;
            }
            if (values[0] < -1) {
                mListener.onAudioProgress();
            } else if (values[0] < 0) {
                mListener.onStartAudio();
            } else {
                mListener.onProgress(values[0]);
            }
        }


        @Override
        public void onPostExecute(Boolean compressed) {
            super.onPostExecute(compressed);

            if (null == mListener) {
                return;
            }
            if (compressed) {
                mListener.onSuccess();
            } else {
                mListener.onFail();
            }

        }
    }

}
