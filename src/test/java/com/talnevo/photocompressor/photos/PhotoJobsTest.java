/*
 * Exercises the photo side of the app with native graphics. JPEGs are written to DCIM/Camera and
 * Pictures/PhotoCompressor, and TestMediaProvider lists them. The tests then follow them from the
 * home screen through the album and selection screens, PhotoCompressSetActivity, the result
 * screen, the compressed grid and the pager viewer. Screens are opened from the intents earlier
 * screens sent, so each step checks both the extras passed on and what the next screen does with
 * them. Work done off the main thread is awaited with waitFor, which idles the main looper between
 * checks.
 */
package com.talnevo.photocompressor.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talnevo.photocompressor.MenuMainActivity;
import com.talnevo.photocompressor.OutputFolderActivity;
import com.talnevo.photocompressor.R;
import com.talnevo.photocompressor.TestMediaProvider;
import com.talnevo.photocompressor.VideoTestBase;
import com.talnevo.photocompressor.util.FormatUtils;
import com.talnevo.photocompressor.util.StorageUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** J19-J25: the photo side, from the home screen on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobsTest {
    /**
     * Registered under the "media" authority; tests ask it for each file's content URI.
     */
    TestMediaProvider media;
    /**
     * Source folder, listed as the album "Camera".
     */
    File camera;
    /**
     * Folder the compressed photos are written to; its album shows as "Compressed photos".
     */
    File output;

    /**
     * Before each test: clears three static fields, grants storage access, and registers the media
     * provider.
     */
    @Before
    public void setUp() throws Exception {
        // Singletons live as long as the test JVM; each test starts from a fresh app.
        for (Object[] f : new Object[][]{{AppPreferences.class, "instance"}, {StorageUtils.class, "photoDir"},
                {EventBus.class, "defaultInstance"}}) {
            // Each row holds a class and the name of one of its static fields; setAccessible lets
            // a private field be nulled, and a wrong name throws NoSuchFieldException, which fails
            // the test.
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        media = Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        output = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/PhotoCompressor");
    }

    /** A noisy JPEG, so that its size follows the quality it is written at. */
    static File jpeg(File dir, String name, int w, int h, long modified) throws Exception {
        dir.mkdirs();
        // One int per pixel, ARGB, in row-major order.
        int[] pixels = new int[w * h];
        // Seeded with the name's hash, so a given name yields the same pixels on every run.
        Random random = new Random(name.hashCode());
        // Red is random per pixel, green follows the row index (i / w) and wraps every 256 rows,
        // and blue stays at 128; the random red keeps the JPEG large.
        for (int i = 0; i < pixels.length; i++) pixels[i] = Color.rgb(random.nextInt(256), (i / w) % 256, 128);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saved at quality 95; the compress tests compare their outputs at 30 and 90 against
            // this.
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The time is in ms since the epoch, so 3000_000L is 3,000 s; tests give later times to
        // photos they expect earlier in the grids.
        file.setLastModified(modified);
        return file;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1500 rounds of 20 ms, about 30 s, each idling the main looper first so posted
        // results are delivered.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle and check, so a condition met during the final sleep still passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setClass aims a bare intent, or one taken from next(), at the screen's class; setup()
        // runs create, start and resume.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A null means the screen started nothing.
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        // Idling first lets the screen's earlier posted work finish; idling after runs the work
        // the click posts.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static BitmapFactory.Options bounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded: outWidth and outHeight are filled in and no bitmap is made.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    /**
     * Two camera photos and one compressed photo give two albums, with the compressed one first
     * even though its photo is the oldest; each row opens its own screen with FolderPath.
     */
    @Test
    public void homeOpensPhotoFoldersCompressedFirst() throws Exception {
        jpeg(camera, "a.jpg", 200, 200, 3000_000L);
        jpeg(camera, "b.jpg", 200, 200, 2000_000L);
        jpeg(output, "c.jpg", 200, 200, 1000_000L);
        MenuMainActivity home = Robolectric.buildActivity(MenuMainActivity.class).setup().get();
        click(home, R.id.btn_photo_compressor);
        MainPhotoActivity photos = open(MainPhotoActivity.class, next(home, MainPhotoActivity.class));

        RecyclerView albums = list(photos);
        // Waits for both the adapter count and the laid-out children, since rows are read through
        // getChildAt.
        waitFor(() -> albums.getAdapter().getItemCount() == 2 && albums.getChildCount() == 2);
        assertEquals("Compressed photos (1)", ((TextView) albums.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("Camera (2)", ((TextView) albums.getChildAt(1).findViewById(R.id.tvName)).getText().toString());

        albums.getChildAt(0).performClick();
        assertEquals(output.getPath(), next(photos, CompressedPhotoActivity.class).getStringExtra("FolderPath"));
        albums.getChildAt(1).performClick();
        assertEquals(camera.getPath(), next(photos, SelectPhotoActivity.class).getStringExtra("FolderPath"));
    }

    static ArrayList<String> strings(Object... items) {
        // File.toString gives a path and Uri.toString its string form, the forms the screens put
        // in their list extras.
        ArrayList<String> list = new ArrayList<>();
        for (Object item : items) list.add(item.toString());
        return list;
    }

    /** The compress screen as the selection screens open it: quality set, 400 x 400 at most, compress. */
    static Intent compress(Intent fromSelection, int quality) throws Exception {
        // Copying the intent keeps setClass from changing the caller's intent, which
        // compressWrites reuses for a second run.
        PhotoCompressSetActivity set = open(PhotoCompressSetActivity.class, new Intent(fromSelection));
        // The title counts the entries of the "Photos" list.
        assertEquals("Compress photos(" + fromSelection.getStringArrayListExtra("Photos").size() + ")", set.getTitle().toString());
        ((SeekBar) set.findViewById(R.id.seekBar)).setProgress(quality);
        assertEquals(quality + "%", text(set, R.id.tvQualityPercent));
        ((EditText) set.findViewById(R.id.etWidth)).setText("400");
        ((EditText) set.findViewById(R.id.etHeight)).setText("400");
        click(set, R.id.btnCompress);
        // The settings screen finishes once the job is done; the intent it started next is the
        // result screen's.
        waitFor(set::isFinishing);
        return next(set, PhotoCompressResultActivity.class);
    }

    /**
     * The select button opens a chooser around ACTION_OPEN_DOCUMENT for several images; the
     * returned clip becomes the path and URI lists for PhotoCompressSetActivity.
     */
    @Test
    public void pickedPhotosOpenCompressSettings() throws Exception {
        File a = jpeg(camera, "a.jpg", 200, 200, 1000_000L);
        File b = jpeg(camera, "b.jpg", 200, 200, 1000_000L);
        MainPhotoActivity photos = open(MainPhotoActivity.class, new Intent());
        click(photos, R.id.btnSelectVideo);
        Intent chooser = shadowOf(photos).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // The picker hands back a media document, a media store item and a media document that is
        // no image, video or audio, which has no path and is left out.
        Uri doc = DocumentsContract.buildDocumentUri("com.android.providers.media.documents",
                "image:" + ContentUris.parseId(media.uriOf(a)));
        // newRawUri with an empty label starts the clip with the document URI.
        ClipData clip = ClipData.newRawUri("", doc);
        clip.addItem(new ClipData.Item(media.uriOf(b)));
        clip.addItem(new ClipData.Item(DocumentsContract.buildDocumentUri("com.android.providers.media.documents",
                "document:" + ContentUris.parseId(media.uriOf(b)))));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(photos).receiveResult(chooser, Activity.RESULT_OK, result);

        Intent set = next(photos, PhotoCompressSetActivity.class);
        // Paths are resolved from both kinds of URI; the third item, a "document:" id, is left out
        // of both lists.
        assertEquals(strings(a, b), set.getStringArrayListExtra("Photos"));
        // The document URI is kept as it was given, not swapped for its media store form.
        assertEquals(strings(doc, media.uriOf(b)), set.getStringArrayListExtra("PhotoUris"));
    }

    /**
     * An empty result gives the toast "Error" and opens nothing; with read access denied, the
     * button asks for the permission instead of opening the picker.
     */
    @Test
    public void pickerWithNothingShowsErrorAndNoPermissionAsks() throws Exception {
        MainPhotoActivity photos = open(MainPhotoActivity.class, new Intent());
        waitFor(() -> photos.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        click(photos, R.id.btnSelectVideo);
        // new Intent() has neither ClipData nor a data URI.
        shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(photos).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(photos, R.id.btnSelectVideo);
        // Robolectric records a permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(photos).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(photos).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The user answers the system dialog: a grant, or a lasting denial that points to the settings.
        photos.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The dialog checked below follows only this denial and shows R.string.permission_request.
        photos.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(photos.getString(R.string.permission_request),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * The folder grid leaves out an 8x8 photo and one in a subfolder, ignores OK while nothing is
     * chosen, and sends the chosen photos in the order of the chosen sort.
     */
    @Test
    public void folderSelectionSortedOpensCompressSettings() throws Exception {
        File a = jpeg(camera, "a.jpg", 200, 200, 3000_000L);
        File b = jpeg(camera, "b.jpg", 200, 200, 2000_000L);
        jpeg(camera, "tiny.jpg", 8, 8, 1000_000L);
        jpeg(new File(camera, "sub"), "d.jpg", 200, 200, 1000_000L);
        SelectPhotoActivity select = open(SelectPhotoActivity.class, new Intent().putExtra("FolderPath", camera.getPath()));
        RecyclerView grid = list(select);
        // Two rows: tiny.jpg and sub/d.jpg are not listed.
        waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);

        shadowOf(select).clickMenuItem(R.id.menu_ok);
        // OK with nothing selected starts no screen.
        assertNull(shadowOf(select).getNextStartedActivity());
        grid.getChildAt(0).performClick();
        assertEquals("Select photos(1)", select.getTitle().toString());
        shadowOf(select).clickMenuItem(R.id.menu_sort);
        ListView sorts = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The fifth sort option; choosing it orders by name from Z to A, so b comes before a.
        assertEquals("Name, Z to A", sorts.getAdapter().getItem(4));
        sorts.performItemClick(null, 4, 4);
        shadowOf(select).clickMenuItem(R.id.menu_select_all);
        assertEquals("Select photos(2)", select.getTitle().toString());
        shadowOf(select).clickMenuItem(R.id.menu_ok);

        Intent set = next(select, PhotoCompressSetActivity.class);
        // The order follows the sort, not the order in which photos were selected.
        assertEquals(strings(b, a), set.getStringArrayListExtra("Photos"));
        assertEquals(strings(media.uriOf(b), media.uriOf(a)), set.getStringArrayListExtra("PhotoUris"));
    }

    static boolean measured(RecyclerView grid, String size) {
        // Only rows already laid out are checked.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (!size.equals(((TextView) grid.getChildAt(i).findViewById(R.id.tvDuration)).getText().toString())) return false;
        }
        // True only if the grid has at least one row; an empty grid gives false, so waitFor keeps
        // polling.
        return grid.getChildCount() > 0;
    }

    /**
     * Once both grids show each photo's dimensions, no descriptor stays open in either folder.
     */
    @Test
    public void photoGridsCloseWhatTheyMeasureThrough() throws Exception {
        jpeg(camera, "a.jpg", 200, 200, 2000_000L);
        jpeg(camera, "b.jpg", 200, 200, 1000_000L);
        jpeg(output, "c.jpg", 300, 200, 1000_000L);
        RecyclerView grid = list(open(SelectPhotoActivity.class, new Intent().putExtra("FolderPath", camera.getPath())));
        waitFor(() -> grid.getChildCount() == 2 && measured(grid, "200 x 200"));
        // openIn reads /proc/self/fd, so this check needs a Linux JVM.
        assertEquals(0, VideoTestBase.openIn(camera));

        OutputFolderActivity folders = open(OutputFolderActivity.class, new Intent());
        // The compressed photos are in a CompressedPhotoFragmentFolder inside
        // OutputFolderActivity; get() throws NoSuchElementException if there is none.
        RecyclerView compressed = folders.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CompressedPhotoFragmentFolder).findFirst().get().getView().findViewById(R.id.recyclerView);
        waitFor(() -> measured(compressed, "300 x 200"));
        assertEquals(0, VideoTestBase.openIn(output));
    }

    /**
     * At quality 30 each photo is fitted into 400 x 400 keeping its shape, written under its own
     * name, and counted in the result extras; a second run at 90 writes a numbered copy.
     */
    @Test
    public void compressWritesJpegsByQualityAndMaxSize() throws Exception {
        File a = jpeg(camera, "a.jpg", 800, 600, 1000_000L);
        File b = jpeg(camera, "b.jpg", 600, 800, 1000_000L);
        Intent fromSelection = new Intent()
                .putStringArrayListExtra("PhotoUris", strings(media.uriOf(a), media.uriOf(b)))
                .putStringArrayListExtra("Photos", strings(a, b));
        Intent result = compress(fromSelection, 30);

        File a30 = new File(output, "a.jpg");
        File b30 = new File(output, "b.jpg");
        // 800x600 scaled by 400 / 800 = 0.5 gives 400x300.
        assertEquals(Arrays.asList(400, 300), Arrays.asList(bounds(a30).outWidth, bounds(a30).outHeight));
        // 600x800 scaled by 400 / 800 gives 300x400.
        assertEquals(Arrays.asList(300, 400), Arrays.asList(bounds(b30).outWidth, bounds(b30).outHeight));
        // A quarter of the pixels at quality 30 must come out under half the source's bytes.
        assertTrue(a30.length() > 0 && a30.length() < a.length() / 2);
        // compressed_pics holds the media store URIs of the new files, in input order.
        assertEquals(strings(media.uriOf(a30), media.uriOf(b30)), result.getStringArrayListExtra("compressed_pics"));
        assertEquals(2, result.getIntExtra("count", 0));
        // before_size and after_size are byte totals of the sources and of the outputs.
        assertEquals(a.length() + b.length(), result.getLongExtra("before_size", 0));
        assertEquals(a30.length() + b30.length(), result.getLongExtra("after_size", 0));
        // Compressing left no descriptor open on the sources.
        assertEquals(0, VideoTestBase.openIn(camera));

        compress(fromSelection, 90);
        // a.jpg already exists, so the second run writes "a (1).jpg" next to it.
        File a90 = new File(output, "a (1).jpg");
        assertEquals(400, bounds(a90).outWidth);
        // The same size at quality 90 takes more bytes than at 30.
        assertTrue(a90.length() > a30.length());

        // Opened with the first run's result intent.
        PhotoCompressResultActivity shown = open(PhotoCompressResultActivity.class, result);
        assertEquals("2 photos compressed", text(shown, R.id.tvResult));
        assertEquals(FormatUtils.formatFileSize(a.length() + b.length()), text(shown, R.id.tvBeforeSize));
        assertEquals(FormatUtils.formatFileSize(a30.length() + b30.length()), text(shown, R.id.tvAfterSize));
        // The saved path is shown relative to external storage.
        assertEquals("Saved in: /Pictures/PhotoCompressor", text(shown, R.id.tvSavedPath));
    }

    /**
     * A text file named .jpg cannot be decoded; the job still counts it and goes on to the next
     * photo.
     */
    @Test
    public void unreadablePhotoLeavesAnEmptyOutputAndTheJobGoesOn() throws Exception {
        File a = jpeg(camera, "a.jpg", 800, 600, 1000_000L);
        File broken = new File(camera, "broken.jpg");
        Files.write(broken.toPath(), "not a photo".getBytes());
        Intent result = compress(new Intent()
                .putStringArrayListExtra("PhotoUris", strings(media.uriOf(broken), media.uriOf(a)))
                .putStringArrayListExtra("Photos", strings(broken, a)), 50);

        assertEquals(2, result.getIntExtra("count", 0));
        assertEquals(0, new File(output, "broken.jpg").length());
        // The readable photo after it is still scaled to 400 wide.
        assertEquals(400, bounds(new File(output, "a.jpg")).outWidth);
    }

    /**
     * Custom size starts checked; choosing original size unchecks it and keeps 800x600.
     */
    @Test
    public void originalSizeKeepsDimensionsAndUnchecksCustom() throws Exception {
        File a = jpeg(camera, "a.jpg", 800, 600, 1000_000L);
        PhotoCompressSetActivity set = open(PhotoCompressSetActivity.class, new Intent()
                .putStringArrayListExtra("PhotoUris", strings(media.uriOf(a))).putStringArrayListExtra("Photos", strings(a)));
        RadioButton custom = set.findViewById(R.id.radioCustom);
        assertTrue(custom.isChecked());
        click(set, R.id.radioOriginal);
        assertFalse(custom.isChecked());
        click(set, R.id.btnCompress);
        waitFor(set::isFinishing);
        File out = new File(output, "a.jpg");
        assertEquals(Arrays.asList(800, 600), Arrays.asList(bounds(out).outWidth, bounds(out).outHeight));
        // The toast the screen shows at the end of the job.
        assertEquals("Compression finished", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoWithNoMediaStoreEntryIsSkipped() throws Exception {
        File a = jpeg(camera, "a.jpg", 300, 200, 1000_000L);
        // A file where the output folder goes: the media store can add no entry there.
        output.getParentFile().mkdirs();
        // createNewFile returns false if anything already exists there, so this proves the
        // blocking file was made here.
        assertTrue(output.createNewFile());
        Intent result = compress(new Intent().putStringArrayListExtra("PhotoUris", strings(media.uriOf(a)))
                .putStringArrayListExtra("Photos", strings(a)), 50);
        // No URI is listed, yet the photo still counts in before_size.
        assertEquals(new ArrayList<String>(), result.getStringArrayListExtra("compressed_pics"));
        assertEquals(a.length(), result.getLongExtra("before_size", 0));
        // after_size is 0; the default of -1 tells an extra that is absent from one that is 0.
        assertEquals(0, result.getLongExtra("after_size", -1));
    }

    /**
     * A finished job refreshes the album list of a stopped home screen and shows RateDialog; btn2
     * opens the store and records the rating, so the next job shows no dialog.
     */
    @Test
    public void finishedPhotoJobRefreshesAlbumsAndAsksForRatingOnce() throws Exception {
        File a = jpeg(camera, "a.jpg", 300, 200, 1000_000L);
        ActivityController<MainPhotoActivity> album = Robolectric.buildActivity(MainPhotoActivity.class).setup();
        RecyclerView albums = list(album.get());
        // Only Camera at first, because the output folder has no photos yet.
        waitFor(() -> albums.getAdapter().getItemCount() == 1);
        // Stopped, as it is while the compress screens are on top.
        album.pause().stop();

        Intent job = new Intent().putStringArrayListExtra("PhotoUris", strings(media.uriOf(a))).putStringArrayListExtra("Photos", strings(a));
        compress(job, 50);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog);
        album.restart().resume();
        // The compressed album appears once the screen comes back.
        waitFor(() -> albums.getAdapter().getItemCount() == 2);

        rate.findViewById(R.id.btn2).performClick();
        Intent store = shadowOf(album.get()).getNextStartedActivity();
        // The store page for this package.
        assertEquals("market://details?id=com.talnevo.photocompressor", store.getDataString());
        // The rating is kept in AppPreferences.
        assertTrue(AppPreferences.getInstance(album.get()).hasRate());

        compress(job, 50);
        // After the second job the latest dialog is not a RateDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);
    }

    /**
     * The result extras set before to four times after; the screen shows a ScaleDrawable at level
     * 1 for that ratio and thumbnails of both pictures, and Detail passes the list on to the grid.
     */
    @Test
    public void resultShowsRatioAndThumbnailsAndOpensTheCompressedPhotos() throws Exception {
        File c = jpeg(output, "c.jpg", 300, 200, 2000_000L);
        File d = jpeg(output, "d.jpg", 300, 200, 1000_000L);
        Intent job = new Intent().putStringArrayListExtra("compressed_pics", strings(media.uriOf(c), media.uriOf(d)))
                .putExtra("count", 2).putExtra("before_size", 4 * (c.length() + d.length()))
                .putExtra("after_size", c.length() + d.length());
        PhotoCompressResultActivity result = open(PhotoCompressResultActivity.class, job);
        ImageView after = result.findViewById(R.id.imgAfter);
        ImageView img1 = result.findViewById(R.id.img1);
        ImageView img2 = result.findViewById(R.id.img2);
        // getClass() == rather than instanceof, so only a plain BitmapDrawable counts, not a
        // subclass.
        waitFor(() -> after.getDrawable() instanceof ScaleDrawable
                && img1.getDrawable().getClass() == BitmapDrawable.class && img2.getDrawable().getClass() == BitmapDrawable.class);
        assertEquals(1, after.getDrawable().getLevel());
        // Two URIs fill only img1 and img2.
        assertNull(((ImageView) result.findViewById(R.id.img3)).getDrawable());

        click(result, R.id.tvDetail);
        Intent grid = next(result, CompressedPhotoActivity.class);
        assertEquals(job.getStringArrayListExtra("compressed_pics"), grid.getStringArrayListExtra("compressed_pics"));
        // Detail also closes the result screen.
        assertTrue(result.isFinishing());
        CompressedPhotoActivity compressed = open(CompressedPhotoActivity.class, grid);
        RecyclerView photos = list(compressed);
        waitFor(() -> photos.getChildCount() == 2);
        // Row 0 is c, the first URI, showing its byte size as FormatUtils formats it.
        assertEquals(FormatUtils.formatFileSize(c.length()), ((TextView) photos.getChildAt(0).findViewById(R.id.tvSize)).getText().toString());
    }

    /**
     * In the output folder a long press starts selection and a click adds to it; share and delete
     * act on the selected pair, and once selection has ended a tap opens the viewer.
     */
    @Test
    public void compressedFolderSelectsSharesDeletesAndOpensViewer() throws Exception {
        File c = jpeg(output, "c.jpg", 300, 200, 3000_000L);
        File d = jpeg(output, "d.jpg", 300, 200, 2000_000L);
        File e = jpeg(output, "e.jpg", 300, 200, 1000_000L);
        // A newer camera photo that the grid must not show, since it lists only FolderPath.
        jpeg(camera, "a.jpg", 300, 200, 4000_000L);
        CompressedPhotoActivity compressed = open(CompressedPhotoActivity.class, new Intent().putExtra("FolderPath", output.getPath()));
        CompressedPhotoFragment fragment = (CompressedPhotoFragment) compressed.getSupportFragmentManager().findFragmentById(R.id.fragment);
        RecyclerView photos = list(compressed);
        waitFor(() -> photos.getChildCount() == 3);

        // The long press starts the action mode with row 0 selected.
        photos.getChildAt(0).performLongClick();
        photos.getChildAt(1).performClick();
        assertEquals(2, fragment.countSelected());
        // Menu items are passed straight to the action mode's callback, as a toolbar tap would do.
        fragment.actionModeCallback.onActionItemClicked(fragment.actionMode, new RoboMenuItem(R.id.action_share));
        Intent share = shadowOf(compressed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // The selected photos, in grid order, newest first.
        assertEquals(Arrays.asList(media.uriOf(c), media.uriOf(d)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        fragment.actionModeCallback.onActionItemClicked(fragment.actionMode, new RoboMenuItem(R.id.action_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> photos.getAdapter().getItemCount() == 1 && photos.getChildCount() == 1);
        assertFalse(c.exists() || d.exists());
        // The action mode ends after the delete.
        assertNull(fragment.actionMode);

        photos.getChildAt(0).performClick();
        Intent viewer = next(compressed, PlayActivity.class);
        // The viewer gets the one URI left, at position 0.
        assertEquals(strings(media.uriOf(e)), viewer.getStringArrayListExtra("vaultItem"));
        assertEquals(0, viewer.getIntExtra("position", -1));
    }

    /** The viewer as the compressed grid opens it, on the first of these photos. */
    PlayActivity viewer(File... photos) {
        ArrayList<String> uris = new ArrayList<>();
        // The URI strings in the order given, so position 0 shows the first photo.
        for (File photo : photos) uris.add(media.uriOf(photo).toString());
        return open(PlayActivity.class, new Intent().putExtra("position", 0).putStringArrayListExtra("vaultItem", uris));
    }

    /**
     * The viewer hides its bars shortly after it opens and shows them again on a tap; it pages
     * with prev and next, shows details, shares and edits through choosers, and deletes the shown
     * photo after a confirmation.
     */
    @Test
    public void viewerPagesShowsDetailsSharesEditsAndDeletes() throws Exception {
        File c = jpeg(output, "c.jpg", 300, 200, 3000_000L);
        File d = jpeg(output, "d.jpg", 240, 160, 2000_000L);
        File e = jpeg(output, "e.jpg", 300, 200, 1000_000L);
        PlayActivity play = viewer(c, d, e);
        ViewPager pager = play.findViewById(R.id.viewPager);
        Button prev = play.findViewById(R.id.btn_prev);
        Button nextButton = play.findViewById(R.id.btn_next);
        // On the first page prev is disabled.
        assertFalse(prev.isEnabled());

        // The bars hide together soon after the viewer opens, and a tap on the photo brings them back.
        View bottom = play.findViewById(R.id.llBottom);
        // Moves the main looper's clock on by one second and runs anything posted with a delay up
        // to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, bottom.getVisibility());
        assertFalse(play.getSupportActionBar().isShowing());
        // Each page is tagged with its URI string, so this finds the photo view for c.
        pager.findViewWithTag(media.uriOf(c).toString()).findViewById(R.id.wivPhoto).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertTrue(play.getSupportActionBar().isShowing());

        click(play, R.id.btn_next);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(prev.isEnabled() && nextButton.isEnabled());
        click(play, R.id.imgDetails);
        Dialog details = ShadowDialog.getLatestDialog();
        // The details of d: its 240 x 160 size and its path.
        assertEquals("240 x 160", ((TextView) details.findViewById(R.id.tvSolution)).getText().toString());
        assertEquals(d.getPath(), ((TextView) details.findViewById(R.id.tvName)).getText().toString());

        click(play, R.id.imgShare);
        Intent share = shadowOf(play).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(media.uriOf(d), share.getParcelableExtra(Intent.EXTRA_STREAM));
        click(play, R.id.imgEdit);
        Intent edit = shadowOf(play).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(media.uriOf(d), edit.getParcelableExtra(Intent.EXTRA_STREAM));

        // From page 1 the first press reaches page 2, the last; the second press leaves the pager
        // there.
        click(play, R.id.btn_next);
        click(play, R.id.btn_next);
        assertEquals(2, pager.getCurrentItem());
        // next is disabled on the last page.
        assertFalse(nextButton.isEnabled());

        click(play, R.id.imgDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(e.exists());
        // Only the shown photo, e, is deleted.
        assertTrue(c.exists() && d.exists());
        // After a delete the viewer sets RESULT_OK and closes.
        assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
        assertTrue(play.isFinishing());
    }

    /**
     * After the system agrees to a delete, c is removed from disk and from picList, so next goes
     * to e.
     */
    @Test
    public void viewerPagesOnAfterTheSystemGrantsADelete() throws Exception {
        File c = jpeg(output, "c.jpg", 300, 200, 3000_000L);
        File d = jpeg(output, "d.jpg", 300, 200, 2000_000L);
        File e = jpeg(output, "e.jpg", 300, 200, 1000_000L);
        PlayActivity play = viewer(c, d, e);
        PicGalleryFragment gallery = (PicGalleryFragment) play.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The system's yes (request 102) to deleting a photo the app does not own.
        gallery.pendingDeletePath = media.uriOf(c).toString();
        gallery.onActivityResult(102, Activity.RESULT_OK, null);
        assertFalse(c.exists());
        click(play, R.id.btn_next);
        ViewPager pager = play.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // picList is now d, e, so page 1 is e.
        assertEquals(media.uriOf(e).toString(), gallery.picList.get(pager.getCurrentItem()));
    }

    /**
     * With the photo gone from disk, details show no dialog.
     */
    @Test
    public void viewerShowsNoDetailsOfAPhotoRemovedMeanwhile() throws Exception {
        File c = jpeg(output, "c.jpg", 300, 200, 1000_000L);
        PlayActivity play = viewer(c);
        // Deleted by another app while shown: its path can no longer be looked up.
        assertTrue(c.delete());
        click(play, R.id.imgDetails);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * A delete in the viewer shows up in the stopped grid and then in the stopped home screen's
     * album count.
     */
    @Test
    public void viewerDeleteRefreshesTheGridAndTheAlbums() throws Exception {
        File c = jpeg(output, "c.jpg", 300, 200, 2000_000L);
        jpeg(output, "d.jpg", 300, 200, 1000_000L);
        ActivityController<MainPhotoActivity> home = Robolectric.buildActivity(MainPhotoActivity.class).setup();
        RecyclerView albums = list(home.get());
        // Only the output folder holds photos, so there is one album.
        waitFor(() -> albums.getChildCount() == 1);
        albums.getChildAt(0).performClick();
        ActivityController<CompressedPhotoActivity> grid = Robolectric.buildActivity(CompressedPhotoActivity.class,
                next(home.get(), CompressedPhotoActivity.class)).setup();
        home.pause().stop();
        RecyclerView photos = list(grid.get());
        waitFor(() -> photos.getChildCount() == 2);

        photos.getChildAt(0).performClick();
        // Grid row 0 is c, the newer photo.
        PlayActivity play = open(PlayActivity.class, next(grid.get(), PlayActivity.class));
        grid.pause().stop();
        click(play, R.id.imgDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(c.exists());
        grid.restart().resume();
        // The grid lists one photo once it resumes.
        waitFor(() -> photos.getAdapter().getItemCount() == 1 && photos.getChildCount() == 1);
        grid.pause().stop().destroy();
        home.restart().resume();
        // The album label counts the single photo that remains.
        waitFor(() -> albums.getChildCount() == 1
                && "Compressed photos (1)".equals(((TextView) albums.getChildAt(0).findViewById(R.id.tvName)).getText().toString()));
    }
}
