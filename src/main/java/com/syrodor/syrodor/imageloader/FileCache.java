/*
 * Keeps downloaded images as files in an "images" folder under the cache directory, each named by
 * its URL's hash code. getFile only builds that path and does not check whether the file exists.
 */
package com.syrodor.syrodor.imageloader;

import android.content.Context;

import java.io.File;

/**
 * Downloaded image files in the app's cache folder, one per URL.
 */
public class FileCache {

	private File mCacheDir;

	public FileCache(Context context) {
		mCacheDir = new File(context.getCacheDir(), "images");
		mCacheDir.mkdirs();
	}

	public File getFile(String url) {
		return new File(mCacheDir, String.valueOf(url.hashCode()));
	}

	public void deleteFile(String url) {
		getFile(url).delete();
	}

	public void clear() {
		// listFiles returns null when the folder is missing or cannot be read, hence the check.
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
