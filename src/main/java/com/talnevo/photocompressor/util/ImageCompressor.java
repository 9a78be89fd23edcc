/*
 * Decodes an image from a content URI or file and shrinks it to fit a maximum height and width. It
 * rotates the image by its EXIF orientation plus any extra angle, then writes it to a destination
 * URI in the chosen format and quality. Decoding takes two passes. A bounds-only read feeds
 * calculateInSampleSize, and the real decode is subsampled by that power of two. A single matrix
 * then does the exact scaling and rotation in one copy. The three static fields are overwritten by
 * every sample-size calculation, so they hold the most recent call's values for all callers.
 */
package com.talnevo.photocompressor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;

public class ImageCompressor {
    private static int imageHeight;
    private static int imageWidth;
    private static int sampleSize;

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the limits,
     * so the decode stays at least as large as the limits. Example: 4000 high by 3000 wide with
     * limits of 1000 each. The halves 2000 and 1500 both pass at 1, so the factor becomes 2. At 2,
     * 1500 / 2 = 750 is below 1000 and the loop stops, giving a 2000x1500 decode.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int maxHeight,
                                             int maxWidth) {
        imageHeight = options.outHeight;
        imageWidth = options.outWidth;
        sampleSize = 1;

        if (imageHeight > maxHeight || imageWidth > maxWidth) {
            int halfHeight = imageHeight / 2;
            int halfWidth = imageWidth / 2;

            while ((halfHeight / sampleSize) >= maxHeight && (halfWidth / sampleSize) >= maxWidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * When sourceUri is null nothing is encoded; the destination is only opened, flushed and
     * closed. The descriptor and the stream are closed in finally even if decoding throws.
     */
    public static void compressImage(Context context, File imageFile, Uri sourceUri, int maxHeight,
                                     int maxWidth, Uri destinationUri, int quality,
                                     Bitmap.CompressFormat compressFormat, int rotation) throws IOException {
        OutputStream fileOutputStream = null;
        ParcelFileDescriptor source = null;
        ContentResolver resolver = context.getContentResolver();
        fileOutputStream = resolver.openOutputStream(destinationUri);
        try {
            if (sourceUri != null) {
                source = resolver.openFileDescriptor(sourceUri, "r");
                decodeRotatedBitmap(imageFile, source.getFileDescriptor(),
                        maxHeight, maxWidth, rotation).compress(compressFormat, quality, fileOutputStream);
            }
            if (fileOutputStream != null) {
                fileOutputStream.flush();
            }
        } finally {
            if (source != null) {
                source.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    /**
     * When fdIn is null, the file path is used for both decoding and EXIF. A maxHeight or maxWidth
     * of 0 disables subsampling and scaling, leaving only the rotation.
     */
    public static Bitmap decodeRotatedBitmap(File imageFile, FileDescriptor fdIn, int maxHeight,
                                             int maxWidth, int rotation) throws IOException {
        Bitmap scaledBitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (fdIn != null) {
            BitmapFactory.decodeFileDescriptor(fdIn, null, options);
        } else {
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        }

        if (maxHeight > 0 && maxWidth > 0) {
            options.inSampleSize = calculateInSampleSize(options, maxHeight, maxWidth);
        }
        options.inJustDecodeBounds = false;

        if (fdIn != null) {
            scaledBitmap = BitmapFactory.decodeFileDescriptor(fdIn, null, options);
        } else {
            scaledBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        }
        if (scaledBitmap == null) {
            throw new IOException("Cannot decode " + imageFile);
        }

        ExifInterface exif;
        // On API 29 and above with a descriptor, EXIF is read from the descriptor. Otherwise it
        // comes from imageFile's path, so imageFile must name the same image as the descriptor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && fdIn != null) {
            exif = new ExifInterface(fdIn);
        } else {
            exif = new ExifInterface(imageFile.getAbsolutePath());
        }

        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        Matrix matrix = new Matrix();
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }
        // The extra rotation is added after the EXIF one, so EXIF 90 plus a rotation of 90 turns
        // the image 180 degrees.
        if (rotation > 0) {
            matrix.postRotate(rotation);
        }

        // Compares the unrotated decoded size with the limits; if it already fits, the copy only
        // rotates.
        if (maxHeight >= scaledBitmap.getHeight() && maxWidth >= scaledBitmap.getWidth()) {
            return Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        }
        // Uses the smaller ratio to keep the aspect ratio. The 2000x1500 decode from the example
        // gets min(1000/1500, 1000/2000) = 0.5 and ends at 1000x750.
        if (maxHeight > 0 && maxWidth > 0) {
            float ratioX = maxWidth / (float) scaledBitmap.getWidth();
            float ratioY = maxHeight / (float) scaledBitmap.getHeight();
            float ratio = ratioX < ratioY ? ratioX : ratioY;

            matrix.postScale(ratio, ratio);
        }
        return Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
    }
}
