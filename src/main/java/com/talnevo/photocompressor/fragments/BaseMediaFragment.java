/*
 * Gives fragments shared helpers for MediaStore access and sharing. getThumbnail builds a
 * thumbnail from a content URI on Android 10 and above, and decodes the file path otherwise or
 * when that fails. getVideoThumbnailPath and getImageUri map between MediaStore rows and file
 * paths. shareFiles sends one or several URIs through a chooser.
 */
package com.talnevo.photocompressor.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Size;

import androidx.fragment.app.Fragment;

import com.talnevo.photocompressor.R;
import com.talnevo.photocompressor.photos.MediaFileInfo;
import com.talnevo.photocompressor.util.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BaseMediaFragment extends Fragment {
    /**
     * Captured in onCreate from getContext, so it is null before onCreate runs.
     */
    public Context context;

    public static Bitmap getThumbnail(Context context, MediaFileInfo file) {
        Bitmap scaledBitmap = null;
        // loadThumbnail exists only from API level Q onward and needs a content URI, so both
        // conditions are checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && file.uri != null) {
            try {
                scaledBitmap = context.getContentResolver().loadThumbnail(file.uri, new Size(context.getResources().getDimensionPixelOffset(R.dimen.video_width),
                        context.getResources().getDimensionPixelOffset(R.dimen.video_height)), null);
            } catch (IOException e) {
                // The error is only logged; scaledBitmap stays null, so the path-based decode
                // below is used instead.
                e.printStackTrace();
            }
        }
        // Either source is sized from the video_width and video_height dimension resources,
        // converted to pixels.
        return scaledBitmap == null ? BitmapUtils.decodeScaledBitmapRgb(file.path, context.getResources().getDimensionPixelOffset(R.dimen.video_width), context.getResources().getDimensionPixelOffset(R.dimen.video_height)) : scaledBitmap;
    }

    /**
     * Returns the DATA path of the first thumbnail row for videoId, or null when the query fails,
     * no row matches, or the file no longer exists on disk.
     */
    public static String getVideoThumbnailPath(Context context, long videoId) {
        ContentResolver mCr = context.getContentResolver();
        Uri videoUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Video.Thumbnails._ID,
                MediaStore.Video.Thumbnails.VIDEO_ID,
                MediaStore.Video.Thumbnails.DATA
        };
        // The numeric id is placed directly into the selection, so no selection arguments are
        // passed.
        String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId;
        Cursor cursor = mCr.query(videoUri, projection, selection, null, null);
        String path = null;
        if (cursor == null) return path;
        if (cursor.moveToFirst()) {
            String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
            // A MediaStore row can outlive its file, so the path is returned only if the file
            // exists.
            if (new File(data).exists()) {
                path = data;
            }
        }
        cursor.close();
        return path;
    }

    public Uri getImageUri(String path) {
        // managedQuery leaves the cursor's lifecycle to the activity, so it is not closed here.
        Cursor cursor = getActivity().managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + "=?", new String[]{path}, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        if (cursor != null && cursor.moveToFirst()
                && path.equals(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)))) {
            int image_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + image_id);
        }
        return null;
    }

    /**
     * A null or empty list does nothing. One URI uses ACTION_SEND with a single stream, and more
     * than one uses ACTION_SEND_MULTIPLE with the whole list.
     */
    public void shareFiles(ArrayList<Uri> uris, String mime) {
        if (uris == null || uris.size() == 0) return;
        Intent intent;
        if (uris.size() > 1) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        intent.setType(mime);
        // Lets the receiving app read the shared content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser starts only while the fragment is attached to a context.
        if (getContext() != null)
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
