/*
 * On start-up, stores itself in a static field, loads five typefaces from the assets, creates the
 * server and local image loaders, and records the screen width and density. Every other method
 * hands out one of these values or reads and writes the shared unread count and product list.
 * These values are set only in onCreate, so they exist only after the application has been
 * created.
 */
package com.syrodor.syrodor.common;

import android.app.Application;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.imageloader.LocalImageLoader;
import com.syrodor.syrodor.imageloader.ServerImageLoader;

import java.util.List;

/**
 * The application: loads the fonts and image loaders once and keeps the screen size, the unread
 * message count and the cached list of the user's own products for every screen.
 */
public class App extends Application {

	/**
	 * Stays null until onCreate runs, so getInstance returns null before that.
	 */
	private static App mInstance;

	private Typeface mFontNormal, mFontBold, mFontBlack, mFontLight, mFontMedium;
	private ServerImageLoader mImageLoader;
	private LocalImageLoader mLocalImageLoader;
	private int mScreen_width;
	private float mScreen_density;
	private int mMessageUnreadCount;
	private List<ProductDetails> mListMyProducts;

	public static App getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance already returns this application while the rest of
		// onCreate runs.
		mInstance = this;

		mFontNormal = Typeface.createFromAsset(getAssets(), "fonts/normal.ttf");
		mFontBold = Typeface.createFromAsset(getAssets(), "fonts/bold.ttf");
		mFontBlack = Typeface.createFromAsset(getAssets(), "fonts/black.ttf");
		mFontLight = Typeface.createFromAsset(getAssets(), "fonts/light.ttf");
		mFontMedium = Typeface.createFromAsset(getAssets(), "fonts/medium.ttf");

		mImageLoader = ServerImageLoader.newInstance(this);
		mLocalImageLoader = LocalImageLoader.newInstance(this);

		// Width in pixels and density are read once here and never refreshed, so a later rotation
		// or display change still leaves the start-up values in place.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mScreen_width = metrics.widthPixels;
		mScreen_density = metrics.density;
	}

	public Typeface getFontNormal() {
		return mFontNormal;
	}

	public Typeface getFontBold() {
		return mFontBold;
	}

	public Typeface getFontBlack() {
		return mFontBlack;
	}

	public Typeface getFontLight() {
		return mFontLight;
	}

	public Typeface getFontMedium() {
		return mFontMedium;
	}

	public ServerImageLoader getImageLoader() {
		return mImageLoader;
	}

	public LocalImageLoader getLocalImageLoader() {
		return mLocalImageLoader;
	}

	public int getScreen_width() {
		return mScreen_width;
	}

	public float getScreen_density() {
		return mScreen_density;
	}

	/**
	 * Starts at 0 and changes only through the setter; nothing here counts messages itself.
	 */
	public int getMessageUnreadCount() {
		return mMessageUnreadCount;
	}

	public void setMessageUnreadCount(int messageUnreadCount) {
		mMessageUnreadCount = messageUnreadCount;
	}

	/**
	 * The user's own products as last loaded, or null when they must be loaded again.
	 */
	public List<ProductDetails> getListMyProducts() {
		return mListMyProducts;
	}

	public void setListMyProducts(List<ProductDetails> listMyProducts) {
		mListMyProducts = listMyProducts;
	}
}
