/*
 * Runs one video compression or audio extraction job as a foreground service started by a command
 * intent, and reports progress through a notification and an optional listener. onStartCommand
 * reads the COMMAND extra. For compress or extract it calls doCompress, which enters the
 * foreground and hands innerListener to VideoCompress or GetMp3FromVideo. innerListener relays
 * each callback to mCompressListener, which a bound client sets through UpdateUIBinder and
 * onUnbind clears, and it also updates the ongoing notification. On success or failure it calls
 * stopService; onDestroy then clears the static instance so isRunning turns false, which lets
 * showVideoReadyNotification post reminders again.
 */
package com.talnevo.photocompressor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.talnevo.photocompressor.util.FormatUtils;
import com.talnevo.photocompressor.util.BitmapUtils;
import com.talnevo.photocompressor.utils.EventMessage;
import com.talnevo.photocompressor.utils.LogEvents;
import com.talnevo.photocompressor.utils.LogUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

// 视频压缩后台服务 ，异步执行压缩逻辑
public class CompressService extends Service {
    /**
     * Read from the job intent in doCompress; showFinishedNotification passes it on as isAudio so
     * the result opens as audio.
     */
    private boolean extractMp3;
    /**
     * Chooses compressVideoFF with a serialized ratio instead of an explicit size and bitrate;
     * only read when extractMp3 is false.
     */
    private boolean isFF;
    /**
     * Values of the COMMAND extra read in onStartCommand; NONE is the default when the extra is
     * missing, and NONE or any unknown value does nothing.
     */
    public static final int COMMAND_NONE = 0;
    public static final int COMMAND_COMPRESS = 1;
    public static final int COMMAND_EXTRACT_MP3 = 2;
    public static final int COMMAND_CANCEL = 3;
    public static final String COMMAND = "command";

    /**
     * COMPRESS_ID is the foreground progress notice, reposted by onProgress and cancelled by
     * cancelNotification; RESULT_ID is shared by the finished notice and the video-ready reminder,
     * so either one replaces the other.
     */
    public static final int NOTIFY_COMPRESS_ID = 111;
    public static final int NOTIFY_RESULT_ID = 112;
    /**
     * channelId carries the low-importance ongoing progress notice and channelId2 the
     * high-importance result notice; the reminder uses its own channel3.
     */
    public static final String channelId = "channel1";
    public static final String channelName = "Compress";
    public static final String channelId2 = "channel2";
    public static final String channelName2 = "Compress Result Notify";

    /**
     * Set in onCreate and cleared in onDestroy; isRunning and isInstanceCreated only test it for
     * null.
     */
    private static CompressService instance;

    /**
     * Built in doCompress and reused by onProgress, which changes its text and progress bar and
     * reposts it under the same id.
     */
    public NotificationCompat.Builder mBuilder;
    public Context mContext;

    /**
     * Static, assigned in onCreate; onProgress and showFinishedNotification use it while the
     * service lives.
     */
    public static NotificationManagerCompat notificationManagerCompat;

    /**
     * Client callback set through UpdateUIBinder; null when no client is bound, and then a success
     * shows a notification instead.
     */
    public CompressListener mCompressListener;

    /**
     * Output path of the current job; onFail deletes this file, and the finished notification
     * shows and opens it.
     */
    public String destPath;

    /**
     * Intent of the current job, handed to bound clients by UpdateUIBinder.getIntent; null before
     * a job starts and after onDestroy.
     */
    public Intent compressIntent;

    /**
     * Passed to the worker as its callback; forwards each event to mCompressListener when one is
     * set, and adds logging, notifications and shutdown.
     */
    private CompressListener innerListener = new CompressListener() {
        // Throttle state for notification reposts, kept for the life of this service object.
        private long lastUpdateNotifyProgress = 0;
        private float lastPercent = 0.0f;

        @Override
        public void onStart() {
            LogEvents.getInstance(mContext).logEvent(LogEvents.EVENT_COMPRESS_BEGIN);
            if (mCompressListener != null) {
                mCompressListener.onStart();
            }
        }

        @Override
        public void onSuccess() {
            // Logs the event and posts an EventBus message with code 1. Then either the bound
            // listener reports the result or, if there is none, a finished notification does. The
            // service stops either way.
            LogEvents.getInstance(mContext).logEvent(LogEvents.EVENT_COMPRESS_END);
            EventBus.getDefault().post(new EventMessage(1));
            if (mCompressListener != null) {
                mCompressListener.onSuccess();
            } else {
                showFinishedNotification(mContext);
            }
            stopService();
        }

        @Override
        public void onFail() {
            // Deletes the partial output at destPath and tells only the bound listener; no
            // notification is posted on failure.
            LogEvents.getInstance(mContext).logEvent(LogEvents.EVENT_COMPRESS_FAIL);
            LogUtils.errorWithTag("CompressService", "onFail...");
            new File(destPath).delete();
            if (mCompressListener != null) {
                mCompressListener.onFail();
            }
            stopService();
        }

        @Override
        public void onProgress(float percent) {
            if (mCompressListener != null) {
                mCompressListener.onProgress(percent);
            }

            // Rounds to two decimals; Math.round on a float returns an int, so 12.345 becomes
            // round(1234.5) = 1235 and then 12.35.
            float res = Math.round(percent * 100) / 100f;
            // Reposts only after a gain of more than one point and more than 1000 ms since the
            // last repost, so fast callbacks don't flood the notification manager. For example,
            // from 10.0 it waits for a value above 11.0. The listener above still gets every call.
            if (res - lastPercent > 1 && System.currentTimeMillis() - lastUpdateNotifyProgress > 1000) {
                mBuilder.setContentText(res + "%");
                // percent is on a 0–100 scale here, and the cast truncates, so 57.9 shows as 57 of
                // 100.
                mBuilder.setProgress(100, (int) percent, false);
                notificationManagerCompat.notify(NOTIFY_COMPRESS_ID, mBuilder.build());
                lastPercent = res;
                lastUpdateNotifyProgress = System.currentTimeMillis();
            }
        }

        @Override
        public boolean isCanceled() {
            // True once a COMMAND_CANCEL intent has arrived, or when the bound client reports
            // cancellation.
            return isCanceled || (mCompressListener != null && mCompressListener.isCanceled());
        }

        @Override
        public void onStartAudio() {
            if (mCompressListener != null) mCompressListener.onStartAudio();

        }

        @Override
        public void onAudioProgress() {
            if (mCompressListener != null) mCompressListener.onAudioProgress();

        }
    };

    /**
     * Same test as isRunning.
     */
    public static boolean isInstanceCreated() {
        return instance != null;
    }

    private UpdateUIBinder updateUIBinder;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new binder; all of them write the same service fields.
        updateUIBinder = new UpdateUIBinder();
        return updateUIBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Dropping the listener makes a later onSuccess fall back to the finished notification.
        updateUIBinder.setCompressListener(null);
        LogUtils.errorWithTag("CompressService", "onUnbind mCompressListener=" + mCompressListener);
        return super.onUnbind(intent);
    }

    /**
     * Lets a bound client attach its listener and read back the job intent.
     */
    public class UpdateUIBinder extends Binder {
        public void setCompressListener(CompressListener listener) {
            mCompressListener = listener;
        }

        public Intent getIntent() {
            return compressIntent;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is kept, so it is not tied to any bound client.
        mContext = getApplicationContext();
        notificationManagerCompat = NotificationManagerCompat.from(mContext);
        compressIntent = null;
        isCanceled = false;
        instance = this;
    }

    /**
     * Set by COMMAND_CANCEL and read through innerListener.isCanceled; reset only in onCreate, so
     * it lasts for the life of this service object.
     */
    public boolean isCanceled = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents are never redelivered: a killed service is not recreated (START_NOT_STICKY
        // below), so no job can be resumed here.
        if (intent != null) {
            // Compress and extract commands both reach doCompress; the extractMp3 extra, not the
            // command, decides which work runs.
            int command = intent.getIntExtra(COMMAND, COMMAND_NONE);
            switch (command) {
                case COMMAND_COMPRESS: {
                    compressIntent = intent;
                    LogUtils.errorWithTag("CompressService", "onStartCommand doCompress");
                    doCompress(intent);
                }
                break;
                case COMMAND_EXTRACT_MP3: {
                    compressIntent = intent;
                    doCompress(intent);
                }
                break;
                case COMMAND_CANCEL: {
                    isCanceled = true;
                }
                break;
            }
        }

        // A service killed during a job is not recreated: a restart with a null intent would run no
        // command and stay idle, and isRunning() would keep suppressing the reminder.
        return START_NOT_STICKY;
    }


    /**
     * Enters the foreground before any work starts. Then the extras pick one of three routines,
     * and each routine receives innerListener.
     */
    private void doCompress(Intent intent) {
        mBuilder = showNotification(mContext, intent);
        Notification notification = mBuilder.build();
        // Assigning replaces the built flags with FLAG_ONGOING_EVENT alone, marking the progress
        // notice as ongoing.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        startForeground(CompressService.NOTIFY_COMPRESS_ID, notification);

        String videoPath = intent.getStringExtra("videoPath");
        destPath = intent.getStringExtra("destPath");
        extractMp3 = intent.getBooleanExtra("extractMp3", false);
        if (extractMp3) {
            GetMp3FromVideo.extractMp3(videoPath, destPath, innerListener);
        } else {
            isFF = intent.getBooleanExtra("isFF", false);
            if (isFF) {
                VideoController.FF_RATIO ffRatio = (VideoController.FF_RATIO) intent.getSerializableExtra("ffRatio");
                VideoCompress.compressVideoFF(videoPath, destPath, ffRatio, innerListener);
            } else {
                // Missing extras default to 0 for size and bitrate and to -1 for start and end
                // time; the fragment sends -1 when no trim is set.
                int resultWidth = intent.getIntExtra("resultWidth", 0);
                int resultHeight = intent.getIntExtra("resultHeight", 0);
                int bitRate = intent.getIntExtra("bitRate", 0);
                long startTime = intent.getLongExtra("startTime", -1);
                long endTime = intent.getLongExtra("endTime", -1);
                boolean deleteAudio = intent.getBooleanExtra("deleteAudio", false);
                VideoCompress.compressVideo(videoPath, destPath, resultWidth, resultHeight, bitRate, startTime, endTime, deleteAudio, innerListener);
            }
        }
    }

    /**
     * 停止服务，仅在压缩成功或失败后调用
     */
    public void stopService() {
        // Removes the progress notification, then asks the system to stop; onDestroy follows and
        // clears instance.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        compressIntent = null;
        instance = null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createOngoingChannel(Context context) {
        NotificationChannel notificationChannel;
        // Low importance with no lights or badge, since this channel only carries the running-job
        // notice.
        notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.enableLights(false);
        notificationChannel.setShowBadge(false);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context) {
        NotificationChannel notificationChannel;
        notificationChannel = new NotificationChannel(channelId2, channelName2, NotificationManager.IMPORTANCE_HIGH);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);
    }

    /**
     * Static so other code can build the same notice. Its tap intent reopens VideoCompressActivity
     * with every extra of the job intent plus fromNotify.
     */
    public static NotificationCompat.Builder showNotification(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createOngoingChannel(context);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);

        Intent intentCompress = new Intent(context, VideoCompressActivity.class);
        intentCompress.putExtras(intent.getExtras());
        intentCompress.putExtra("fromNotify", true);

        notificationBuilder
                .setContentTitle(context.getString(R.string.compressing))
                .setContentText("0.00%")
                .setContentIntent(PendingIntent.getActivity(context, 0, intentCompress, Intent.FLAG_ACTIVITY_NEW_TASK))
                .setOngoing(true)
                .setColor(context.getResources().getColor(R.color.colorAccent))
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo))
                .setProgress(100, 0, false)
                .setSmallIcon(R.drawable.notify_icon);
        return notificationBuilder;
    }

    /**
     * Called only from onSuccess when no client is bound. A tap opens VideoPlayActivity on
     * destPath, as audio when the job extracted MP3.
     */
    public void showFinishedNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId2);

        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("videoPath", destPath);
        intent.putExtra("isAudio", extractMp3);
        intent.putExtra("fromNotify", true);

        // The text is destPath with the external storage root cut off by length, so destPath must
        // begin with that root: root/Movies/a.mp4 shows as /Movies/a.mp4. A path shorter than the
        // root makes substring throw.
        notificationBuilder
                .setContentTitle(context.getString(R.string.compress_finished))
                .setContentText(destPath.substring(Environment.getExternalStorageDirectory().getAbsolutePath().length()))
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK))
                .setColor(context.getResources().getColor(R.color.colorAccent))
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo))
                .setSmallIcon(R.drawable.notify_icon)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);

        notificationManagerCompat.notify(NOTIFY_RESULT_ID, notificationBuilder.build());
    }

    /**
     * True from onCreate until onDestroy, not only while a job is running.
     */
    public static boolean isRunning() {
        return instance != null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createRemindChannel(Context context) {
        NotificationChannel notificationChannel;
        notificationChannel = new NotificationChannel("channel3", "Compress Remind", NotificationManager.IMPORTANCE_HIGH);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);
    }

    /**
     * 显示通知栏提示用户选择视频压缩
     */
    public static void showVideoReadyNotification(Context context, String videoPath, Uri videoUri) {
        // Skipped while a service object exists, so no reminder appears during a job, and skipped
        // when the file is missing.
        if (!isRunning() && new File(videoPath).exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createRemindChannel(context);
            }
            try {
                // The retriever is released in finally even when reading fails.
                MediaMetadataRetriever retrieverSrc = new MediaMetadataRetriever();
                long duration;
                try {
                    retrieverSrc.setDataSource(videoPath);
                    String durationStr = retrieverSrc.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                    // If the duration key is absent, valueOf throws; the catch below swallows it
                    // and no reminder is posted.
                    duration = Long.valueOf(durationStr);
                } finally {
                    retrieverSrc.release();
                }
                long fileSize = new File(videoPath).length();
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "channel3");
                Intent intentCompress = new Intent(context, VideoChooseActionActivity.class);
                // Carries the duration and size measured here, plus both the path and the Uri, to
                // the chooser screen.
                intentCompress.putExtra("duration", duration)
                        .putExtra("size", fileSize)
                        .putExtra("fromNotify", true)
                        .putExtra("videoUri", videoUri)
                        .putExtra("videoPath", videoPath);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentCompress, Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationBuilder
                        .setContentTitle(context.getString(R.string.compress_video_notify) + " "
                                + FormatUtils.formatFileSize(fileSize) + " " + BitmapUtils.formatDuration(duration));
                // replace removes every occurrence of the storage root, unlike the prefix cut in
                // showFinishedNotification.
                notificationBuilder
                        .setContentText(videoPath.replace(Environment
                                .getExternalStorageDirectory().getPath(), ""));
                notificationBuilder
                        .setContentIntent(pendingIntent);
                notificationBuilder
                        .setColor(context.getResources().getColor(R.color.colorAccent));
                notificationBuilder
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE);
                notificationBuilder
                        .setPriority(NotificationCompat.PRIORITY_MAX);
                notificationBuilder
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo));
                notificationBuilder
                        .setSmallIcon(R.drawable.notify_icon);
                notificationBuilder
                        .setAutoCancel(true);
                notificationBuilder
                        .setDefaults(Notification.DEFAULT_ALL);
                // Posted under NOTIFY_RESULT_ID, so it replaces a finished notice that is still
                // shown.
                NotificationManagerCompat.from(context).notify(NOTIFY_RESULT_ID, notificationBuilder.build());

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Cancels only the progress notice; the result and reminder notices use another id.
     */
    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(CompressService.NOTIFY_COMPRESS_ID);
    }
}
