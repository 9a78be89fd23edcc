/*
 * Formats millisecond durations as clock strings and decodes image files into bitmaps no larger
 * than a requested width and height, then turns them upright using their EXIF orientation. Both
 * decode methods follow the same steps. They read the stored dimensions and pick an integer
 * subsampling factor so the decoder does most of the shrinking. They scale down exactly only if
 * the decoded bitmap still exceeds the target. Finally they pass the result to rotateBitmap with
 * the angle from getExifRotation. Intermediate bitmaps that get replaced are recycled, so callers
 * should use only the returned bitmap.
 */
package com.talnevo.photocompressor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapUtils {
    /**
     * Counts whole seconds only. Hours are dropped when zero, and minutes are zero-padded only
     * when hours are shown. For 3725000 ms, 3725 s splits into 1 hour, 125 / 60 = 2 minutes and 5
     * seconds, giving "1:02:05"; 65000 ms gives "1:05".
     */
    public static String formatDuration(long time) {
        long second = time / 1000;
        int hour = (int) (second / 3600);
        int minute = (int) (second % 3600) / 60;
        second = (int) second % 60;
        StringBuffer buffer = new StringBuffer();
        if (hour > 0) {
            buffer.append(hour);
            buffer.append(":");
            if (minute < 10) {
                buffer.append("0" + minute);
            } else {
                buffer.append(minute);
            }
            buffer.append(":");
            if (second < 10) {
                buffer.append("0" + second);
            } else {
                buffer.append(second);
            }
        } else {
            buffer.append(minute);
            buffer.append(":");
            if (second < 10) {
                buffer.append("0" + second);
            } else {
                buffer.append(second);
            }
        }
        return buffer.toString();
    }

    /**
     * Same split as formatDuration, but under an hour it always writes a "00:" hour part and a
     * two-digit minute, so 65000 ms becomes "00:01:05". At an hour or more the output matches
     * formatDuration.
     */
    public static String formatDurationPadded(long time) {
        long second = time / 1000;
        int hour = (int) (second / 3600);
        int minute = (int) (second % 3600) / 60;
        second = (int) second % 60;
        StringBuffer buffer = new StringBuffer();
        if (hour > 0) {
            buffer.append(hour);
            buffer.append(":");
            if (minute < 10) {
                buffer.append("0" + minute);
            } else {
                buffer.append(minute);
            }
            buffer.append(":");
            if (second < 10) {
                buffer.append("0" + second);
            } else {
                buffer.append(second);
            }
        } else {
            buffer.append("00:");
            if (minute < 10) {
                buffer.append("0" + minute);
            } else {
                buffer.append(minute);
            }
            buffer.append(":");
            if (second < 10) {
                buffer.append("0" + second);
            } else {
                buffer.append(second);
            }
        }
        return buffer.toString();
    }

    /**
     * Expects options to already hold outWidth and outHeight from a bounds-only decode of path,
     * because the target size is computed before the real decode; the options object is changed in
     * place. A photoH of 0 means no height limit. Aspect ratio is kept by using the smaller of the
     * two ratios.
     */
    public static Bitmap decodeScaledBitmap(BitmapFactory.Options options, String path, int photoW, int photoH) {
        Bitmap bitmap;
        int heightLimit = photoH == 0 ? options.outHeight : photoH;
        if (heightLimit < options.outHeight || photoW < options.outWidth) {
            float scaleY = (float) heightLimit / options.outHeight;
            float scaleX = (float) photoW / options.outWidth;
            if (scaleY > scaleX) {
                scaleY = scaleX;
            }
            // Example: a 4000x3000 image with photoW 1000 and photoH 0 gives heightLimit 3000,
            // scale min(1.0, 0.25) = 0.25 and a target of 1000x750.
            int scaledWidth = (int) (scaleY * options.outWidth);
            int scaledHeight = (int) (scaleY * options.outHeight);
            // Integer division rounds each factor down, so the decode is not shrunk below the
            // target by subsampling. In the example, widthSample 4 beats 1 and the decode yields
            // 1000x750 directly.
            int widthSample = options.outWidth / photoW;
            int sampleSize = options.outHeight / heightLimit;
            if (widthSample > sampleSize) {
                sampleSize = widthSample;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            // Catches sample sizes the decoder does not apply exactly, since BitmapFactory rounds
            // inSampleSize down to a power of two. With photoW 1300, the factor 3 decodes at
            // 2000x1500, which is then scaled to 1300x975.
            if (bitmap != null && (bitmap.getWidth() > scaledWidth || bitmap.getHeight() > scaledHeight)) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                bitmap.recycle();
                bitmap = scaledBitmap;
            }
        } else {
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        if (bitmap != null) {
            // Rotation comes after scaling, so the size limits apply to the stored orientation
            // rather than the displayed one.
            bitmap = rotateBitmap(getExifRotation(path), bitmap);
        }
        return bitmap;
    }

    /**
     * Same steps as decodeScaledBitmap, but it does its own bounds pass and asks for RGB_565. That
     * format uses two bytes per pixel and has no alpha, half the memory of the default ARGB_8888.
     */
    public static Bitmap decodeScaledBitmapRgb(String path, int photoW, int photoH) {
        Bitmap bitmap;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(path, bmOptions);

        int heightLimit = photoH == 0 ? bmOptions.outHeight : photoH;
        if (heightLimit < bmOptions.outHeight || photoW < bmOptions.outWidth) {
            float scaleY = (float) heightLimit / bmOptions.outHeight;
            float scaleX = (float) photoW / bmOptions.outWidth;
            if (scaleY > scaleX) {
                scaleY = scaleX;
            }
            int scaledWidth = (int) (scaleY * bmOptions.outWidth);
            int scaledHeight = (int) (scaleY * bmOptions.outHeight);
            int widthSample = bmOptions.outWidth / photoW;
            int sampleSize = bmOptions.outHeight / heightLimit;
            if (widthSample > sampleSize) {
                sampleSize = widthSample;
            }
            bmOptions.inSampleSize = sampleSize;
            bmOptions.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, bmOptions);
            if (bitmap != null && (bitmap.getWidth() > scaledWidth || bitmap.getHeight() > scaledHeight)) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                bitmap.recycle();
                bitmap = scaledBitmap;
            }
        } else {
            bmOptions.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, bmOptions);
        }
        if (bitmap != null) {
            bitmap = rotateBitmap(getExifRotation(path), bitmap);
        }
        return bitmap;
    }

    /**
     * Maps only the three pure-rotation EXIF orientations to degrees. Normal, flipped, transposed
     * or missing tags give 0, and so does a file ExifInterface cannot read, whose error is only
     * printed.
     */
    public static int getExifRotation(String path) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException x) {
            x.printStackTrace();
            rotation = 0;
        }
        return rotation;
    }

    /**
     * An angle of 0 or less returns the same bitmap untouched. Otherwise the input is recycled
     * once a rotated copy exists, so callers must switch to the returned bitmap.
     */
    public static Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(orientation);
            Bitmap tmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (tmp != null) {
                bitmap.recycle();
                bitmap = tmp;
            }
        }
        return bitmap;
    }
}
