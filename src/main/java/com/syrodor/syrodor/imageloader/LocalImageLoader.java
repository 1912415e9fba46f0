/*
 * Serves bitmaps through getBitmapFromMemCache, which on a miss calls getBitmap and then caches
 * what it returns. getBitmap reads the EXIF orientation into a matrix, decodes only the header to
 * learn the size, fits that size into the requested box with getFittedSize to pick a sample size,
 * then decodes the pixels and applies the matrix. Every failure comes back as null. A null result
 * is returned but not cached, so the next request for the same key decodes again.
 */
package com.syrodor.syrodor.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.LruCache;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Decodes images from local file paths, turns them upright from their EXIF orientation and keeps
 * decoded bitmaps in an LRU cache keyed by path and desired size.
 */
public class LocalImageLoader {

	final int DEFAULT_CACHE_SIZE_PROPORTION = 8;
	private LruCache<String, Bitmap> mMemoryCache;

	private LocalImageLoader() {
		// Heap limit in kilobytes; the cache gets one eighth of it. For example, a 256 MB heap is
		// 262144 KB, which gives a 32768 KB cache.
		int maxMemory = (int)(Runtime.getRuntime().maxMemory()/1024);
		int cacheSize = maxMemory/DEFAULT_CACHE_SIZE_PROPORTION;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counted in kilobytes, as the cache size is.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static LocalImageLoader newInstance(Context context) {
		return new LocalImageLoader();
	}

	/**
	 * Null bitmaps are skipped. Keys containing the app's package name are never stored either, so
	 * those paths are decoded afresh on every request.
	 */
	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		try {
			if (bitmap != null) {
				if (!key.contains("com.syrodor.syrodor")) {
					mMemoryCache.put(key, bitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the whole cache is emptied, dropping every cached bitmap.
			mMemoryCache.evictAll();
		}
	}

	@SuppressWarnings("unused")
	public Bitmap getBitmapFromMemCache(String key,int sampleSize, int... desiredSize) {
		// Kept by path and desired size, so a thumbnail is never handed out for the full photo.
		Bitmap bitmap = mMemoryCache.get(key + Arrays.toString(desiredSize));
		// On a miss the decode runs on the caller's thread. The result is stored under the same
		// composite key, for example "/a.jpg[800, 600]", or "/a.jpg[]" when no size is given.
		if(bitmap == null) {
			bitmap = getBitmap(key, sampleSize, desiredSize);
			addBitmapToMemoryCache(key + Arrays.toString(desiredSize), bitmap);
		}
		return bitmap;
	}

	private Bitmap getBitmap(String imagePath, int sampleSize, int... desiredSize) {
		try {
			int orientation;
			ExifInterface exif = new ExifInterface(imagePath);
			// An image with no orientation tag reads as normal, which leaves angle 0 and an
			// identity matrix.
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int angle = 0;

			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				angle = 90;
			} 
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				angle = 180;
			} 
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				angle = 270;
			}
			else if (orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL) {
				// 360 degrees is a full turn; the mirror is undone by the scale below.
				angle = 360;
			}

			Matrix mat = new Matrix();
			mat.postRotate(angle);
			if (orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL) {
				mat.postScale(-1, 1);
			}

			// The first pass decodes only the header into outWidth and outHeight and allocates no
			// pixels. That stream is used up, so a second one is opened for the real decode.
			InputStream boundsStream = new FileInputStream(imagePath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(boundsStream, null, options);
			boundsStream.close();

			int inWidth = options.outWidth;
			int inHeight = options.outHeight;

			InputStream pixelStream = new FileInputStream(imagePath);
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			// With no desired size the sample size keeps its default. Otherwise both a width and a
			// height are read from the array.
			if (desiredSize.length > 0) {
				int desiredWidth = desiredSize[0];
				int desiredHeight = desiredSize[1];

				// getFittedSize takes height before width but returns width first.
				float[] tempDesiredSize = getFittedSize(inHeight, inWidth, desiredWidth,desiredHeight);
				desiredWidth = (int) tempDesiredSize[0];
				desiredHeight = (int) tempDesiredSize[1];

				// Example: a 4000x3000 image fitted into 800x800 becomes 800x600, giving
				// max(4000/800, 3000/600) = 5.
				decodeOptions.inSampleSize = Math.max(inWidth / desiredWidth, inHeight / desiredHeight);
			}
			decodeOptions.inDither = true;
			decodeOptions.inPurgeable = true;
			decodeOptions.inInputShareable = true;
			// A 15 MB scratch buffer is allocated for each decode.
			decodeOptions.inTempStorage = new byte[15 * 1024 * 1024];
			decodeOptions.inJustDecodeBounds = false;
			// RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
			decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap srcBitmap = BitmapFactory.decodeStream(pixelStream, null, decodeOptions);
			pixelStream.close();
			// If the decoder returned null, getWidth throws here and the generic catch turns that
			// into a null result.
			int w = srcBitmap.getWidth();
			int h = srcBitmap.getHeight();

			// Applies the orientation matrix with filtering. For 90 and 270 degrees the result's
			// width and height are swapped relative to the source.
			return Bitmap.createBitmap(srcBitmap, 0, 0, w, h, mat, true);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		// Every failure path, including a missing file, ends here with null.
		return null;
	}

	/**
	 * Shrinks the image box to fit within maxWidth by maxHeight while keeping its aspect ratio; an
	 * image already inside the box is returned unchanged and is never enlarged. Example: an image
	 * 1000 wide and 2000 high fitted into 800x800 first gets width 800, making the height 1600;
	 * that exceeds 800, so both are scaled again to 400x800.
	 */
	private float[] getFittedSize(float imageHeight, float imageWidth, float maxWidth, float maxHeight) {
		float[] desiredSize = new float[2];
		float scaled;
		if (imageWidth > maxWidth) {
			scaled = (imageHeight * (maxWidth / imageWidth));
			if (scaled > maxHeight) {
				maxWidth = (maxWidth * (maxHeight / scaled));
				scaled = maxHeight;
			}
			desiredSize[0] = maxWidth;
			desiredSize[1] = scaled;
		} else if (imageHeight > maxHeight) {
			scaled = (imageWidth * (maxHeight / imageHeight));
			if (scaled > maxWidth) {
				maxHeight = (maxHeight * (maxWidth / scaled));
				scaled = maxWidth;
			}
			desiredSize[0] = scaled;
			desiredSize[1] = maxHeight;
		} else {
			desiredSize[0] = imageWidth;
			desiredSize[1] = imageHeight;
		}
		return desiredSize;
	}

}
