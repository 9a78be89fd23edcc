/*
 * Base activity for the app's screens. On creation it stores the application context and loads the
 * membership flag into Pref.isPurchase. It also closes the screen when the toolbar home button is
 * pressed. Permission helpers track one permission at a time in requestPermission and handle
 * results only for request code 0, calling the onPermissionGranted hook or, when the system will
 * not ask again, offering the app settings page. shareVideo builds a share chooser from a
 * MediaStore or FileProvider uri. DataHolder passes a Uri list between screens as a one-shot
 * handoff.
 */
package com.talnevo.photocompressor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;

import java.io.File;
import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    /**
     * The permission last checked or requested. onRequestPermissionsResult compares the result
     * against it, so only one pending request is tracked.
     */
    private String requestPermission;

    protected String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Enum singleton. getData returns the list and clears it, so hasData is true only until the
     * first getData, and a second getData returns null.
     */
    public enum DataHolder {
        INSTANCE;

        private ArrayList<Uri> mObjectList;

        public static boolean hasData() {
            return INSTANCE.mObjectList != null;
        }

        public static void setData(ArrayList<Uri> list) {
            INSTANCE.mObjectList = list;
        }

        public static ArrayList<Uri> getData() {
            DataHolder instance = INSTANCE;
            ArrayList<Uri> objectList = instance.mObjectList;
            instance.mObjectList = null;
            return objectList;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getApplicationContext();
        // A static flag, refreshed from stored preferences every time any subclass is created.
        Pref.isPurchase = Pref.getInstance(this.mContext).getIsMember();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    /**
     * Uses request code 1, and onRequestPermissionsResult below acts only on code 0, so results of
     * this request are not handled there.
     */
    public void checkPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(permissions, 1);
        }
    }

    /**
     * Records the permission but never requests it. 0 is PERMISSION_GRANTED.
     */
    public boolean isPermissionGranted(String permission) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        this.requestPermission = permission;
        return PermissionChecker.checkSelfPermission(this.mContext, permission) == 0;
    }

    /**
     * Returns true when already granted. Otherwise it starts a request with code 0 and returns
     * false, and the answer arrives later in onRequestPermissionsResult.
     */
    public boolean checkPermission(String permission) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        this.requestPermission = permission;
        if (PermissionChecker.checkSelfPermission(this.mContext, permission) == 0) {
            return true;
        }
        requestPermissions(new String[]{permission}, 0);
        return false;
    }

    /**
     * Only the first permission in the result is examined. When it is denied and the system would
     * show no rationale, as after the user chose not to be asked again, a dialog points to
     * settings. A denial that still allows a rationale does nothing.
     */
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        if (permsRequestCode == 0 && permissions != null && permissions.length > 0) {
            if (this.requestPermission.equals(permissions[0]) && grantResults[0] == 0) {
                onPermissionGranted(this.requestPermission);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, this.requestPermission)) {
                showOpenPermissionDlg();
            }
        }
    }

    /**
     * Empty hook that subclasses override to continue once the tracked permission is granted.
     */
    public void onPermissionGranted(String permission) {
    }

    private void showOpenPermissionDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error);
        builder.setMessage(R.string.permission_request);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.this.startInstalledAppDetailsActivity();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();

    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the system details page for this package. Failures, such as no activity handling the
     * intent, are printed and swallowed.
     */
    public void startInstalledAppDetailsActivity() {
        try {
            Intent i = new Intent();
            i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            i.addCategory("android.intent.category.DEFAULT");
            i.setData(Uri.parse("package:" + getPackageName()));
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prefers the MediaStore content uri and falls back to a FileProvider uri with authority
     * packageName + ".fileprovider". The lookup always uses the video table, so audio files
     * usually take the fallback.
     */
    public void shareVideo(String videoPath, boolean isAudio) {
        Uri contentUri;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri contentUri2 = getContentMediaUri(videoPath);
        if (contentUri2 == null) {
            contentUri = FileProvider.getUriForFile(this.mContext, this.mContext.getPackageName() + ".fileprovider", new File(videoPath));
        } else {
            contentUri = contentUri2;
        }
        shareIntent.putExtra("android.intent.extra.STREAM", contentUri);
        if (isAudio) {
            shareIntent.setType("audio/*");
        } else {
            shareIntent.setType("video/*");
        }
        // 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the shared uri.
        shareIntent.addFlags(1);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }


    /**
     * From API 30 read access is checked, and below it write access.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= 30) {
            if (PermissionChecker.checkSelfPermission(this.mContext, "android.permission.READ_EXTERNAL_STORAGE") == 0) {
                return true;
            }
        } else if (PermissionChecker.checkSelfPermission(this.mContext, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            return true;
        }
        return false;
    }

    public boolean checkOrRequestStoragePermission() {
        String permission;
        if (Build.VERSION.SDK_INT >= 30) {
            permission = "android.permission.READ_EXTERNAL_STORAGE";
        } else {
            permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        }
        // Below API 23 permissions are granted at install, so this returns true without checking.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (PermissionChecker.checkSelfPermission(this.mContext, permission) == 0) {
            return true;
        }
        this.requestPermission = permission;
        requestPermissions(new String[]{permission}, 0);
        return false;
    }

    /**
     * Finds the video row whose _data column equals the path and confirms the first row matches
     * exactly. It then appends the row id; for id 42 the result is the external video uri followed
     * by "/42". Returns null when nothing matches.
     */
    private Uri getContentMediaUri(String filePath) {
        Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[]{filePath}, "title");
        if (cursor != null && cursor.moveToFirst() && filePath.equals(cursor.getString(cursor.getColumnIndex("_data")))) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
        }
        return null;
    }
}
