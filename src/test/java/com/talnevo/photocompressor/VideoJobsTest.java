/*
 * Drives the video jobs end to end on the phone that VideoTestBase prepares, a 1280x720 clip 4 s
 * long. Each test opens VideoChooseActionActivity, picks a size, preset, range or speed, and
 * follows the intent each screen sends to the next, down to VideoCompressActivity and the file
 * written through CompressService. The fake codecs pass frames through unchanged, so an output's
 * length is frames × width × height × 3/2, plus 10,000 bytes when the sound is kept, and sizes are
 * checked to the byte. Dialog buttons and screen changes act through the main looper, so the tests
 * idle it after clicks.
 */
package com.talnevo.photocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jaygoo.widget.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** J4-J8, J10 and J11: the jobs started from VideoChooseActionActivity, their progress and result. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest extends VideoTestBase {

    /** The screen as SelectVideoFragment opens it for a video. */
    VideoChooseActionActivity choose(File video) {
        // setup() takes the screen through create, start and resume, so its labels are filled in
        // before any assertion reads them.
        return Robolectric.buildActivity(VideoChooseActionActivity.class, new Intent(app, VideoChooseActionActivity.class)
                .putExtra("duration", DURATION_MS).putExtra("date", video.lastModified())
                .putExtra("size", video.length()).putExtra("videoPath", video.getPath())).setup().get();
    }

    static String text(android.app.Activity a, int id) {
        // The cast throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        // Robolectric keeps track of the last dialog shown; the cast expects the androidx
        // AlertDialog, so a framework dialog would fail here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Confirms the latest dialog; its buttons act through the main looper. */
    static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without this idle the button's handler has not run yet, and the next intent or dialog
        // would not exist.
        idle();
    }

    /** SelectRatioActivity opened with the intent a button of the choose screen sent. */
    SelectRatioActivity ratio(Intent intent) {
        SelectRatioActivity screen = Robolectric.buildActivity(SelectRatioActivity.class, intent).setup().get();
        // Runs whatever the screen posted to the main looper while it was created, before the test
        // reads or clicks its views.
        idle();
        return screen;
    }

    /**
     * From 1280x720 the screen offers 428x240, 640x360 and 1152x648 and suggests 854x480; picking
     * the 240p row of the Suggest picker changes the suggestion, and that size reaches
     * VideoCompressActivity as resultWidth and resultHeight.
     */
    @Test
    public void quickCompressShowsTheEstimatesAndWritesTheChosenSize() throws Exception {
        VideoChooseActionActivity screen = choose(source);
        // The path is shown relative to external storage, where the source lies in DCIM/Camera.
        assertEquals("/DCIM/Camera/clip.mp4", text(screen, R.id.tvPath));
        assertEquals("428x240", text(screen, R.id.tv_small));
        assertEquals("640x360", text(screen, R.id.tv_medium));
        assertEquals("1152x648", text(screen, R.id.tv_large));
        assertEquals("854x480", text(screen, R.id.tv_suggestion));
        // The Suggest row's picker lists 480p, 360p and 240p: its third row is what the row then
        // shows and sends.
        screen.findViewById(R.id.rad_suggest).performClick();
        // Position 2 is the third, 240p, row.
        clickRow(dialog().findViewById(R.id.recycler_view), 2);
        assertEquals("428x240", text(screen, R.id.tv_suggestion));
        screen.findViewById(R.id.ll_compress).performClick();
        Intent job = next(screen, VideoCompressActivity.class);
        assertEquals(428, job.getIntExtra("resultWidth", 0));
        assertEquals(240, job.getIntExtra("resultHeight", 0));

        File out = compressToResult(job);
        // The output name is eight digits, an underscore, six digits and .mp4.
        assertTrue(out.getName().matches("\\d{8}_\\d{6}\\.mp4"));
        // 428 × 240 × 3/2 is 154,080 bytes a frame; 4 frames make 616,320, and the sound brings it
        // to 626,320, against 5,539,600 for the source.
        assertEquals(FRAMES * 428 * 240 * 3 / 2 + AUDIO, out.length());
        assertTrue(out.length() < source.length());
    }

    /**
     * For a 640x360 source the suggestion is already 428x240, and it is sent even when the picker
     * is dismissed without a choice.
     */
    @Test
    public void aSuggestRowMadeOnlyByThe240pStepSendsThatSize() throws Exception {
        File small = video(source.getParentFile(), "small.mp4", 640, 360);
        VideoChooseActionActivity screen = choose(small);
        assertEquals("428x240", text(screen, R.id.tv_suggestion));
        screen.findViewById(R.id.rad_suggest).performClick();
        // Dismissing instead of clicking a row leaves the suggestion unchanged.
        dialog().dismiss();
        screen.findViewById(R.id.ll_compress).performClick();
        Intent job = next(screen, VideoCompressActivity.class);
        assertEquals(428, job.getIntExtra("resultWidth", 0));
        assertEquals(240, job.getIntExtra("resultHeight", 0));
    }

    /**
     * With no bitrate in the metadata, the screen hides every size row and the compress button.
     */
    @Test
    public void aVideoWithoutABitrateOffersNoSizeToCompress() throws Exception {
        // A null value replaces the "3000000" that VideoTestBase registered for this path.
        ShadowMediaMetadataRetriever.addMetadata(source.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, null);
        VideoChooseActionActivity screen = choose(source);
        for (int id : new int[]{R.id.ll_small, R.id.ll_medium, R.id.ll_large, R.id.ll_suggest, R.id.ll_compress}) {
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        }
    }

    /**
     * btn_low sends TYPE_COMPRESS 1 to SelectRatioActivity; with the sound removed, the first size
     * row gives a width of 1216 and half the bitrate.
     */
    @Test
    public void lowPresetWithoutSoundHalvesTheBitrate() throws Exception {
        VideoChooseActionActivity screen = choose(source);
        screen.findViewById(R.id.btn_low).performClick();
        Intent intent = next(screen, SelectRatioActivity.class);
        assertEquals(1, intent.getIntExtra("TYPE_COMPRESS", -1));
        SelectRatioActivity sizes = ratio(intent);
        ((CheckBox) sizes.findViewById(R.id.cbDeleteAudio)).setChecked(true);
        clickRow(sizes.findViewById(R.id.recyclerView), 0);
        Intent job = next(sizes, VideoCompressActivity.class);
        assertEquals(1216, job.getIntExtra("resultWidth", 0));
        // 2,904,000 is 3,000,000 less the 96 kbit/s of sound; the expected value scales it by
        // 0.95f twice, truncates it to int, then halves it.
        assertEquals((int) (2_904_000 * 0.95f * 0.95f) / 2, job.getIntExtra("bitRate", 0));
        assertTrue(job.getBooleanExtra("deleteAudio", false));
        // There is no AUDIO term: with deleteAudio the output holds 4 frames of 1216 × 684 × 3/2 =
        // 1,247,616 bytes, 4,990,464 in all.
        assertEquals(FRAMES * 1216 * 684 * 3 / 2, compressToResult(job).length());
    }

    /**
     * The bars of the custom screen set the output size and bitrate as percentages of the source;
     * they are tried at their minimum and at 50.
     */
    @Test
    public void customBarsSetResolutionAndBitrate() throws Exception {
        VideoChooseActionActivity screen = choose(source);
        screen.findViewById(R.id.btn_custom).performClick();
        SelectRatioActivity custom = ratio(next(screen, SelectRatioActivity.class));
        // Leftmost, both bars stop at 10 %.
        ((SeekBar) custom.findViewById(R.id.seekBarRatio)).setProgress(0);
        ((SeekBar) custom.findViewById(R.id.seekBarBitrate)).setProgress(0);
        custom.findViewById(R.id.btnCompress).performClick();
        Intent least = next(custom, VideoCompressActivity.class);
        // 10 % of 1280x720 is 128x72.
        assertEquals(128, least.getIntExtra("resultWidth", 0));
        assertEquals(72, least.getIntExtra("resultHeight", 0));
        // The sound-free 2,904,000, scaled by 0.1f twice, truncated to int, then divided by 10.
        assertEquals((int) (2_904_000 * 0.1f * 0.1f) / 10, least.getIntExtra("bitRate", 0));
        // ButterKnife's click debounce re-enables through the main looper; without this idle the
        // second btnCompress click would be ignored.
        idle();
        ((SeekBar) custom.findViewById(R.id.seekBarRatio)).setProgress(50);
        ((SeekBar) custom.findViewById(R.id.seekBarBitrate)).setProgress(50);
        // Half of 1280x720, shown with spaces around the x.
        assertEquals("640 x 360", text(custom, R.id.tvRes2));
        custom.findViewById(R.id.btnCompress).performClick();
        Intent job = next(custom, VideoCompressActivity.class);
        assertEquals(640, job.getIntExtra("resultWidth", 0));
        assertEquals(360, job.getIntExtra("resultHeight", 0));
        // 2,904,000 / 4 / 2 = 363,000 bit/s with both bars at 50.
        assertEquals(2_904_000 / 4 / 2, job.getIntExtra("bitRate", 0));
        // 640 × 360 × 3/2 = 345,600 bytes a frame; 4 frames plus 10,000 of sound make 1,392,400.
        assertEquals(FRAMES * 640 * 360 * 3 / 2 + AUDIO, compressToResult(job).length());
    }

    /**
     * With a 40 Mbit/s source the bars start at full and keep 39,904 kbit/s, while the size
     * estimate uses the whole source rate.
     */
    @Test
    public void customBarsAtFullKeepAHighSourceBitrate() throws Exception {
        // 40 Mbit/s, less the 96 kbit/s of sound: both bars start at 100 %.
        ShadowMediaMetadataRetriever.addMetadata(source.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "40000000");
        VideoChooseActionActivity screen = choose(source);
        screen.findViewById(R.id.btn_custom).performClick();
        SelectRatioActivity custom = ratio(next(screen, SelectRatioActivity.class));
        assertEquals("39904 kbit/s", text(custom, R.id.tvBitRate));
        custom.findViewById(R.id.btnCompress).performClick();
        Intent job = next(custom, VideoCompressActivity.class);
        assertEquals(39_904_000, job.getIntExtra("bitRate", 0));
        // 40,000,000 bit/s for 4 s is 160,000,000 bits, or 20,000,000 bytes; dividing DURATION_MS
        // by 8000 turns milliseconds into seconds and bits into bytes.
        assertEquals(40_000_000L * DURATION_MS / 8000, job.getLongExtra("size", 0));
    }

    /**
     * Maps seconds on the 4 s bar to x, taking the track to run from r to width − r, where r is
     * half the bar's height.
     */
    static void drag(RangeSeekBar bar, float fromSeconds, float toSeconds) {
        // Example: a bar 1000 wide and 40 high gives r = 20 and a 960 track, so 0.5 s falls at 20
        // + 0.5 / 4 × 960 = 140.
        float r = bar.getHeight() / 2f, width = bar.getWidth() - 2 * r;
        swipe(bar, r + fromSeconds / 4 * width, r + toSeconds / 4 * width, r);
    }

    /**
     * Cutting to 0.5–3.5 s sends startTime and endTime in ms to SelectRatioActivity, and only the
     * frames inside that range reach the output.
     */
    @Test
    public void trimmedRangeIsAllTheOutputHolds() throws Exception {
        VideoChooseActionActivity screen = choose(source);
        screen.findViewById(R.id.btnCut).performClick();
        VideoRangeSelectActivity range = Robolectric.buildActivity(VideoRangeSelectActivity.class,
                next(screen, VideoRangeSelectActivity.class)).setup().get();
        idle();
        RangeSeekBar bar = range.findViewById(R.id.rangeSeekBar);
        // The left thumb goes from the start to 0.5 s, then the right thumb goes from the end back
        // to 3.5 s.
        drag(bar, 0, 0.5f);
        drag(bar, 4, 3.5f);
        range.findViewById(R.id.btnCompress).performClick();
        Intent intent = next(range, SelectRatioActivity.class);
        // The 10 ms tolerance covers rounding from pixel positions to times.
        assertEquals(500, intent.getLongExtra("startTime", 0), 10);
        assertEquals(3500, intent.getLongExtra("endTime", 0), 10);
        SelectRatioActivity sizes = ratio(intent);
        ((CheckBox) sizes.findViewById(R.id.cbDeleteAudio)).setChecked(true);
        // The sound is removed, so the expected length below counts frames alone.
        clickRow(sizes.findViewById(R.id.recyclerView), 0);
        // Frames lie at 0, 1, 2 and 3 s: 0.5 to 3.5 s keeps three.
        assertEquals(3 * 1216 * 684 * 3 / 2, compressToResult(next(sizes, VideoCompressActivity.class)).length());
    }

    /**
     * The sixth speed maps to FF_RATIO.ff_40; the output keeps full 1280x720 frames with no sound,
     * and their times are divided by 4.
     */
    @Test
    public void fastForwardPlaysTheChosenTimesFaster() throws Exception {
        VideoChooseActionActivity screen = choose(source);
        screen.findViewById(R.id.btnFF).performClick();
        // Positions count from zero, so 5 is the sixth entry.
        dialog().getListView().performItemClick(null, 5, 5);
        ok();
        Intent job = next(screen, VideoCompressActivity.class);
        assertEquals(VideoController.FF_RATIO.ff_40, job.getSerializableExtra("ffRatio"));
        // The recording muxer's sample list is a static field, so it is emptied first to hold only
        // this job's samples.
        ShadowRecordingMuxer.samples.clear();
        File out = compressToResult(job);
        // 4 frames of 1,382,400 bytes and no sound.
        assertEquals(FRAMES * FRAME, out.length());
        // Index 1 of each entry is compared as the sample's time in microseconds.
        List<long[]> samples = new ArrayList<>(ShadowRecordingMuxer.samples);
        // The last frame, at 3 s in the source, comes at 0.75 s.
        assertEquals(3_000_000 / 4, samples.get(samples.size() - 1)[1]);
    }

    /**
     * The intent the choose screen sends for the 640x360 row; the caller decides how to run it.
     */
    Intent mediumJob() {
        VideoChooseActionActivity screen = choose(source);
        screen.findViewById(R.id.rad_medium).performClick();
        screen.findViewById(R.id.ll_compress).performClick();
        return next(screen, VideoCompressActivity.class);
    }

    /**
     * The finished job shows 100.0%, a size label ending in /sizeString, and opens
     * VideoPlayActivity on destPath.
     */
    @Test
    public void progressScreenShowsPercentAndSizeThenTheResult() throws Exception {
        Intent job = mediumJob();
        VideoCompressActivity screen = compress(job, startService()).get();
        // The job runs off the main thread; waitFor polls, idling the main looper, until the
        // screen finishes.
        waitFor(screen::isFinishing);
        assertEquals("100.0%", text(screen, R.id.tvProgress));
        File out = new File(screen.destPath);
        assertTrue(text(screen, R.id.tvSize).endsWith("/" + screen.sizeString));
        assertEquals(out.getPath(), next(screen, VideoPlayActivity.class).getStringExtra("videoPath"));
    }

    @Test
    public void aJobRunInTheBackgroundEndsInANotificationThatOpensTheResult() throws Exception {
        CompressService service = startService();
        ActivityController<VideoCompressActivity> screen = Robolectric.buildActivity(VideoCompressActivity.class, mediumJob()).setup();
        screen.get().findViewById(R.id.btn_run_background).performClick();
        // The screen goes to the background, as it does when the user leaves it.
        screen.pause().stop();
        // No screen is bound any more: the system unbinds the service.
        service.onUnbind(new Intent());
        // Robolectric records started services without running them, so the intent started last is
        // handed to the service here.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        waitFor(() -> screen.get().isFinishing());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The finished job's notification is found under NOTIFY_RESULT_ID; its content intent
        // opens VideoPlayActivity on destPath.
        Notification done = shadowOf(manager).getNotification(CompressService.NOTIFY_RESULT_ID);
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(VideoPlayActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(screen.get().destPath, open.getStringExtra("videoPath"));
        assertTrue(new File(screen.get().destPath).exists());
    }

    @Test
    public void cancelStopsTheJobAndDeletesItsFile() throws Exception {
        // The closed latch holds the decoder at its first frame, so the job is still running when
        // the cancel arrives; openTheGate releases it if an assertion fails first.
        decoderGate = new CountDownLatch(1);
        CompressService service = startService();
        ActivityController<VideoCompressActivity> screen = compress(mediumJob(), service);
        File dest = new File(screen.get().destPath);
        // Back asks for confirmation, and ok() answers yes.
        screen.get().onBackPressed();
        ok();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        service.onUnbind(new Intent());
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // The cancel command is the last service intent the screen started.
        Intent cancel = started.get(started.size() - 1);
        assertEquals(CompressService.COMMAND_CANCEL, cancel.getIntExtra(CompressService.COMMAND, 0));
        // startId 2 follows the 1 used for the compress command.
        service.onStartCommand(cancel, 0, 2);
        // Releases the decoder, after which the service must stop itself and remove the partial
        // file.
        decoderGate.countDown();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertFalse(dest.exists());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A cancelled job leaves no result notification.
        assertNull(shadowOf(manager).getNotification(CompressService.NOTIFY_RESULT_ID));
    }

    @Test
    public void aFailedJobSaysSoAndLeavesNoFile() throws Exception {
        // An empty file with no track registered in the media shadows, so the job cannot read it.
        File broken = new File(source.getParentFile(), "broken.mp4");
        assertTrue(broken.createNewFile());
        VideoCompressActivity screen = compress(new Intent(app, VideoCompressActivity.class)
                .putExtra("videoPath", broken.getPath()).putExtra("resultWidth", 640).putExtra("resultHeight", 360)
                .putExtra("bitRate", 500_000), startService()).get();
        waitFor(screen::isFinishing);
        // The failure shows R.string.error as a toast and opens no player.
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(screen.destPath).exists());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void resultPlayerScansAndSharesTheOutput() {
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(app, VideoPlayActivity.class).putExtra("videoPath", source.getPath())).setup().get();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(source.getPath()));
        player.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // Only the prefix is fixed; the id at its end comes from TestMediaProvider.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/external/video/media/"));
    }
}
