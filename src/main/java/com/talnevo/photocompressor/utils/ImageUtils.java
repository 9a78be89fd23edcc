/*
 * Formats millisecond durations as clock strings and decodes image files into bitmaps that fit a
 * target box and are then rotated. Each getScaleBitmap reads the image bounds first and picks a
 * coarse sample size for the decoder. When needed, it shrinks the result exactly with
 * createScaledBitmap, then passes it to rotaingImageView, which replaces and recycles the input
 * bitmap. The angle comes from the caller or from readPictureDegree.
 */
package com.talnevo.photocompressor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ImageUtils {

	/**
	 * Drops the sub-second part of the milliseconds and shows hours only when nonzero, padding
	 * seconds to two digits. For example, 3725000 becomes 3725 s, which gives 1:02:05, while
	 * 125000 gives 2:05.
	 */
	public static String getDuration(long duration) {
		long time = duration / 1000;
		int hours = (int) (time / 3600);
		int minutes = (int) ((time % 3600) / 60);
		int second = (int) time % 60;
		StringBuffer sb = new StringBuffer();
		if (hours > 0) {
			sb.append(hours).append(":");
			if (minutes < 10) {
				sb.append("0" + minutes);
			} else {
				sb.append(minutes);
			}
			sb.append(":");
			if (second < 10) {
				sb.append("0" + second);
			} else {
				sb.append(second);
			}

		} else {
			sb.append(minutes).append(":");

			if (second < 10) {
				sb.append("0" + second);
			} else {
				sb.append(second);
			}
		}

		return sb.toString();
	}
	
	
	/**
	 * Splits the time the same way as getDuration but always prints three fields, so 125000 ms
	 * gives 00:02:05.
	 */
	public static String getDuration2(long duration) {
		long time = duration / 1000;
		int hours = (int) (time / 3600);
		int minutes = (int) ((time % 3600) / 60);
		int second = (int) time % 60;
		StringBuffer sb = new StringBuffer();
		if (hours > 0) {
			sb.append(hours).append(":");
			if (minutes < 10) {
				sb.append("0" + minutes);
			} else {
				sb.append(minutes);
			}
			sb.append(":");
			if (second < 10) {
				sb.append("0" + second);
			} else {
				sb.append(second);
			}

		} else {
			sb.append("00:");
			if (minutes < 10) {
				sb.append("0" + minutes);
			} else {
				sb.append(minutes);
			}
			sb.append(":");
			if (second < 10) {
				sb.append("0" + second);
			} else {
				sb.append(second);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns null if the file cannot be decoded. Otherwise the bitmap fits inside targetWidth by
	 * targetHeight, keeps its aspect ratio, is never enlarged, and is turned by the file's EXIF
	 * angle.
	 */
	public static Bitmap getScaleBitmap(String filePath, int targetWidth, int targetHeight) {
		Bitmap scaleBitmap;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass fills only outWidth and outHeight without allocating pixels, so its return
		// value is ignored. A targetHeight of zero then leaves only the width as a limit.
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeFile(filePath, options);
		if (targetHeight == 0) {
			targetHeight = options.outHeight;
		}
		if (targetHeight >= options.outHeight && targetWidth >= options.outWidth) {
			options.inJustDecodeBounds = false;
			scaleBitmap = BitmapFactory.decodeFile(filePath, options);
		} else {
			// Taking the smaller ratio keeps both sides inside the box: for 4000x3000 into
			// 1500x1500, scale is 0.375, so the target is 1500x1125.
			float heightRatio = (float) targetHeight / options.outHeight;
			float widthRatio = (float) targetWidth / options.outWidth;
			float scale = heightRatio > widthRatio ? widthRatio : heightRatio;
			int outWidth = (int) (options.outWidth * scale);
			int outHeight = (int) (options.outHeight * scale);
			// Integer quotients give a coarse sample size that cuts decode memory. In the example
			// both are 2, so the decoder yields 2000x1500 and the exact resize below finishes the
			// job.
			int widthSample = options.outWidth / targetWidth;
			int heightSample = options.outHeight / targetHeight;
			options.inSampleSize = widthSample <= heightSample ? heightSample : widthSample;
			options.inJustDecodeBounds = false;
			scaleBitmap = BitmapFactory.decodeFile(filePath, options);
			if (scaleBitmap == null) {
				// decoding failed
				scaleBitmap = null;
			} else if (scaleBitmap.getWidth() > outWidth || scaleBitmap.getHeight() > outHeight) {
				// The sampled bitmap is recycled once the scaled copy exists, because only the
				// copy is returned.
				Bitmap bitmap = scaleBitmap;
				scaleBitmap = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);
				bitmap.recycle();
			}
		}
		if (scaleBitmap != null) {
			int degree = readPictureDegree(filePath);
			scaleBitmap = rotaingImageView(degree, scaleBitmap);
		}
		return scaleBitmap;
	}
	
	/**
	 * Decodes and fits the image the same way as the overload above, but uses the given degree
	 * instead of reading the file's EXIF data.
	 */
	public static Bitmap getScaleBitmap(String filePath, int targetWidth, int targetHeight,int degree) {
		Bitmap scaleBitmap;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeFile(filePath, options);
		if (targetHeight == 0) {
			targetHeight = options.outHeight;
		}
		if (targetHeight >= options.outHeight && targetWidth >= options.outWidth) {
			options.inJustDecodeBounds = false;
			scaleBitmap = BitmapFactory.decodeFile(filePath, options);
		} else {
			float heightRatio = (float) targetHeight / options.outHeight;
			float widthRatio = (float) targetWidth / options.outWidth;
			float scale = heightRatio > widthRatio ? widthRatio : heightRatio;
			int outWidth = (int) (options.outWidth * scale);
			int outHeight = (int) (options.outHeight * scale);
			int widthSample = options.outWidth / targetWidth;
			int heightSample = options.outHeight / targetHeight;
			options.inSampleSize = widthSample <= heightSample ? heightSample : widthSample;
			options.inJustDecodeBounds = false;
			scaleBitmap = BitmapFactory.decodeFile(filePath, options);
			if (scaleBitmap == null) {
				// decoding failed
				scaleBitmap = null;
			} else if (scaleBitmap.getWidth() > outWidth || scaleBitmap.getHeight() > outHeight) {
				Bitmap bitmap = scaleBitmap;
				scaleBitmap = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);
				bitmap.recycle();
			}
		}
		if (scaleBitmap != null) {
			scaleBitmap = rotaingImageView(degree, scaleBitmap);
		}
		return scaleBitmap;
	}

	
	/**
	 * Only positive angles rotate; any other value returns the input. After a rotation the source
	 * is recycled, so callers must keep only the returned bitmap.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if(angle > 0){
			Matrix matrix = new Matrix();
			matrix.setRotate(angle);
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			if(resizedBitmap != null){
				bitmap.recycle();
				return resizedBitmap;
			}
		}
		return bitmap;
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270. A missing tag, normal orientation, any
	 * flipped value, or an IOException gives 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
}
