package com.talnevo.photocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talnevo.photocompressor.photos.AppPreferences;

import org.greenrobot.eventbus.EventBus;

import butterknife.internal.DebouncingOnClickListener;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The phone the video tests run on: storage granted, the media store served by TestMediaProvider,
 * and a 1280x720, 4 s source video in DCIM/Camera registered with the media shadows (4 raw I420
 * frames one second apart, which pass-through codecs hand on, and 10 kB of sound).
 */
public abstract class VideoTestBase {
    static final int W = 1280, H = 720, FRAME = W * H * 3 / 2, FRAMES = 4, AUDIO = 10_000;
    static final long DURATION_MS = 4000;
    final Application app = RuntimeEnvironment.getApplication();
    File source;
    TestMediaProvider media;
    /** Counted down to let the decoder take its first frame; open unless a test closes it. */
    CountDownLatch decoderGate = new CountDownLatch(0);

    @Before
    public void setUpPhone() throws Exception {
        // Singletons live as long as the test JVM; each test starts from a fresh app.
        ReflectionHelpers.setStaticField(Pref.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // ButterKnife's click debounce re-enables through the main looper, which a test may end before.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        ReflectionHelpers.setStaticField(CompressService.class, "instance", null);
        CompressService.notificationManagerCompat = null;
        VideoCompressActivity.outputDir = new File(Environment.getExternalStorageDirectory(), "VideoCompress").getPath();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        media = Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        source = video(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "clip.mp4", W, H);
    }

    @After
    public void openTheGate() {
        // A job held at its first frame would block every later AsyncTask.
        decoderGate.countDown();
    }

    File video(File dir, String name, int w, int h) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength((long) w * h * 3 / 2 * FRAMES + AUDIO);
        }
        String path = file.getPath();
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> {
            try {
                decoderGate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            out.put(in);
        };
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(FRAME, FRAME, copy));
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(FRAME, FRAME, (in, out) -> out.put(in)));
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", w, h);
        video.setLong(MediaFormat.KEY_DURATION, DURATION_MS * 1000);
        video.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, w * h * 3 / 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[w * h * 3 / 2 * FRAMES]);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setLong(MediaFormat.KEY_DURATION, DURATION_MS * 1000);
        audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio, new byte[AUDIO]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + w);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + h);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + DURATION_MS);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "3000000");
        return file;
    }

    /** Descriptors this process holds open on files in dir. */
    public static long openIn(File dir) throws IOException {
        String prefix = dir.getCanonicalPath() + File.separator;
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().startsWith(prefix);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    /** A finger put down at fromX, moved to toX and lifted, at height y. */
    static void swipe(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the given one started, checked to be of that class. */
    static Intent next(Activity from, Class<?> target) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The row's view once the list has laid it out. */
    static View row(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void clickRow(RecyclerView list, int position) throws InterruptedException {
        row(list, position).performClick();
    }

    /** A started service and a binder that the system hands to every screen binding to it. */
    CompressService startService() {
        CompressService service = Robolectric.buildService(CompressService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CompressService.class),
                new ComponentName(app, CompressService.class), service.onBind(new Intent()));
        return service;
    }

    /** The progress screen for this intent, running its job in the service; returns the screen. */
    ActivityController<VideoCompressActivity> compress(Intent intent, CompressService service) {
        ActivityController<VideoCompressActivity> screen = Robolectric.buildActivity(VideoCompressActivity.class, intent).setup();
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(CompressService.COMMAND_COMPRESS, command.getIntExtra(CompressService.COMMAND, 0));
        service.onStartCommand(command, 0, 1);
        return screen;
    }

    /** Runs the job to its end with the screen bound; returns the output the result screen plays. */
    File compressToResult(Intent intent) throws InterruptedException {
        VideoCompressActivity screen = compress(intent, startService()).get();
        waitFor(screen::isFinishing);
        Intent result = next(screen, VideoPlayActivity.class);
        File out = new File(result.getStringExtra("videoPath"));
        assertEquals(VideoCompressActivity.outputDir, out.getParent());
        assertTrue(out.exists());
        return out;
    }
}
