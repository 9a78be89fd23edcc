/*
 * Registers a fake source with a ten-frame 640x480 I420 video track and a 10000-byte audio track,
 * both one second long, plus codecs that copy input to output, then runs VideoCompress and
 * GetMp3FromVideo jobs and checks the muxer's recorded samples, the output file and the listener's
 * callbacks. Listener.await pumps the main looper until a result arrives, since the jobs report
 * through it. ShadowRecordingMuxer.samples is static and cleared in setup and between runs, so
 * written sees one job's samples. Counting shadows check that extractors, codecs and files end up
 * released whether an MP3 job finishes, is cancelled or fails.
 */
package com.talnevo.photocompressor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The video and MP3 jobs (J4-J9) through VideoCompress and GetMp3FromVideo, as CompressService
 * starts them. Sources are registered with ShadowMediaExtractor: the video track holds raw
 * 640x480 I420 frames that a pass-through "decoder" hands on, and a pass-through "encoder" lets
 * the scaled NV12 frames reach the output file.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEngineTest {
    /**
     * A raw 4:2:0 frame is width*height*3/2 bytes: SRC is 460800 and OUT 115200. Each codec's
     * buffers hold exactly one frame.
     */
    private static final int SRC = 640 * 480 * 3 / 2, OUT = 320 * 240 * 3 / 2, FRAMES = 10, AUDIO = 10_000;
    private static final String VIDEO = "/sdcard/DCIM/clip.mp4";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void registerSource() {
        // Both codecs copy their input unchanged, so the encoder's output is the scaled raw frame
        // and file sizes below are plain sums of frame and audio bytes.
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(SRC, SRC, copy));
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(OUT, OUT, copy));
        // Each frame: luma 50 on the left half, 200 on the right; chroma U 100, V 150.
        byte[] frame = new byte[SRC];
        // i % 640 is the column in the luma plane, so columns 0-319 get 50 and 320-639 get 200.
        for (int i = 0; i < 640 * 480; i++) frame[i] = (byte) (i % 640 < 320 ? 50 : 200);
        // The U plane is the quarter-size block after luma, bytes 307200 to 384000; V fills the
        // rest up to 460800.
        Arrays.fill(frame, 640 * 480, 640 * 480 * 5 / 4, (byte) 100);
        Arrays.fill(frame, 640 * 480 * 5 / 4, SRC, (byte) 150);
        ByteBuffer frames = ByteBuffer.allocate(SRC * FRAMES);
        for (int i = 0; i < FRAMES; i++) frames.put(frame);
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 640, 480);
        // With ten equal frames the one-second duration puts frames 100 ms apart, as the trim test
        // relies on.
        video.setLong(MediaFormat.KEY_DURATION, 1_000_000);
        video.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, SRC);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(VIDEO), video, frames.array());
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(VIDEO), audioFormat(1000), new byte[AUDIO]);
        // The muxer shadow's list is static and outlives a test, so it is cleared first.
        ShadowRecordingMuxer.samples.clear();
    }

    private static MediaFormat audioFormat(int maxInput) {
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setLong(MediaFormat.KEY_DURATION, 1_000_000);
        audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInput);
        return audio;
    }

    /** Records what a CompressListener is told, and cancels when asked to. */
    static class Listener implements CompressListener {
        final List<Float> progress = new ArrayList<>();
        boolean cancel, started;
        int audioStarts;
        /**
         * Stays null until onSuccess or onFail, which is how await knows the job ended.
         */
        Boolean result;

        public boolean isCanceled() { return cancel; }
        public void onAudioProgress() { }
        public void onFail() { result = false; }
        public void onProgress(float f) { progress.add(f); }
        public void onStart() { started = true; }
        public void onStartAudio() { audioStarts++; }
        public void onSuccess() { result = true; }

        /**
         * Idles the main looper every 5 ms so callbacks posted there run, for up to 30 s; on
         * timeout result is still null and the caller's assertion fails.
         */
        Listener await() throws InterruptedException {
            for (long end = System.currentTimeMillis() + 30_000; result == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    /** The {presentation time, size} of each sample the muxer got on a track. */
    private static List<long[]> written(int track) {
        List<long[]> list = new ArrayList<>();
        // The list is copied first since a job may still add samples from its own thread; each
        // recorded entry is {track, time, size}.
        for (long[] s : new ArrayList<>(ShadowRecordingMuxer.samples)) if (s[0] == track) list.add(new long[]{s[1], s[2]});
        return list;
    }

    /**
     * Asks for 320x240 at 400000 bit/s; the cancel flag is set before the job starts, so
     * isCanceled is true from its first check.
     */
    private Listener compress(long startMs, long endMs, boolean deleteAudio, boolean cancel, File dest) throws Exception {
        Listener l = new Listener();
        l.cancel = cancel;
        VideoCompress.compressVideo(VIDEO, dest.getPath(), 320, 240, 400_000, startMs, endMs, deleteAudio, l);
        return l.await();
    }

    @Test
    public void compressScalesEveryFrameAndKeepsOrDropsTheAudio() throws Exception {
        File dest = tmp.newFile("out.mp4");
        // CompressService sends -1 for "no range".
        Listener l = compress(-1, -1, false, false, dest);
        assertEquals(true, l.result);
        assertTrue(l.started);
        assertEquals(100f, l.progress.get(l.progress.size() - 1), 0);
        assertEquals(1, l.audioStarts);
        assertEquals(FRAMES, written(0).size());
        // Audio passes through unchanged: its sample sizes add up to the whole 10000-byte track.
        assertEquals(AUDIO, written(1).stream().mapToLong(s -> s[1]).sum());
        byte[] out = Files.readAllBytes(dest.toPath());
        // The expected length counts only sample bytes: 10 * 115200 + 10000 = 1162000.
        assertEquals(FRAMES * OUT + AUDIO, out.length);
        // First frame, 320x240 NV12: the halves of the picture keep their luma, chroma interleaves.
        assertEquals(50, out[10 * 320 + 10]);
        // & 0xff reads the byte unsigned, since 200 is stored as -56.
        assertEquals(200, out[10 * 320 + 300] & 0xff);
        // After the 76800 luma bytes NV12 interleaves U and V, so the first four chroma bytes
        // alternate 100 and 150.
        assertArrayEquals(new byte[]{100, (byte) 150, 100, (byte) 150}, Arrays.copyOfRange(out, 320 * 240, 320 * 240 + 4));

        ShadowRecordingMuxer.samples.clear();
        File silent = tmp.newFile("silent.mp4");
        // With deleteAudio there must be no audio start, no audio samples, and a file of just the
        // ten frames.
        l = compress(-1, -1, true, false, silent);
        assertEquals(true, l.result);
        assertEquals(0, l.audioStarts);
        assertEquals(FRAMES * OUT, silent.length());
        assertTrue(written(1).isEmpty());
    }

    @Test
    public void trimKeepsOnlyTheRangeShiftedToZero() throws Exception {
        // Frames and audio samples lie every 100 ms; 300..600 ms keeps four of each.
        Listener l = compress(300, 600, false, false, tmp.newFile("trim.mp4"));
        assertEquals(true, l.result);
        // Kept frames at 300, 400, 500 and 600 ms are shifted by the start, in microseconds: 0 to
        // 300000.
        long[] expected = {0, 100_000, 200_000, 300_000};
        assertArrayEquals(expected, written(0).stream().mapToLong(s -> s[0]).toArray());
        assertArrayEquals(expected, written(1).stream().mapToLong(s -> s[0]).toArray());
        // Progress runs over the range.
        assertEquals(100f, l.progress.get(l.progress.size() - 1), 0);
        assertTrue(l.progress.stream().allMatch(p -> p >= 0 && p <= 100));
    }

    @Test
    public void cancelStopsTheJobAndReportsFailure() throws Exception {
        // Cancelled from the start, the job must report failure, stop before all frames and never
        // start the audio.
        Listener l = compress(-1, -1, false, true, tmp.newFile("cancel.mp4"));
        assertEquals(false, l.result);
        assertTrue(written(0).size() < FRAMES);
        assertEquals(0, l.audioStarts);
    }

    @Test
    public void fastForwardDividesTheTimesByTheRatioAndDropsTheSound() throws Exception {
        Listener l = new Listener();
        File dest = tmp.newFile("ff.mp4");
        VideoCompress.compressVideoFF(VIDEO, dest.getPath(), VideoController.FF_RATIO.ff_40, l);
        assertEquals(true, l.await().result);
        List<long[]> video = written(0);
        // Fast-forward keeps every frame and only retimes it.
        assertEquals(FRAMES, video.size());
        // The last frame of the 1 s source (900 ms) comes at 225 ms: four times faster.
        assertEquals(900_000 / 4, video.get(FRAMES - 1)[0]);
        assertTrue(written(1).isEmpty());
        // Frames are written at source size, 460800 bytes each, with no audio.
        assertEquals(FRAMES * SRC, dest.length());
    }

    @Test
    public void aJobWithoutAListenerRunsToItsEnd() throws Exception {
        // The task's callbacks allow a null listener.
        assertEquals(true, VideoCompress.compressVideo(VIDEO, tmp.newFile("quiet.mp4").getPath(), 320, 240, 400_000, -1, -1, false, null).get(30, TimeUnit.SECONDS));
        // Both calls return futures that must complete true; the timeout on get keeps a hung job
        // from blocking the run.
        assertEquals(true, VideoCompress.compressVideoFF(VIDEO, tmp.newFile("quietff.mp4").getPath(), VideoController.FF_RATIO.ff_20, null).get(30, TimeUnit.SECONDS));
    }

    @Test
    public void aSourceWithNoVideoTrackFails() throws Exception {
        // A separate path with only an audio track; both kinds of job must fail for lack of video.
        String audioOnly = "/sdcard/Music/song.m4a";
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(audioOnly), audioFormat(1000), new byte[AUDIO]);
        Listener l = new Listener();
        VideoCompress.compressVideo(audioOnly, tmp.newFile("a.mp4").getPath(), 320, 240, 400_000, -1, -1, false, l);
        assertEquals(false, l.await().result);
        l = new Listener();
        VideoCompress.compressVideoFF(audioOnly, tmp.newFile("b.mp4").getPath(), VideoController.FF_RATIO.ff_20, l);
        assertEquals(false, l.await().result);
    }

    @Test
    public void extractMp3WritesRealMp3FramesForTheWholeSound() throws Exception {
        // One second of a 440 Hz stereo tone as 16-bit PCM, which the pass-through decoder hands on.
        String clip = "/sdcard/DCIM/tone.mp4";
        // 44100 stereo frames of two 16-bit samples make 176400 bytes, one second of sound.
        ByteBuffer pcm = ByteBuffer.allocate(44100 * 4).order(java.nio.ByteOrder.nativeOrder());
        for (int i = 0; i < 44100; i++) {
            // An amplitude of 8000 out of 32767 keeps the tone clear of clipping.
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
            pcm.putShort(s).putShort(s);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip), audioFormat(4096), pcm.array());
        File mp3 = tmp.newFile("tone.mp3");
        Listener l = new Listener();
        GetMp3FromVideo.extractMp3(clip, mp3.getPath(), l);
        assertEquals(true, l.await().result);
        byte[] out = Files.readAllBytes(mp3.toPath());
        // An MPEG audio frame starts with the 11-bit sync 0xFFE.
        assertEquals(0xFF, out[0] & 0xff);
        assertEquals(0xE0, out[1] & 0xE0);
        // LAME's default 128 kbit/s: one second gives about 16000 bytes.
        assertTrue("mp3 bytes " + out.length, out.length > 15_000 && out.length < 18_000);
    }

    /** Counts the extractors and codecs made and not yet released. */
    @Implements(MediaExtractor.class)
    public static class ShadowCountingExtractor extends ShadowTimedExtractor {
        /**
         * Static and shared by every extractor, so the test that installs this shadow resets it
         * first.
         */
        static final AtomicInteger open = new AtomicInteger();

        @Implementation
        protected void __constructor__() { open.incrementAndGet(); }

        @Implementation
        protected void release() { open.decrementAndGet(); }
    }

    @Implements(MediaCodec.class)
    public static class ShadowCountingCodec extends ShadowMediaCodec {
        static final AtomicInteger open = new AtomicInteger();

        @Override
        @Implementation
        protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
            // The parent constructor still runs so the codec keeps working as a copy codec; only
            // then is it counted.
            super.__constructor__(name, nameIsType, encoder);
            open.incrementAndGet();
        }

        /**
         * Counts down when the native release that MediaCodec.release reaches is run.
         */
        @Implementation
        protected void native_release() { open.decrementAndGet(); }
    }

    @Test
    @Config(shadows = {ShadowCountingExtractor.class, ShadowCountingCodec.class})
    public void extractMp3ReleasesTheSourceTheDecoderAndTheFile() throws Exception {
        // The counters are static, so they are reset before the jobs run.
        ShadowCountingExtractor.open.set(0);
        ShadowCountingCodec.open.set(0);
        String noSound = "/sdcard/DCIM/silent.mp4";
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 640, 480);
        // A video-only source, for which the MP3 job must fail for lack of sound.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(noSound), video, new byte[SRC]);
        // {source, cancel, result}: a finished job, a cancelled one, a video without sound.
        Object[][] jobs = {{VIDEO, false, true}, {VIDEO, true, false}, {noSound, false, false}};
        for (Object[] job : jobs) {
            String name = Arrays.toString(job);
            File mp3 = tmp.newFile();
            Listener l = new Listener();
            l.cancel = (Boolean) job[1];
            GetMp3FromVideo.extractMp3((String) job[0], mp3.getPath(), l);
            assertEquals(name, job[2], l.await().result);
            // After each job, whether finished, cancelled or failed, openIn must report zero for
            // the temporary folder and no extractor or codec may be left unreleased.
            assertEquals(name, 0, VideoTestBase.openIn(tmp.getRoot()));
            assertEquals(name, 0, ShadowCountingExtractor.open.get());
            assertEquals(name, 0, ShadowCountingCodec.open.get());
        }
    }

    @Test
    public void extractMp3OfSoundLameCannotTakeFails() throws Exception {
        // 5.1 sound: LAME encodes one or two channels.
        String clip = "/sdcard/DCIM/surround.mp4";
        // Six channels at 48 kHz, with no max input size set.
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 6);
        audio.setLong(MediaFormat.KEY_DURATION, 1_000_000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip), audio, new byte[AUDIO]);
        Listener l = new Listener();
        GetMp3FromVideo.extractMp3(clip, tmp.newFile().getPath(), l);
        assertEquals(false, l.await().result);
    }
}
