/*
 * When the user has turned on new-video notifications and the app holds read-storage permission,
 * looks up the video URI carried in the broadcast through the content resolver. It then passes the
 * file path from the first row, together with that URI, to CompressService to post a notification.
 * If either check fails or the query returns no rows, nothing happens.
 */
package com.talnevo.photocompressor.photos;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.PermissionChecker;

import com.talnevo.photocompressor.CompressService;
import com.talnevo.photocompressor.util.Logger;

public class NewVideoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppPreferences.getInstance(context).isNewVideoNotifySwitch()) {
            Uri uri = intent.getData();
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                Logger.logError("NewVideoReceiver", "onReceive " + uri.toString());
                // No projection is passed, so every column comes back and the DATA column is found
                // by name below; the cursor is closed only when the query returned one.
                Cursor c = context.getContentResolver().query(intent.getData(), null, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        String filePath = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
                        CompressService.showVideoReadyNotification(context, filePath, uri);
                    }
                    c.close();
                }
            }
        }
    }
}
