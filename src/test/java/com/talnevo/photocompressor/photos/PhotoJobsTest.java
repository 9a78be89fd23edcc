package com.talnevo.photocompressor.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talnevo.photocompressor.MenuMainActivity;
import com.talnevo.photocompressor.R;
import com.talnevo.photocompressor.TestMediaProvider;
import com.talnevo.photocompressor.util.StorageUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** J19-J25: the photo side, from the home screen on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobsTest {
    static final File ROOT = Environment.getExternalStorageDirectory();
    TestMediaProvider media;
    File camera;
    File output;

    @Before
    public void setUp() throws Exception {
        // Singletons live as long as the test JVM; each test starts from a fresh app.
        for (Object[] f : new Object[][]{{AppPreferences.class, "instance"}, {StorageUtils.class, "photoDir"},
                {EventBus.class, "defaultInstance"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        media = Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        camera = new File(ROOT, "DCIM/Camera");
        output = new File(ROOT, Environment.DIRECTORY_PICTURES + "/PhotoCompressor");
    }

    /** A noisy JPEG, so that its size follows the quality it is written at. */
    static File jpeg(File dir, String name, int w, int h, long modified) throws Exception {
        dir.mkdirs();
        int[] pixels = new int[w * h];
        Random random = new Random(name.hashCode());
        for (int i = 0; i < pixels.length; i++) pixels[i] = Color.rgb(random.nextInt(256), (i / w) % 256, 128);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        file.setLastModified(modified);
        return file;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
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
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static BitmapFactory.Options bounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    @Test
    public void homeOpensPhotoFoldersCompressedFirst() throws Exception {
        jpeg(camera, "a.jpg", 200, 200, 3000_000L);
        jpeg(camera, "b.jpg", 200, 200, 2000_000L);
        jpeg(output, "c.jpg", 200, 200, 1000_000L);
        MenuMainActivity home = Robolectric.buildActivity(MenuMainActivity.class).setup().get();
        click(home, R.id.btn_photo_compressor);
        MainPhotoActivity photos = open(MainPhotoActivity.class, next(home, MainPhotoActivity.class));

        RecyclerView albums = list(photos);
        waitFor(() -> albums.getAdapter().getItemCount() == 2 && albums.getChildCount() == 2);
        assertEquals("Compressed photos (1)", ((TextView) albums.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("Camera (2)", ((TextView) albums.getChildAt(1).findViewById(R.id.tvName)).getText().toString());

        albums.getChildAt(0).performClick();
        assertEquals(output.getPath(), next(photos, CompressedPhotoActivity.class).getStringExtra("FolderPath"));
        albums.getChildAt(1).performClick();
        assertEquals(camera.getPath(), next(photos, SelectPhotoActivity.class).getStringExtra("FolderPath"));
    }
}
