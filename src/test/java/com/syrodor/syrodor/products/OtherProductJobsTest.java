/*
 * Shows someone else's product in ProductOthersDetailsActivity and checks each of its actions. It
 * also provides the static helpers newDeal, signIn and text, which OfferJobsTest uses as well.
 * newDeal posts a new_deal request with generated photos, and signIn registers and logs in a user
 * and sets the GPS last known location near the deals. The test opens the product by deal id and
 * checks distance, photos, the full-screen viewer, favourite, profile, call, share, report and the
 * result returned on close.
 */
package com.syrodor.syrodor.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.TestSupport;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.AppPreferences;
import com.syrodor.syrodor.common.BaseActivity;
import com.syrodor.syrodor.profile.ProfileOtherUserActivity;
import com.syrodor.syrodor.widget.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** Someone else's product, as ProductOthersDetailsActivity shows it. */
@RunWith(RobolectricTestRunner.class)
public class OtherProductJobsTest {

	/**
	 * The host activity serves as the context for API calls and as the launcher of the product
	 * screen.
	 */
	private final BaseActivity mHost = Robolectric.buildActivity(BaseActivity.class).setup().get();

	/** The owner's new deal, sent through new_deal with that many photos, in Oslo or at the latitude and longitude given. */
	public static ProductDetails newDeal(Activity activity, RegistrationRequesResponse owner, String title, String price,
			int photos, String... place) throws Exception {
		ProductDetails deal = new ProductDetails();
		deal.setURL("http://api.tradeapp.example/?c=deal&func=new_deal");
		deal.setUserId(owner.getUserId());
		deal.setTitle(title);
		deal.setDescription(title + " in good shape");
		deal.setPrice(price);
		deal.setCurrency("EUR");
		// When place is given it must hold the latitude at index 0 and the longitude at index 1.
		// Otherwise the deal sits at 59.91, 10.75.
		deal.setLatitude(place.length > 0 ? place[0] : "59.91");
		deal.setLongitude(place.length > 0 ? place[1] : "10.75");
		deal.setProductAddress("Main street 1");
		deal.setCategoryId("1");
		deal.setFilterType("");
		deal.setPhone("5551234");
		// Each photo is a separate 8×8 PNG in a temporary file. When photos is 0 the list of
		// attached images is empty.
		ArrayList<String> paths = new ArrayList<>();
		for (int i = 0; i < photos; i++) {
			File file = File.createTempFile("photo", ".png");
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
			paths.add(file.getPath());
		}
		deal.setListAttachedImage(paths);
		// The returned details come from the server's reply, so they carry the deal id and the
		// photo entries that the tests read.
		return TestSupport.call(activity, deal);
	}

	/** A signed-in user at the deals' place, as the GPS tells it. */
	public static RegistrationRequesResponse signIn(Activity activity, String firstName) {
		RegistrationRequesResponse me = TestSupport.register(activity, firstName, TestSupport.uniqueEmail());
		TestSupport.logIn(me);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(59.92);
		location.setLongitude(10.76);
		// The location is stamped with the current time.
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
		// The fix is placed on the app's LocationManager, which is the one the screens read from,
		// at 59.92, 10.76.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		return me;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheDealWithItsPhotosAndActions() throws Exception {
		RegistrationRequesResponse owner = TestSupport.register(mHost, "Bob", TestSupport.uniqueEmail());
		ProductDetails deal = newDeal(mHost, owner, "Red bike", "120", 2);
		// Ann signs in after Bob's deal exists, so she is the one viewing it and the deal belongs
		// to someone else.
		signIn(mHost, "Ann");

		// The owner's products and the swap offers open it by deal id: get_deal_info fills it.
		ProductOthersDetailsActivity.launch(mHost, deal.getDealId(), null, null, null);
		ProductOthersDetailsActivity product = Robolectric.buildActivity(ProductOthersDetailsActivity.class,
				shadowOf(mHost).getNextStartedActivity()).setup().get();
		TestSupport.await(() -> "Red bike".equals(text(product, R.id.tvTitle)));
		assertEquals("Bob Tester", text(product, R.id.tvProductOwnerName));
		// 59.92, 10.76 and 59.91, 10.75 are about 1.2 km apart (about 1.11 km north and 0.56 km
		// east), and the screen shows this as 1.
		assertEquals("1 " + product.getString(R.string.km_away), text(product, R.id.tvDistance));

		// The photo pager opens the full-screen viewer at the photo tapped.
		ViewPager pager = product.findViewById(R.id.vpImagePager);
		assertEquals(2, pager.getAdapter().getCount());
		pager.getChildAt(0).findViewById(R.id.ivProductImage).performClick();
		Intent viewer = shadowOf(product).getNextStartedActivity();
		assertEquals(ImageFullScreenActivity.class.getName(), viewer.getComponent().getClassName());
		ImageFullScreenActivity fullScreen = Robolectric.buildActivity(ImageFullScreenActivity.class, viewer).setup().get();
		// The viewer opens at the tapped first photo. Its title counts from 1 over the pager's two
		// photos.
		assertEquals("1/2", text(fullScreen, R.id.tvTitle));
		ViewPager photos = fullScreen.findViewById(R.id.vpFullScreenImage);
		photos.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/2", text(fullScreen, R.id.tvTitle));
		String url = deal.getListDealPhotos().get(1).getDealPhoto();
		// Sharing needs the photo's bitmap, so the test waits until the image loader holds the
		// second photo.
		TestSupport.await(() -> App.getInstance().getImageLoader().getBitmap(url) != null);
		fullScreen.findViewById(R.id.ivShare).performClick();
		Intent share = shadowOf(fullScreen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertNotNull(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
		// A swipe up closes it, and so does OK.
		TouchImageView photo = photos.findViewWithTag(1);
		long time = SystemClock.uptimeMillis();
		// The finger moves from y 300 to y 100 within 20 ms, an upward swipe, which finishes the
		// viewer.
		photo.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 300, 0));
		photo.onTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
		photo.onTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 50, 100, 0));
		assertTrue(fullScreen.isFinishing());
		// The viewer is built again from the same intent to check the OK button separately.
		ImageFullScreenActivity again = Robolectric.buildActivity(ImageFullScreenActivity.class, viewer).setup().get();
		again.findViewById(R.id.tvOk).performClick();
		assertTrue(again.isFinishing());

		// Favourite, then the owner's profile, call, share and report.
		product.findViewById(R.id.ivFavorites).performClick();
		// The favourite request is asynchronous, so the test polls get_deal_info as the signed-in
		// user until isFavoured reads yes.
		TestSupport.await(() -> "yes".equalsIgnoreCase(TestSupport.call(mHost, info(deal)).getIsFavoured()));

		product.findViewById(R.id.llUserDetails).performClick();
		Intent profile = shadowOf(product).getNextStartedActivity();
		assertEquals(owner.getUserId(), profile.getStringExtra(ProfileOtherUserActivity.OTHER_USER_ID));

		product.findViewById(R.id.ibCall).performClick();
		// The dial Uri uses the phone number that newDeal set on the deal.
		assertEquals("tel:5551234", shadowOf(product).getNextStartedActivity().getDataString());

		product.findViewById(R.id.ivShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvShare).performClick();
		// The share text carries a product link containing the deal id, and the abuse report's
		// subject ends with it.
		assertTrue(shadowOf(product).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
				.contains("/product/" + deal.getDealId() + "/"));
		product.findViewById(R.id.ivShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvReportAbuse).performClick();
		assertTrue(shadowOf(product).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT)
				.endsWith(deal.getDealId()));

		product.findViewById(R.id.ivCross).performClick();
		// Closing returns the favourite state as "Yes", so the opener can update its own copy.
		assertEquals("Yes", shadowOf(product).getResultIntent().getStringExtra("isFavoured"));
	}

	private ProductDetails info(ProductDetails deal) {
		ProductDetails info = new ProductDetails();
		info.setURL("http://api.tradeapp.example/?c=deal&func=get_deal_info");
		// The user id is read from the stored preferences, which makes it the signed-in viewer's
		// own view of the deal, including their favourite flag.
		info.setUserId(new AppPreferences().getString("UserId"));
		info.setDealId(deal.getDealId());
		return info;
	}
}
