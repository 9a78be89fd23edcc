/*
 * Tests three user journeys with helpers inherited from VideoTestBase: MP3 extraction from the
 * choose screen, trimming in the editor and showing the result, and the output-folder pager opened
 * from home. Services are not run by Robolectric, so each test starts CompressService through the
 * helper, takes the command intent the screens send, and delivers it with onStartCommand where it
 * needs the job to run. ShadowRecordingMuxer records what the editor writes. tab finds a pager
 * fragment by type, because the pager keeps all three tabs alive.
 */
package com.talnevo.photocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talnevo.photocompressor.photos.CompressedPhotoFragmentFolder;
import com.talnevo.photocompressor.utils.ImageUtils;
import com.talnevo.photocompressor.views.RangeSeekBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** J9 (extract MP3), J13 (edit a video) and J17 (output folders), as their users start them. */
@RunWith(RobolectricTestRunner.class)
public class OutputJobsTest extends VideoTestBase {

    /** The choose screen as SelectVideoFragment opens it for the source video. */
    VideoChooseActionActivity choose() {
        // Supplies the source video's duration, date, size and path as extras, the same set the
        // caller passes.
        return Robolectric.buildActivity(VideoChooseActionActivity.class, new Intent(app, VideoChooseActionActivity.class)
                .putExtra("duration", DURATION_MS).putExtra("date", source.lastModified())
                .putExtra("size", source.length()).putExtra("videoPath", source.getPath())).setup().get();
    }

    /** The screens' fragment of that type (the pager keeps all three tabs). */
    static <T extends Fragment> T tab(OutputFolderActivity screen, Class<T> type) {
        // Returns the first fragment of the wanted type among all the manager's fragments and
        // fails the test with the type's name if none exists.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Creates the parent folders, then a file of size zero bytes.
     */
    static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void extractMp3WritesTheSoundOfTheVideoAndPlaysIt() throws Exception {
        VideoChooseActionActivity screen = choose();
        screen.findViewById(R.id.btnMp3).performClick();
        Intent intent = next(screen, VideoCompressActivity.class);
        // The service comes up before the progress screen, so the command the screen sends can be
        // taken from the shadow and handed over with onStartCommand.
        CompressService service = startService();
        VideoCompressActivity progress = Robolectric.buildActivity(VideoCompressActivity.class, intent).setup().get();
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(CompressService.COMMAND_EXTRACT_MP3, command.getIntExtra(CompressService.COMMAND, 0));
        service.onStartCommand(command, 0, 1);
        waitFor(progress::isFinishing);

        Intent result = next(progress, VideoPlayActivity.class);
        assertTrue(result.getBooleanExtra("isAudio", false));
        // The result is clip.mp3 in outputDir, and the player intent must name that same path.
        File mp3 = new File(VideoCompressActivity.outputDir, "clip.mp3");
        assertEquals(mp3.getPath(), result.getStringExtra("videoPath"));
        byte[] out = Files.readAllBytes(mp3.toPath());
        // An MPEG audio frame starts with the 11-bit sync 0xFFE.
        assertEquals(0xFF, out[0] & 0xff);
        // Masking with 0xE0 keeps the top three bits of the second byte; together with a first
        // byte of 0xFF, those are the 11 set sync bits.
        assertEquals(0xE0, out[1] & 0xE0);
    }

    /** The command of the last service start since the last call (binding intents carry none). */
    int commandSent() {
        // Drains every queued service start and keeps the last COMMAND found. Because the previous
        // value is passed as the default, an intent without the extra leaves it unchanged; 0 means
        // none carried one.
        int command = 0;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) command = i.getIntExtra(CompressService.COMMAND, command);
        return command;
    }

    @Test
    public void anExistingMp3IsOverwrittenOnlyAfterOk() throws Exception {
        File mp3 = new File(VideoCompressActivity.outputDir, "clip.mp3");
        // A 100-byte clip.mp3 is already there, so the progress screen must ask before replacing
        // it.
        write(mp3, 100);
        Intent intent = new Intent(app, VideoCompressActivity.class).putExtra("videoPath", source.getPath()).putExtra("extractMp3", true);
        startService();

        VideoCompressActivity first = Robolectric.buildActivity(VideoCompressActivity.class, intent).setup().get();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // While the question is open, no command has been sent yet.
        assertEquals(0, commandSent());
        // Cancelling finishes the screen, leaves the 100-byte file untouched and sends no command.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(first.isFinishing());
        assertEquals(100, mp3.length());
        assertEquals(0, commandSent());

        Robolectric.buildActivity(VideoCompressActivity.class, intent).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(!mp3.exists());
        assertEquals(CompressService.COMMAND_EXTRACT_MP3, commandSent());
    }

    /**
     * Converts percentages to x the same way RangeSeekBarView.xOf does. Example at density 1 on a
     * 1000 px bar: edge 6 and width 988, so 30% is 6 + 296.4 = 302.4.
     */
    static void drag(RangeSeekBarView bar, float fromPercent, float toPercent) {
        float edge = 12 * bar.getResources().getDisplayMetrics().density / 2, width = bar.getWidth() - 2 * edge;
        swipe(bar, edge + fromPercent / 100 * width, edge + toPercent / 100 * width, bar.getHeight() / 2f);
    }

    @Test
    public void editSavesTheRangeAtTheSourceSizeAndTheCallerShowsItOnTheVideoTab() throws Exception {
        // The sample list is static and shared across tests, so it is emptied before this edit
        // records into it.
        ShadowRecordingMuxer.samples.clear();
        VideoChooseActionActivity screen = choose();
        screen.findViewById(R.id.img_cutting_video).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        // The editor is started for a result with request code 115 and receives the source path as
        // edit_video.
        assertEquals(115, edit.requestCode);
        assertEquals(source.getPath(), edit.intent.getStringExtra("edit_video"));

        EditVideoActivity editor = Robolectric.buildActivity(EditVideoActivity.class, edit.intent).setup().get();
        idle();
        RangeSeekBarView bar = editor.findViewById(R.id.rangeSeekBar);
        // Moves the start thumb from 0% to 30% and the end thumb from 100% to 80%; the labels must
        // then read 1.2 s and 3.2 s.
        drag(bar, 0, 30);
        drag(bar, 100, 80);
        assertEquals(ImageUtils.getDuration2(1200), ((TextView) editor.findViewById(R.id.tvStartTime)).getText().toString());
        assertEquals(ImageUtils.getDuration2(3200), ((TextView) editor.findViewById(R.id.tvEndTime)).getText().toString());
        editor.findViewById(R.id.btnSave).performClick();
        waitFor(editor::isFinishing);

        assertEquals(EditVideoActivity.RESULT_SAVED, shadowOf(editor).getResultCode());
        Intent data = shadowOf(editor).getResultIntent();
        File out = new File(data.getData().getPath());
        assertEquals(VideoCompressActivity.outputDir, out.getParent());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));
        // 1.2 s to 3.2 s: the frames at 2 and 3 s, each at the source's 1280x720, and the sound of
        // that range only.
        assertEquals(2 * FRAME, ShadowRecordingMuxer.samples.stream().filter(s -> s[0] == 0).mapToLong(s -> s[2]).sum());
        // The file holds more than the two frames yet less than the frames plus all of AUDIO, so
        // only part of the sound is kept.
        assertTrue(out.length() > 2 * FRAME && out.length() < 2 * FRAME + AUDIO);

        // Handing the saved result back to the choose screen makes it open OutputFolderActivity
        // with TAB_FOLDER 2, which the pager shows as its current page.
        shadowOf(screen).receiveResult(edit.intent, EditVideoActivity.RESULT_SAVED, data);
        Intent folder = next(screen, OutputFolderActivity.class);
        assertEquals(2, folder.getIntExtra("TAB_FOLDER", 0));
        OutputFolderActivity output = Robolectric.buildActivity(OutputFolderActivity.class, folder).setup().get();
        assertEquals(2, ((ViewPager) output.findViewById(R.id.viewPager)).getCurrentItem());
        SelectVideoFragment videos = tab(output, SelectVideoFragment.class);
        // Polls until the video tab has loaded its single entry, then checks that it is the saved
        // file.
        waitFor(() -> videos.picDatas.size() == 1);
        assertEquals(out.getPath(), videos.picDatas.get(0).imagePath);
    }

    @Test
    public void outputFoldersFromHomeShowPhotosMp3sAndVideosInThatOrder() throws Exception {
        // Places one file for each tab: a photo under Pictures/PhotoCompressor, and an MP3 and a
        // video in outputDir.
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/PhotoCompressor/p.jpg");
        write(photo, 5000);
        write(new File(VideoCompressActivity.outputDir, "song.mp3"), 5000);
        File saved = video(new File(VideoCompressActivity.outputDir), "20260101_120000.mp4", 320, 240);

        MenuMainActivity home = Robolectric.buildActivity(MenuMainActivity.class).setup().get();
        home.findViewById(R.id.btn_output_folder).performClick();
        OutputFolderActivity output = Robolectric.buildActivity(OutputFolderActivity.class, next(home, OutputFolderActivity.class)).setup().get();

        TabLayout tabs = output.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(output.getString(R.string.tab_photos), tabs.getTabAt(0).getText().toString());
        assertEquals(output.getString(R.string.tab_mp3), tabs.getTabAt(1).getText().toString());
        assertEquals(output.getString(R.string.tab_videos), tabs.getTabAt(2).getText().toString());
        // Opened from home without TAB_FOLDER, the pager starts on the photos tab at index 0.
        assertEquals(0, ((ViewPager) output.findViewById(R.id.viewPager)).getCurrentItem());

        CompressedPhotoFragmentFolder photos = tab(output, CompressedPhotoFragmentFolder.class);
        waitFor(() -> photos.items.size() == 1);
        assertEquals(photo.getPath(), photos.items.get(0).path);
        // The MP3 tab is read at once without polling, unlike the photo and video tabs.
        assertEquals("song.mp3", tab(output, ExtractedMp3Fragment.class).picsAdapter.mInfos.get(0).title);
        SelectVideoFragment videos = tab(output, SelectVideoFragment.class);
        waitFor(() -> videos.picDatas.size() == 1);
        assertEquals(saved.getPath(), videos.picDatas.get(0).imagePath);
    }
}
