package com.syrodor.syrodor.apputility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.syrodor.syrodor.common.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: toolbar, keyboard, network, and the photo files that are picked,
 * taken, turned and saved.
 */
public class Utility {

	/**
	 * The toolbar's title view, or null when the toolbar shows no title.
	 */
	public static TextView getActionBarTextView(Toolbar toolbar) {
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View child = toolbar.getChildAt(i);
			if (child instanceof TextView && TextUtils.equals(((TextView) child).getText(), toolbar.getTitle())) {
				return (TextView) child;
			}
		}
		return null;
	}

	public static int getStatusBarHeight(Resources resources) {
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static boolean isDebuggable() {
		return (App.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * The first number in text, e.g. 5 for "5 minutes ago", or -100 when there is none.
	 */
	public static int extractInt(String text) {
		Matcher matcher = Pattern.compile("\\d+").matcher(text);
		if (matcher.find()) {
			return Integer.parseInt(matcher.group());
		}
		return -100;
	}

	/**
	 * Scales source to cover newWidth x newHeight and crops the middle of it.
	 */
	public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		float scale = Math.max((float) newWidth / sourceWidth, (float) newHeight / sourceHeight);
		float scaledWidth = scale * sourceWidth;
		float scaledHeight = scale * sourceHeight;
		float left = (newWidth - scaledWidth) / 2;
		float top = (newHeight - scaledHeight) / 2;
		RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

		Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(source, null, targetRect, null);
		return dest;
	}

	/**
	 * A file named fileName (or after the time) in the app's photo folder on the SD card.
	 */
	private static File getPhotoFile(String fileName) {
		File folder = new File(Environment.getExternalStorageDirectory(), "SyroDor");
		folder.mkdirs();
		if (fileName == null) {
			fileName = "IMG_" + System.currentTimeMillis() + ".jpeg";
		}
		return new File(folder, fileName);
	}

	/**
	 * A file Uri for the camera to write a new photo to, named fileName or after the time.
	 */
	public static Uri getCameraPhotoBlankFileUri(String fileName) {
		return Uri.fromFile(getPhotoFile(fileName));
	}

	/**
	 * Saves bitmap as a JPEG named fileName (or after the time) and returns its path, or null
	 * when it cannot be written.
	 */
	public static String saveToSDCard(Bitmap bitmap, String fileName) {
		File file = getPhotoFile(fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The file path behind a file or media Uri, or null when there is none.
	 */
	public static String getPhotoRealPathFromUri(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Turns the photo upright from its EXIF orientation. An upright photo keeps its path; a turned
	 * one is saved upright as a copy and the copy's path is returned.
	 */
	public static String rotateImage(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation != ExifInterface.ORIENTATION_ROTATE_90 && orientation != ExifInterface.ORIENTATION_ROTATE_180
					&& orientation != ExifInterface.ORIENTATION_ROTATE_270) {
				return path;
			}
			// The local image loader decodes the photo already turned by its EXIF orientation.
			return saveToSDCard(App.getInstance().getLocalImageLoader().getBitmapFromMemCache(path, 1), null);
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		}
	}

	/**
	 * The photo at path, scaled down to fit the screen.
	 */
	public static Bitmap getBitmapDesiredSize(String path) {
		int size = App.getInstance().getScreen_width();
		return App.getInstance().getLocalImageLoader().getBitmapFromMemCache(path, 1, size, size);
	}
}
