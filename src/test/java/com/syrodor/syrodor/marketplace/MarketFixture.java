/*
 * Builds deals, photo files, a device location and list gestures for the marketplace and message
 * tests. newDeal fills a ProductDetails request and returns what TestSupport.call gives back, and
 * jpeg supplies the photo paths it attaches. setDeviceLocation sets a GPS fix on Robolectric's
 * LocationManager shadow for the app to read. pullToRefresh, row and title act on a screen that is
 * already built, and row idles the main looper so the row exists before it is looked up. The class
 * holds no state.
 */
package com.syrodor.syrodor.marketplace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.TestSupport;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Deals, photos and the device location for the marketplace and product tests. */
public final class MarketFixture {

	private MarketFixture() {
	}

	/** A deal at 60.91, 10.75 for 25 €, with the given photos, made through new_deal. */
	public static ProductDetails newDeal(Activity activity, RegistrationRequesResponse owner, String title, String... photos) {
		// The caller gets the object returned by TestSupport.call, not this request, so server-set
		// fields such as the deal photo URLs come from that result.
		ProductDetails deal = new ProductDetails();
		deal.setURL("http://api.tradeapp.example/?c=deal&func=new_deal");
		deal.setUserId(owner.getUserId());
		deal.setTitle(title);
		deal.setDescription("A " + title);
		deal.setPrice("25");
		deal.setCurrency("EUR");
		deal.setCategoryId("2");
		deal.setFilterType("");
		deal.setProductAddress("Main street 1, Oslo");
		deal.setLatitude("60.91");
		deal.setLongitude("10.75");
		// Copied into a new ArrayList, so a call with no photos sends an empty list.
		deal.setListAttachedImage(new ArrayList<String>(Arrays.asList(photos)));
		return TestSupport.call(activity, deal);
	}

	/** A real JPEG file, as a gallery or camera would give. */
	public static String jpeg(Context context) {
		// The nanoTime suffix gives each call its own file, so the two photos of one deal get two
		// distinct paths.
		return jpeg(new File(context.getCacheDir(), "photo" + System.nanoTime() + ".jpg"));
	}

	public static String jpeg(File file) {
		try {
			// The parent directories are created first so that ImageIO can open the file; an
			// IOException becomes an AssertionError and fails the test.
			file.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", file);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return file.getAbsolutePath();
	}

	public static void setDeviceLocation(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix is stamped with the current time and set as the last known GPS location, with
		// that provider switched on.
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** What the swipe gesture does when it is released past the trigger. */
	public static void pullToRefresh(Activity activity) {
		SwipeRefreshLayout layout = activity.findViewById(R.id.SwipeRefreshLayout);
		// No touch is simulated: the listener is read from the layout's private field and called
		// directly, so if none was set the call throws a NullPointerException.
		SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
		listener.onRefresh();
	}

	/** The row at the position, scrolled to and laid out. */
	public static View row(RecyclerView rv, int position) {
		rv.scrollToPosition(position);
		// Idling 100 ms lets the scroll lay out the row; if it is still absent,
		// findViewHolderForAdapterPosition returns null and reading itemView throws.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The title of the product at the position. */
	public static String title(RecyclerView rv, int position) {
		return ((TextView) row(rv, position).findViewById(R.id.tvTitle)).getText().toString();
	}
}
