/*
 * Public mutable record on top of MediaItem that carries one media entry's uri, path, type and
 * video flag, orientation, ids, folder totals and compressed flag.
 */
package com.talnevo.photocompressor.photos;

import android.net.Uri;

import com.talnevo.photocompressor.util.MediaItem;

public class MediaFileInfo extends MediaItem {
    public Uri uri;
    public String path;
    public long size2;
    public long dateModified2;
    public String mimeType;
    public boolean isVideo;
    public int orientation;
    public long mediaId;
    public String folderPath;
    public long folderSize;
    public int count;
    public boolean compressed;
}
