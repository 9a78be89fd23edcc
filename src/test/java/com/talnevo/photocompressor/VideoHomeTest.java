/*
 * Uses VideoTestBase's source video and helpers to open MenuMainActivity, wait for its folder list
 * to load and follow taps into SelectVideoActivity and VideoChooseActionActivity, checking the
 * extras each intent carries. Other tests post EventMessage events on the default EventBus so the
 * home screen refreshes after a deletion or shows the rating dialog after a finished job, which
 * must appear only until a rating is recorded.
 */
package com.talnevo.photocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talnevo.photocompressor.photos.AppPreferences;
import com.talnevo.photocompressor.photos.RateDialog;
import com.talnevo.photocompressor.utils.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** J2's video folders and Back, J3 (folders, a folder's videos, sort, choose) and J18's video prompt. */
@RunWith(RobolectricTestRunner.class)
public class VideoHomeTest extends VideoTestBase {

    /**
     * Reads the TextView with the given id in the row at position; the InterruptedException comes
     * from row.
     */
    static String rowText(RecyclerView list, int position, int id) throws InterruptedException {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void homeListsVideoFoldersAndOpensAFoldersVideosSortedThenTheChooser() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        video(movies, "b.mp4", 640, 360);
        video(movies, "a.mp4", 640, 360);
        // Times in ms: source oldest, then b.mp4, then a.mp4 newest, so date order and name order
        // disagree and a change of sort shows.
        source.setLastModified(1_000_000_000_000L);
        new File(movies, "b.mp4").setLastModified(1_100_000_000_000L);
        new File(movies, "a.mp4").setLastModified(1_200_000_000_000L);
        MenuMainActivity home = Robolectric.buildActivity(MenuMainActivity.class).setup().get();
        RecyclerView folders = home.findViewById(R.id.recyclerView);
        // Two folders are expected: Movies with two videos and Camera with the base's source.
        waitFor(() -> folders.getAdapter().getItemCount() == 2);
        assertEquals("Movies (2)", rowText(folders, 0, R.id.tvName));
        assertEquals("Camera (1)", rowText(folders, 1, R.id.tvName));
        clickRow(folders, 0);
        Intent open = next(home, SelectVideoActivity.class);
        assertEquals(movies.getPath(), open.getStringExtra("FolderPath"));
        assertEquals("Movies", open.getStringExtra("FOLDER_NAME"));

        SelectVideoActivity folder = Robolectric.buildActivity(SelectVideoActivity.class, open).setup().get();
        assertEquals("Movies", folder.getSupportActionBar().getTitle());
        RecyclerView videos = folder.findViewById(R.id.recyclerView);
        waitFor(() -> videos.getAdapter().getItemCount() == 2);
        // Newest first: a.mp4 was written last. Sort by name, A to Z.
        assertEquals("a.mp4", rowText(videos, 0, R.id.tv_name));
        // The sort choice is picked by its position, 4, in the dialog's list, so reordering the
        // dialog's items changes what this selects.
        shadowOf(folder).clickMenuItem(R.id.menu_sort);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        idle();
        assertEquals("b.mp4", rowText(videos, 0, R.id.tv_name));
        // After the sort b.mp4 is in row 0, so row 1 is a.mp4, whose path, duration and size the
        // chooser must receive.
        clickRow(videos, 1);
        Intent choose = next(folder, VideoChooseActionActivity.class);
        assertEquals(new File(movies, "a.mp4").getPath(), choose.getStringExtra("videoPath"));
        assertEquals(DURATION_MS, choose.getLongExtra("duration", 0));
        assertEquals(new File(movies, "a.mp4").length(), choose.getLongExtra("size", 0));

        // Back: the folders don't take it, so the exit prompt shows.
        home.onBackPressed();
        // Back must open DialogRating and leave home running.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogRating);
        assertFalse(home.isFinishing());
    }

    @Test
    public void deletingTheLastVideoEmptiesTheFolderList() throws Exception {
        ActivityController<MenuMainActivity> home = Robolectric.buildActivity(MenuMainActivity.class).setup();
        RecyclerView folders = home.get().findViewById(R.id.recyclerView);
        // One folder row, from the base's source video, before that video is deleted.
        waitFor(() -> folders.getChildCount() == 1);
        assertTrue(source.delete());
        // The file is removed, the deletion event posted and the activity paused and resumed;
        // afterwards the empty view must show.
        EventBus.getDefault().post(new EventMessage(EventMessage.EVENT_VIDEO_DELETED));
        home.pause().resume();
        waitFor(() -> home.get().findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // Idling lets the list lay out again so the stale child is gone before counting.
        idle();
        // The old row goes too, so there is nothing left to tap.
        assertEquals(0, folders.getChildCount());
    }

    @Test
    public void aFinishedVideoJobAsksForARatingOnceAndTheStoreButtonRecordsIt() {
        MenuMainActivity home = Robolectric.buildActivity(MenuMainActivity.class).setup().get();
        EventBus.getDefault().post(new EventMessage(EventMessage.EVENT_COMPRESS_FINISHED));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog);
        // btn2 is the button that must record the rating and open the store page.
        rate.findViewById(R.id.btn2).performClick();
        assertTrue(AppPreferences.getInstance(app).hasRate());
        assertEquals("market://details?id=com.talnevo.photocompressor", shadowOf(home).getNextStartedActivity().getDataString());

        // reset clears the latest dialog, so null below means the second event showed none.
        ShadowDialog.reset();
        EventBus.getDefault().post(new EventMessage(EventMessage.EVENT_COMPRESS_FINISHED));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, home.findViewById(R.id.empty).getVisibility());
    }
}
