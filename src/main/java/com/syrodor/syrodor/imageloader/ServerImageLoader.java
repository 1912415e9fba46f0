/*
 * Loads images from URLs into views in the background, trying a bitmap memory cache first, then a
 * file cache, then the network. displayImage records in imageViews which URL each view currently
 * wants, then either shows a cached bitmap at once or queues a PhotosLoader. The loader fills the
 * cache file, decodes it through the app's LocalImageLoader, caches the bitmap and posts a
 * BitmapDisplayer to the view. At each stage the view's recorded URL is compared with the load's
 * own URL, so a view rebound to another URL never receives a stale image.
 */
package com.syrodor.syrodor.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.common.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServerImageLoader {

	private MemoryCache memoryCache;
	private FileCache fileCache;
	/**
	 * Weak keys let views be collected without being removed here. The map is synchronized because
	 * loader threads read it while callers write it.
	 */
	private Map<View, String> imageViews = Collections.synchronizedMap(new WeakHashMap<View, String>());
	private ExecutorService executorService;	
	private BaseListener.BitmapDownoadListener mListener;

	private ServerImageLoader(Context context) {
		fileCache = new FileCache(context);
		memoryCache = new MemoryCache();
	}

	public static ServerImageLoader newInstance(Context context) {
		return new ServerImageLoader(context);
	}

	/**
	 * Only the first listener is kept. A queued load keeps the listener of its own call, so a later
	 * call does not change whom it notifies.
	 */
	public void displayImage(String url, ImageView imageView, ProgressBar progressBar, int sampleSize, BaseListener.BitmapDownoadListener... listener) {
		if(listener!=null && listener.length>0)
			mListener = listener[0];
		else
			mListener = null;
		// A null URL with a progress bar only hides the bar; nothing is loaded or shown.
		if(url==null && progressBar!=null) {
			progressBar.setVisibility(View.GONE);
		} else {
			Bitmap bitmap = memoryCache.get(url);
			if (bitmap != null) {
				// Recorded here too, so a load still pending for this view's earlier URL is dropped.
				imageViews.put(imageView, url);
				imageView.setImageBitmap(bitmap);
				if(progressBar!=null)
					progressBar.setVisibility(View.GONE);
				if(mListener!=null)
					mListener.onBitmapDownloaded(bitmap, imageView);
			} else {
				// The URL must be recorded before queuing, since the loader checks this entry
				// first and gives up if it differs.
				imageViews.put(imageView, url);
				queuePhoto(url, imageView, sampleSize, progressBar);
			}
		}
	}

	public Bitmap getBitmap(String url) {
		return memoryCache.get(url);
	}

	private void queuePhoto(String url, View imageView, int sampleSize, ProgressBar progressBar) {
		int processors = Runtime.getRuntime().availableProcessors();
		// Each call builds its own pool. Calling shutdown after submit still lets the submitted
		// task run, and the pool's threads end once it finishes.
		executorService = Executors.newFixedThreadPool(processors);
		try {
			PhotoToLoad p = new PhotoToLoad(url, imageView, sampleSize, progressBar);
			PhotosLoader loaderThread = new PhotosLoader(p);
			executorService.submit(loaderThread);
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// On OutOfMemoryError both the memory cache and the file cache are emptied.
			clearCache();
		}
		executorService.shutdown();
	}

	private Bitmap getBitmapFromUrl(String url, int sampleSize) {
		// The cache file for the URL is tried first; a miss or a failed decode falls through to a
		// download into that same file.
		File file = fileCache.getFile(url);
		Bitmap cachedBitmap = decodeFile(file, sampleSize);
		if (cachedBitmap == null) {
			try {
				URL imageUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
				// Connecting and reading each time out after 30 seconds.
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(file);
				copyStream(is, os);
				os.close();
				is.close();
				cachedBitmap = decodeFile(file, sampleSize);
			} catch (FileNotFoundException e) {
				// Yields null and, unlike other exceptions, leaves the cache file in place.
				cachedBitmap = null;
			} catch (Exception ex) {
				// A download that broke off leaves no partial file to be decoded later.
				file.delete();
				cachedBitmap = null;
			} catch (OutOfMemoryError e) {
				cachedBitmap = null;
			}
		}
		return cachedBitmap;
	}

	private Bitmap decodeFile(File f, int sampleSize) {
		// Passes no desired size, so no sample size is derived, and the result is cached under the
		// file path plus "[]".
		return App.getInstance().getLocalImageLoader().getBitmapFromMemCache(f.getPath(), sampleSize);
	}

	private void copyStream(InputStream is, OutputStream os) throws IOException {
		try {
			byte[] bytes = new byte[1024];
			while (true) {
				// Copies in 1 KB chunks until read returns -1. Errors are printed and rethrown, so
				// the caller's catch deletes the partial file.
				int count = is.read(bytes, 0, 1024);
				if (count == -1) {
					return;
				}
				os.write(bytes, 0, count);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			throw exc;
		}
	}

	private boolean imageViewReused(PhotoToLoad photoToLoad) {
		String tag = imageViews.get(photoToLoad.imageView);
		// True when the view's recorded URL is missing or differs from this load's URL, meaning
		// the view now wants something else.
		if (tag == null || !tag.equals(photoToLoad.url))
			return true;
		return false;
	}    

	private class PhotosLoader implements Runnable {
		private PhotoToLoad photoToLoad;

		private PhotosLoader(PhotoToLoad photoToLoad) {
			this.photoToLoad = photoToLoad;
		}

		@Override
		public void run() {
			// Checked before the download to skip stale work, again after it, and once more in
			// BitmapDisplayer, because the view can be rebound at any of these points.
			if (imageViewReused(photoToLoad))
				return;
			Bitmap bitmap = getBitmapFromUrl(photoToLoad.url, photoToLoad.sampleSize);
			// Only non-null bitmaps are cached, but the displayer is still posted so the progress
			// bar gets hidden.
			if (bitmap != null)
				memoryCache.put(photoToLoad.url, bitmap);
			if (imageViewReused(photoToLoad))
				return;
			BitmapDisplayer bd = new BitmapDisplayer(bitmap, photoToLoad, photoToLoad.progressBar);
			// View.post runs the displayer on the view's UI thread, where changing the view is
			// allowed.
			photoToLoad.imageView.post(bd);
		}
	}

	private class BitmapDisplayer implements Runnable {
		private Bitmap bitmap;
		private PhotoToLoad photoToLoad;
		private ProgressBar progressBar;

		public BitmapDisplayer(Bitmap b, PhotoToLoad p, ProgressBar progress) {
			bitmap = b;
			photoToLoad = p;
			progressBar = progress;
		}

		@SuppressWarnings("deprecation")
		public void run() {
			if (imageViewReused(photoToLoad))
				return;
			// The progress bar is hidden whether or not a bitmap arrived.
			if(progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			if (bitmap != null) {
				if(photoToLoad.imageView instanceof ImageView) {
					((ImageView) photoToLoad.imageView).setImageBitmap(bitmap);
				} else {
					// Views that are not ImageViews get the bitmap as their background instead.
					photoToLoad.imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
				if(photoToLoad.listener!=null)
					photoToLoad.listener.onBitmapDownloaded(bitmap, photoToLoad.imageView);
			}
		}
	}

	private class PhotoToLoad {
		public String url;
		public View imageView;
		public int sampleSize;
		public ProgressBar progressBar;
		public BaseListener.BitmapDownoadListener listener;

		public PhotoToLoad(String u, View i, int s, ProgressBar p) {
			url = u;
			imageView = i;
			sampleSize = s;
			// Reads mListener, which displayImage set just before queuing this load.
			listener = mListener;
			if(p!=null) {
				progressBar = p;
				// The bar becomes visible on the calling thread at the moment the load is queued.
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	public void deleteCache(String url) {
		// Removes one URL from both caches, so the next displayImage for it downloads again.
		memoryCache.delete(url);
		fileCache.deleteFile(url);
	}

	public void replaceValue(String url, Bitmap bitmap) {
		memoryCache.replace(url,bitmap);
	}

	private void clearCache() {
		memoryCache.clear();
		fileCache.clear();
	}

}
