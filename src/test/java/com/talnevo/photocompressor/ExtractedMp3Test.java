/*
 * setUp clears the Pref singleton, grants storage permissions and registers the test media
 * provider. It then points VideoCompressActivity.outputDir at VideoCompress on external storage
 * and writes three MP3s and two other files there with fixed sizes and modification times. Each
 * test reaches the list through the home screen's button and reads the titles in display order
 * from the fragment adapter's mInfos. Search, playback and sorting are driven through the real
 * toolbar, list and sort dialog.
 */
package com.talnevo.photocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** J16: the extracted MP3s, opened from the home screen: list, search, sort (kept), play. */
@RunWith(RobolectricTestRunner.class)
public class ExtractedMp3Test {

    @Before
    public void setUp() throws Exception {
        // Clearing the static instance makes each test build a new Pref, so a sort choice kept by
        // one test cannot leak into the next.
        ReflectionHelpers.setStaticField(Pref.class, "mInstance", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        File dir = new File(Environment.getExternalStorageDirectory(), "VideoCompress");
        VideoCompressActivity.outputDir = dir.getPath();
        // Newest first by default: c, then a, then B. Sizes: B largest.
        write(dir, "a_tune.mp3", 2000, 2_000_000L);
        write(dir, "B_song.mp3", 3000, 1_000_000L);
        write(dir, "c_voice.mp3", 1000, 3_000_000L);
        // These two files carry the newest times of all yet are absent from the list expected in
        // the first test, which shows that only the .mp3 files are listed.
        write(dir, "notes.txt", 500, 4_000_000L);
        write(dir, "clip.mp4", 500, 4_000_000L);
    }

    /**
     * Writes size zero bytes, then sets the modification time that the default newest-first order
     * sorts on.
     */
    private static void write(File dir, String name, int size, long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(modified);
    }

    /**
     * Clicks the home button and checks which screen its intent targets, then starts that screen
     * with the same intent, so the test follows the user's path.
     */
    private static ExtractedMp3Activity openFromHome() {
        MenuMainActivity home = Robolectric.buildActivity(MenuMainActivity.class).setup().get();
        home.findViewById(R.id.btn_extracted_mp3).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ExtractedMp3Activity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ExtractedMp3Activity.class, intent).setup().get();
    }

    private static ExtractedMp3Fragment fragment(ExtractedMp3Activity screen) {
        return (ExtractedMp3Fragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static List<String> shown(ExtractedMp3Activity screen) {
        List<String> names = new ArrayList<>();
        for (ExtractedMp3Fragment.ImageItem item : fragment(screen).picsAdapter.mInfos) names.add(item.title);
        return names;
    }

    /**
     * Measuring and laying out at 1080x1920 makes the RecyclerView create its item views; without
     * a layout, findViewHolderForAdapterPosition finds no holder to click.
     */
    private static RecyclerView list(ExtractedMp3Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void listsTheMp3sSearchesByTitleAndPlaysOne() {
        ExtractedMp3Activity screen = openFromHome();
        assertEquals(List.of("c_voice.mp3", "a_tune.mp3", "B_song.mp3"), shown(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // The upper-case query still matches B_song.mp3, so the title search ignores case. The
        // false argument only sets the text without submitting it.
        search.setQuery("SONG", false);
        assertEquals(List.of("B_song.mp3"), shown(screen));
        assertEquals(1, list(screen).getAdapter().getItemCount());

        list(screen).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the MP3's full path under outputDir plus the isAudio flag.
        assertEquals(new File(VideoCompressActivity.outputDir, "B_song.mp3").getPath(), play.getStringExtra("videoPath"));
        assertTrue(play.getBooleanExtra("isAudio", false));
    }

    /**
     * Opens the sort menu, clicks row choice in the dialog's list, then idles the main looper so
     * work posted by the click runs before the test reads the list.
     */
    private static void sortBy(ExtractedMp3Activity screen, int choice) {
        shadowOf(screen).clickMenuItem(R.id.menu_sort);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, choice, choice);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nameSortsIgnoreCaseAndTheChoiceIsKept() {
        ExtractedMp3Activity screen = openFromHome();
        // Choice 5 sorts A to Z ignoring case (a, B, c), and choice 4 sorts Z to A. Choice 2 puts
        // B (3000 bytes) before a (2000) and c (1000), so it orders by size, largest first.
        sortBy(screen, 5);
        assertEquals(List.of("a_tune.mp3", "B_song.mp3", "c_voice.mp3"), shown(screen));
        sortBy(screen, 4);
        assertEquals(List.of("c_voice.mp3", "B_song.mp3", "a_tune.mp3"), shown(screen));
        sortBy(screen, 2);
        assertEquals(List.of("B_song.mp3", "a_tune.mp3", "c_voice.mp3"), shown(screen));

        // A new visit lists in the kept order.
        sortBy(screen, 5);
        // The second screen opened from home lists A to Z, so choice 5 is stored beyond the first
        // screen's lifetime.
        assertEquals(List.of("a_tune.mp3", "B_song.mp3", "c_voice.mp3"), shown(openFromHome()));
    }
}
