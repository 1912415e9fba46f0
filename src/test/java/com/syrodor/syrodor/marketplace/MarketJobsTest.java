/*
 * Tests DrawerActivity's marketplace and my-products lists against deals posted through
 * TestSupport, plus ServerImageLoader on its own. The list tests register sellers, post deals, log
 * a user in, open the drawer, then wait with TestSupport.await for pages of ten, refresh,
 * load-more and the activity a row click starts. The loader test checks that a row keeps the photo
 * asked for last, and that a download cut short by a local socket server leaves no cached bitmap.
 * mActivity is a bare Activity used as the context for server calls and image views.
 */
package com.syrodor.syrodor.marketplace;

import static com.syrodor.syrodor.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.TestSupport;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.drawerpanel.DrawerActivity;
import com.syrodor.syrodor.imageloader.ServerImageLoader;
import com.syrodor.syrodor.products.AddProductActivity;
import com.syrodor.syrodor.products.OtherProductJobsTest;
import com.syrodor.syrodor.products.ProductOthersDetailsActivity;
import com.syrodor.syrodor.products.ProductOwnDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.imageio.ImageIO;

/** The marketplace and my products, DrawerActivity's first two items. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own bare activity.
	 */
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void marketplaceListsNearbyDealsRefreshesLoadsMoreAndOpensOne() throws Exception {
		RegistrationRequesResponse seller = TestSupport.register(mActivity, "Sam", TestSupport.uniqueEmail());
		// Bike 0 is posted first, so it is the oldest deal and ends up at position 11 once the
		// second page has loaded.
		OtherProductJobsTest.newDeal(mActivity, seller, "Bike 0", "5", 0, "", ""); // no place, so no distance; priced below the search filters
		for (int i = 1; i < 10; i++)
			MarketFixture.newDeal(mActivity, seller, "Bike " + i);
		MarketFixture.newDeal(mActivity, seller, "Bike 10", MarketFixture.jpeg(mActivity));
		TestSupport.logIn(TestSupport.register(mActivity, "Bo", TestSupport.uniqueEmail()));
		// The device sits at the deals' own coordinates, which gives 0 km on the rows.
		MarketFixture.setDeviceLocation(60.91, 10.75);

		DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		// Running the main looper's queued work lets the first page request start before the wait.
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView rv = drawer.findViewById(R.id.rvMarketPlace);
		// The wait needs ten rows with view type 1, the type of the titled deal rows here, at the
		// last position, so it passes only once a full page is in.
		await(() -> rv.getAdapter().getItemCount() == 10 && rv.getAdapter().getItemViewType(9) == 1);
		View row = MarketFixture.row(rv, 0);
		assertEquals("Bike 10", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("25 €", ((TextView) row.findViewById(R.id.tvPrice)).getText().toString());
		// the deal lies at the device's location, 111 km from the buyer's home
		assertEquals("0 " + drawer.getString(R.string.km_away), ((TextView) row.findViewById(R.id.tvDistance)).getText().toString());
		Drawable.ConstantState noImage = drawer.getResources().getDrawable(R.drawable.no_image).getConstantState();
		// Comparing constant states with no_image passes once the loader has replaced the
		// placeholder with Bike 10's photo.
		await(() -> ((ImageView) row.findViewById(R.id.ivProductImage)).getDrawable().getConstantState() != noImage); // the photo, not the placeholder

		MarketFixture.newDeal(mActivity, seller, "Bike new");
		MarketFixture.pullToRefresh(drawer);
		// The count stays 10 because refresh reloads page 1 in place: Bike new, Bike 10 … Bike 2.
		await(() -> rv.getAdapter().getItemCount() == 10 && "Bike new".equals(MarketFixture.title(rv, 0)));

		// Scrolling far past the end triggers load-more; page 2 holds the two oldest deals, Bike 1
		// and Bike 0, giving twelve rows.
		rv.scrollBy(0, 10000);
		await(() -> rv.getAdapter().getItemCount() > 10 && rv.getAdapter().getItemViewType(rv.getAdapter().getItemCount() - 1) == 1);
		assertEquals("Bike 0", MarketFixture.title(rv, 11));
		// Bike 0 was posted with an empty place, so its distance text stays blank.
		assertEquals("", ((TextView) MarketFixture.row(rv, 11).findViewById(R.id.tvDistance)).getText().toString());

		MarketFixture.row(rv, 0).performClick();
		// The shadow records the started intent instead of launching it; the clicked product
		// travels as the SELECTED_PRODUCT parcelable.
		Intent started = shadowOf(drawer).getNextStartedActivity();
		assertEquals(ProductOthersDetailsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Bike new", ((ProductDetails) started.getParcelableExtra("SELECTED_PRODUCT")).getTitle());
	}

	@Test
	public void myProductsListsOwnDealsLoadsMoreAddsAndOpensOne() {
		RegistrationRequesResponse seller = TestSupport.register(mActivity, "Kim", TestSupport.uniqueEmail());
		// Eleven lamps split as Lamp 10 … Lamp 1 on page 1 and Lamp 0 on page 2.
		for (int i = 0; i < 11; i++)
			MarketFixture.newDeal(mActivity, seller, "Lamp " + i);
		TestSupport.logIn(seller);

		DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView drawerItems = drawer.findViewById(R.id.rvDrawer);
		// The drawer entry at adapter position 2 switches the content to the seller's own deals,
		// shown in the same rvMarketPlace list.
		drawerItems.findViewHolderForAdapterPosition(2).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView rv = drawer.findViewById(R.id.rvMarketPlace);
		await(() -> rv.getAdapter().getItemCount() == 10 && rv.getAdapter().getItemViewType(9) == 1);
		View row = MarketFixture.row(rv, 0);
		assertEquals("Lamp 10", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		// No one has bid yet, so the row shows a count of 0.
		assertEquals("0 " + drawer.getString(R.string.bids_text), ((TextView) row.findViewById(R.id.tvBidCount)).getText().toString());

		rv.scrollBy(0, 10000);
		await(() -> rv.getAdapter().getItemCount() == 11 && rv.getAdapter().getItemViewType(10) == 1);
		assertEquals("Lamp 0", MarketFixture.title(rv, 10));

		MarketFixture.row(rv, 0).performClick();
		Intent started = shadowOf(drawer).getNextStartedActivity();
		// An own deal opens ProductOwnDetailsActivity, where the marketplace opened
		// ProductOthersDetailsActivity.
		assertEquals(ProductOwnDetailsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Lamp 10", ((ProductDetails) started.getParcelableExtra("SELECTED_PRODUCT")).getTitle());

		View add = drawer.findViewById(R.id.ibAddProduct);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		started = shadowOf(drawer).getNextStartedActivity();
		assertEquals(AddProductActivity.class.getName(), started.getComponent().getClassName());
		// getIntExtra defaults to 0 here, so a missing AddEditType extra fails the check.
		assertEquals(1, started.getIntExtra("AddEditType", 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a cut-off photo decodes in part, as on a device
	public void rowPhotoIsTheLastOneAskedForAndABrokenDownloadIsNotKept() throws Exception {
		RegistrationRequesResponse seller = TestSupport.register(mActivity, "Sam", TestSupport.uniqueEmail());
		ProductDetails deal = MarketFixture.newDeal(mActivity, seller, "Bike", MarketFixture.jpeg(mActivity), MarketFixture.jpeg(mActivity));
		// Photo URLs come from the server's copy of the deal, the ones the loader will fetch.
		String first = deal.getListDealPhotos().get(0).getDealPhoto(), second = deal.getListDealPhotos().get(1).getDealPhoto();
		ServerImageLoader loader = App.getInstance().getImageLoader();
		loader.displayImage(second, new ImageView(mActivity), null, 1);
		// The second photo is loaded into a throwaway view first, so it is already cached when the
		// row asks for it.
		await(() -> loader.getBitmap(second) != null);

		// A row asks for a photo, then is bound again to one already loaded before the first comes.
		LinearLayout layout = new LinearLayout(mActivity);
		ImageView row = new ImageView(mActivity);
		ProgressBar progress = new ProgressBar(mActivity);
		layout.addView(row);
		layout.addView(progress);
		mActivity.setContentView(layout);
		loader.displayImage(first, row, null, 1);
		// The row asks for the first photo and then for the cached second one, so the first
		// photo's download is still in flight when the row is rebound.
		loader.displayImage(second, row, null, 1);
		// another row loads the first photo too: once it has it, the first row's download is done
		loader.displayImage(first, new ImageView(mActivity), null, 1);
		await(() -> loader.getBitmap(first) != null);
		// The sleep and looper idle give any late result for the first photo time to reach the
		// row; assertSame then shows the row still holds the second photo's bitmap.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertSame(loader.getBitmap(second), ((BitmapDrawable) row.getDrawable()).getBitmap());

		// The connection drops halfway through the photo, the next try gets all of it.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A 1000×1000 image makes the JPEG big enough that half of it is a cut-off file.
		ImageIO.write(new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB), "jpg", bytes);
		byte[] photo = bytes.toByteArray();
		// Port 0 picks a free port; binding to loopback keeps the server local, and the backlog of
		// 5 lets connections wait for accept.
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			// The server answers two connections in turn: half the bytes for the first, all of
			// them for the second.
			for (int length : new int[] { photo.length / 2, photo.length })
				try (Socket socket = server.accept()) {
					// The request is read (up to 8192 bytes) and ignored; every path gets the same
					// photo.
					socket.getInputStream().read(new byte[8192]);
					OutputStream out = socket.getOutputStream();
					// One chunk is announced with its length in hex; the first reply closes
					// without the terminating zero-length chunk, so the body ends early.
					out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(length) + "\r\n").getBytes("UTF-8"));
					out.write(photo, 0, length);
					out.write((length < photo.length ? "\r\n" : "\r\n0\r\n\r\n").getBytes("UTF-8"));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
		}).start();
		String url = "http://127.0.0.1:" + server.getLocalPort() + "/photo.jpg";
		loader.displayImage(url, row, progress, 1);
		// The progress bar being hidden marks the end of the first attempt; a null bitmap shows
		// the partial photo was not cached.
		await(() -> progress.getVisibility() == View.GONE);
		assertNull(loader.getBitmap(url));
		// The second request reaches the second connection and gets the whole photo, which is then
		// cached.
		loader.displayImage(url, row, progress, 1);
		await(() -> loader.getBitmap(url) != null);
		server.close();
	}
}
