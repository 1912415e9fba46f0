/*
 * Drives a seller's own-product screen end to end under Robolectric, against the backend reached
 * through TestSupport. The test seeds users, a deal with two photos, one swap and bids, then opens
 * the deal from My products and works through the Swaps, Bids and Info tabs of one
 * ProductOwnDetailsActivity. Finally it recreates that activity to check that the kept tabs are
 * rebuilt. The offer helper posts swaps and bids. The page helper idles the main looper before
 * reading a tab's fragment view. openChat waits for a tab's rows, taps the top one and reads the
 * chat intent it starts.
 */
package com.syrodor.syrodor.products;

import static com.syrodor.syrodor.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.TestSupport;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.bean.SwapBidsInfo;
import com.syrodor.syrodor.chat.ChatActivity;
import com.syrodor.syrodor.drawerpanel.DrawerActivity;
import com.syrodor.syrodor.marketplace.MarketFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** An own product's details, opened from My products: its Info, Swaps and Bids tabs. */
@RunWith(RobolectricTestRunner.class)
public class OwnProductJobsTest {

	/**
	 * A bare activity that serves only as the Context for the backend and fixture helpers; JUnit
	 * builds a fresh one for each test instance.
	 */
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void ownProductShowsInfoSharesAndListsSwapsAndBidsThatOpenTheirChats() {
		RegistrationRequesResponse seller = TestSupport.register(mActivity, "Ola", TestSupport.uniqueEmail());
		RegistrationRequesResponse per = TestSupport.register(mActivity, "Per", TestSupport.uniqueEmail());
		RegistrationRequesResponse liv = TestSupport.register(mActivity, "Liv", TestSupport.uniqueEmail());
		// Uploading a photo for this bidder makes the top Bids row show a loaded picture instead
		// of the default icon, which the refresh check further down relies on.
		liv.setURL("http://api.tradeapp.example/?c=user&func=updateprofileimage");
		liv.setProfilePhoto(MarketFixture.jpeg(mActivity));
		TestSupport.call(mActivity, liv);
		ProductDetails guitar = MarketFixture.newDeal(mActivity, seller, "Guitar", MarketFixture.jpeg(mActivity), MarketFixture.jpeg(mActivity));
		// A swap names the offering user's own deal as the product given in exchange; its swap id
		// is what the Swaps row must later hand to the chat.
		String swapId = offer(per, guitar, "new_swap", MarketFixture.newDeal(mActivity, per, "Amp").getDealId()).getSwapId();
		offer(per, guitar, "new_bid", null);
		// This is the newest bid, so it is expected at the top of the Bids tab, and its id is kept
		// to check the chat it opens.
		String livBidId = offer(liv, guitar, "new_bid", null).getBidId();
		TestSupport.logIn(seller);
		ActivityController<DrawerActivity> controller = AddProductJobsTest.myProducts();
		MarketFixture.row((RecyclerView) controller.get().findViewById(R.id.rvMarketPlace), 0).performClick();
		// The row click only records the started intent; the drawer is then paused and stopped, as
		// it would be when the new screen covers it.
		Intent ownIntent = shadowOf(controller.get()).getNextStartedActivity();
		controller.pause().stop();
		// Building the details screen from the captured intent gives it exactly the extras the
		// list put there.
		ActivityController<ProductOwnDetailsActivity> ownController = Robolectric.buildActivity(ProductOwnDetailsActivity.class, ownIntent).setup();
		ProductOwnDetailsActivity own = ownController.get();
		ViewPager pager = own.findViewById(R.id.pager);
		// Each tab title is prefixed with its count: one swap on tab 1 and two bids on tab 2 at
		// this point.
		assertEquals("1 " + own.getString(R.string.swaps_text), pager.getAdapter().getPageTitle(1));
		assertEquals("2 " + own.getString(R.string.bids_text), pager.getAdapter().getPageTitle(2));

		pager.setCurrentItem(1);
		SwapBidsInfo swap = openChat(own, page(pager, 1), 1);
		assertEquals("swap", swap.getSwapOrBidType());
		assertEquals(swapId, swap.getSwapId());
		assertEquals(per.getUserId(), swap.getFromId());
		pager.setCurrentItem(2);
		SwapBidsInfo bid = openChat(own, page(pager, 2), 2);
		assertEquals("bid", bid.getSwapOrBidType());
		assertEquals(livBidId, bid.getBidId());
		// A bid from Kai, who has no photo, takes the top row that showed Liv's photo.
		RecyclerView bids = page(pager, 2).findViewById(R.id.rvMarketPlace);
		// Drawables loaded from the same resource share a ConstantState, so comparing against this
		// one tells the default icon apart from a loaded photo.
		Drawable.ConstantState icon = own.getResources().getDrawable(R.drawable.ic_profile_round_list).getConstantState();
		// Waiting until the photo has loaded means the later return to the icon proves that the
		// row was rebound, not just never filled.
		await(() -> ((ImageView) MarketFixture.row(bids, 0).findViewById(R.id.ivProfilePic)).getDrawable().getConstantState() != icon);
		offer(TestSupport.register(mActivity, "Kai", TestSupport.uniqueEmail()), guitar, "new_bid", null);
		SwipeRefreshLayout refresh = page(pager, 2).findViewById(R.id.SwipeRefreshLayout);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
		// View type 1 marks a data row, so this waits for three bids with a bid, not some other
		// row kind, in the last position.
		await(() -> bids.getAdapter().getItemCount() == 3 && bids.getAdapter().getItemViewType(2) == 1);
		// The top row now holds the newest bid, whose sender has no photo, so a recycled row that
		// still showed the old photo would fail here.
		assertEquals(icon, ((ImageView) MarketFixture.row(bids, 0).findViewById(R.id.ivProfilePic)).getDrawable().getConstantState());

		pager.setCurrentItem(0);
		View info = page(pager, 0);
		assertEquals("25 €", ((TextView) info.findViewById(R.id.tvPrice)).getText().toString());
		assertEquals("Main street 1, Oslo", ((TextView) info.findViewById(R.id.tvLocation)).getText().toString());
		ViewGroup photos = info.findViewById(R.id.llImages);
		assertEquals(2, photos.getChildCount());
		((ViewGroup) photos.getChildAt(1)).getChildAt(0).performClick();
		Intent fullScreen = shadowOf(own).getNextStartedActivity();
		assertEquals(ImageFullScreenActivity.class.getName(), fullScreen.getComponent().getClassName());
		// The full-screen viewer receives both photo URLs, plus index 1 for the photo that was
		// tapped.
		assertEquals(2, fullScreen.getStringArrayListExtra("LIST_IMAGE").size());
		assertEquals(1, fullScreen.getIntExtra("CURRENT_POSITION", -1));
		info.findViewById(R.id.llShare).performClick();
		Intent share = shadowOf(own).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text is the title, a blank line, then a web link built from the deal id and
		// the title.
		assertEquals("Guitar\n\nhttp://www.marketplace.example/product/" + guitar.getDealId() + "/Guitar", share.getStringExtra(Intent.EXTRA_TEXT));

		// A rotation on the Swaps tab: the system rebuilds the Info and Swaps tabs it kept.
		pager.setCurrentItem(1);
		// After recreate() the old views belong to the destroyed instance, so the pager and its
		// pages must be looked up again.
		own = ownController.recreate().get();
		pager = own.findViewById(R.id.pager);
		assertEquals("Guitar", ((TextView) page(pager, 0).findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(swapId, openChat(own, page(pager, 1), 1).getSwapId());
	}

	/**
	 * Posts one offer on a deal: func picks the backend action, and productIds carries the offered
	 * deal's id for a swap or null for a bid. Returns the parsed reply from TestSupport.call.
	 */
	private ProductDetails offer(RegistrationRequesResponse from, ProductDetails deal, String func, String productIds) {
		ProductDetails offer = new ProductDetails();
		offer.setURL("http://api.tradeapp.example/?c=deal&func=" + func);
		offer.setUserId(from.getUserId());
		offer.setDealId(deal.getDealId());
		offer.setProductId(productIds);
		return TestSupport.call(mActivity, offer);
	}

	/** The view of the tab's page, which the pager keeps while it is shown or next to the one shown. */
	private static View page(ViewPager pager, int tab) {
		// Idling the main looper for 100 ms lets posted pager layout and fragment work run before
		// the view is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// instantiateItem serves as a lookup of the fragment for that position, and the cast
		// assumes the pages are support Fragments.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
	}

	/** Waits for the tab's offers and taps the newest: the chat it opens, with its type. */
	private static SwapBidsInfo openChat(ProductOwnDetailsActivity own, View page, int offers) {
		RecyclerView rv = page.findViewById(R.id.rvMarketPlace);
		// Waits for exactly `offers` rows, with the last one a data row of type 1.
		await(() -> rv.getAdapter().getItemCount() == offers && rv.getAdapter().getItemViewType(offers - 1) == 1);
		// Row 0 holds the newest offer.
		MarketFixture.row(rv, 0).performClick();
		Intent chat = shadowOf(own).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		SwapBidsInfo info = chat.getParcelableExtra("SwapBidsInfo");
		// The type travels as a separate string extra, so it is copied onto the parcel so that
		// callers can check everything on one object.
		info.setSwapOrBidType(chat.getStringExtra("swapOrBidType"));
		return info;
	}
}
