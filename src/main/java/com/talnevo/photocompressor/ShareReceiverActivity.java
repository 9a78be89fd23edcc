/*
 * Receives one shared video and, if it resolves to a usable file path, opens
 * VideoChooseActionActivity with that path, its size and its duration. A file URI is used after
 * its path is made canonical and anything inside the app's own data directory is refused. A
 * content URI is used only when MediaStore's external video table holds the same id with the same
 * path. The activity finishes right away, whether or not anything was started.
 */
package com.talnevo.photocompressor;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.talnevo.photocompressor.utils.BaseModel;

import java.io.File;
import java.io.IOException;

public class ShareReceiverActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // An error toast is shown when CompressService is running, when the action is not SEND or
        // when the type is missing. A type that is not video falls through with no message.
        if (CompressService.isInstanceCreated() || !"android.intent.action.SEND".equals(action) || type == null) {
            Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
        } else if (type.startsWith("video/")) {
            try {
                handleSendImage(intent.getParcelableExtra("android.intent.extra.STREAM"));
            } catch (Exception unused) {
                Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }

    private void handleSendImage(Uri uri) {
        if (uri != null) {
            Cursor cursor;
            String scheme = uri.getScheme();
            if (scheme.equals("file")) {
                String path = getSharedFilePath(uri.getPath());
                if (path != null) {
                    startActivityForResult(new Intent(mContext, VideoChooseActionActivity.class).putExtra("duration", getDuration(path)).putExtra("size", new File(path).length()).putExtra("videoPath", path), 0);
                }
            } else if (scheme.equals("content") && (cursor = getContentResolver().query(uri, new String[]{"_id", "_data", "duration"}, null, null, null)) != null) {
                try {
                    // Requires a first row with exactly the three requested columns; any other
                    // result is ignored.
                    if (cursor.moveToFirst() && cursor.getColumnCount() == 3) {
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        String path = cursor.getString(cursor.getColumnIndex("_data"));
                        long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                        boolean inExternalMedia = inExternalMedia(id, path);
                        File file = new File(path);
                        if (inExternalMedia && file.exists()) {
                            startActivityForResult(new Intent(mContext, VideoChooseActionActivity.class).putExtra("duration", duration).putExtra("size", file.length()).putExtra("videoPath", path), 0);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
    }

    private String getSharedFilePath(String path) {
        if (path == null) {
            return null;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended so that a sibling path, the data directory name followed
            // by more characters, is not taken for a child. The data directory itself is also
            // refused.
            if (target.equals(dataDir) || target.startsWith(dataDir + File.separator)) {
                return null;
            }
            return target;
        } catch (IOException e) {
            return null;
        }
    }

    private boolean inExternalMedia(long id, String path) {
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data"}, "_id=" + id, null, null);
        if (cursor == null) {
            return false;
        }
        // TextUtils.equals treats two nulls as equal and a single null as unequal.
        if (cursor.moveToFirst() && TextUtils.equals(cursor.getString(cursor.getColumnIndex("_data")), path)) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    private long getDuration(String path) {
        // Below API level 10 the duration is reported as 0.
        if (Build.VERSION.SDK_INT >= 10) {
            return BaseModel.getDuration(this, path);
        }
        return 0;
    }
}
