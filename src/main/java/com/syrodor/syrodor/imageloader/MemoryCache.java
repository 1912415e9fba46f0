package com.syrodor.syrodor.imageloader;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Downloaded bitmaps by URL, least recently used dropped first, within an eighth of the heap.
 */
public class MemoryCache {

	private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};

	/**
	 * The bitmap for url, or null when it is not kept (or url is null).
	 */
	public Bitmap get(String url) {
		if (url == null)
			return null;
		return mCache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}

	public void replace(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}

	public void delete(String url) {
		mCache.remove(url);
	}

	public void clear() {
		mCache.evictAll();
	}
}
