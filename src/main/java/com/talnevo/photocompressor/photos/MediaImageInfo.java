/*
 * Extends MediaFileInfo with width and height fields for image entries.
 */
package com.talnevo.photocompressor.photos;

public class MediaImageInfo extends MediaFileInfo {
    public int width, height;
}
