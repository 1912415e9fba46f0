package com.syrodor.syrodor.drawerpanel;

import static com.syrodor.syrodor.TestSupport.await;
import static com.syrodor.syrodor.marketplace.MarketFixture.row;
import static com.syrodor.syrodor.products.OtherProductJobsTest.newDeal;
import static com.syrodor.syrodor.products.OtherProductJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.TestSupport;
import com.syrodor.syrodor.adapters.SearchListAdapter;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.common.BaseActivity;
import com.syrodor.syrodor.products.ProductOthersDetailsActivity;
import com.syrodor.syrodor.profile.ProfileOtherUserActivity;
import com.syrodor.syrodor.widget.rangeseekbar.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


/** SearchActivity, opened by the marketplace's search and filter icons. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	private final BaseActivity mHost = Robolectric.buildActivity(BaseActivity.class).setup().get();

	/** The marketplace, loaded, then SearchActivity as its toolbar icon opens it. */
	private ActivityController<SearchActivity> openSearch(int menuItem) {
		DrawerItemFragment.currentDrawerItem = ""; // as a drawer left by an earlier test would not have reset it
		ActivityController<DrawerActivity> controller = Robolectric.buildActivity(DrawerActivity.class).setup();
		DrawerActivity drawer = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView market = drawer.findViewById(R.id.rvMarketPlace);
		await(() -> market.getAdapter().getItemCount() == 10 && market.getAdapter().getItemViewType(9) == 1);
		shadowOf(drawer).clickMenuItem(menuItem);
		Intent intent = shadowOf(drawer).getNextStartedActivity();
		controller.pause().stop().destroy();
		ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return search;
	}

	private static RecyclerView list(SearchActivity search, Class<? extends Fragment> tab) {
		for (Fragment fragment : search.getSupportFragmentManager().getFragments())
			if (tab.isInstance(fragment))
				return fragment.getView().findViewById(R.id.rvSearch);
		throw new AssertionError("no " + tab.getSimpleName());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Submits the query as the keyboard's search key does. */
	private static void send(SearchActivity search, String query) {
		EditText etSearch = search.findViewById(R.id.etSearch);
		etSearch.setText(query);
		etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Submits the query and waits for the server's rows. */
	private static void submit(SearchActivity search, RecyclerView rv, String query) {
		send(search, query);
		await(() -> rv.getAdapter().getItemCount() > 0 && rv.getAdapter().getItemViewType(rv.getAdapter().getItemCount() - 1) != 2);
	}

	/** Lets a reply to an earlier request that is still on its way arrive. */
	private static void settle() throws InterruptedException {
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the thumb nearest the stop "from" to the stop "to" (stops are spread evenly along the bar). */
	private static void slide(RangeSeekBar bar, int from, int to, int stops) {
		float step = bar.getWidth() / (float) (stops - 1);
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from * step, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to * step, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to * step, 5, 0));
	}

	@Test
	public void searchesProductsAndUsersSuggestsPagesClearsAndOpensResults() throws Exception {
		String name = "Zed" + System.nanoTime();
		RegistrationRequesResponse owner = TestSupport.register(mHost, name, TestSupport.uniqueEmail());
		for (int i = 1; i <= 12; i++)
			newDeal(mHost, owner, "Kayak " + i, String.valueOf(i * 10), 0);
		String namesakes = "Yul" + System.nanoTime();
		for (int i = 0; i < 11; i++)
			TestSupport.register(mHost, namesakes, TestSupport.uniqueEmail());
		signIn(mHost, "Eve");
		ActivityController<SearchActivity> controller = openSearch(R.id.mnu_search);
		SearchActivity search = controller.get();
		RecyclerView products = list(search, SearchProductFragment.class);

		// Suggestions come from the marketplace's list (its newest ten deals) as the user types.
		assertEquals(10, products.getAdapter().getItemCount());
		((EditText) search.findViewById(R.id.etSearch)).setText("kayak 1");
		assertEquals(3, products.getAdapter().getItemCount());
		assertEquals("Kayak 12", text(row(products, 0), R.id.tvTitle));

		submit(search, products, "no such thing");
		assertEquals(search.getString(R.string.no_search_result), text(row(products, 0), R.id.tvNoProductInfo));

		// Clearing brings the suggestions back.
		search.findViewById(R.id.ibClearSearch).performClick();
		assertEquals("", ((EditText) search.findViewById(R.id.etSearch)).getText().toString());
		assertTrue(products.getAdapter() instanceof SearchListAdapter);
		assertEquals(10, products.getAdapter().getItemCount());

		// The users tab: search_user, and a row opens the profile.
		ViewPager pager = search.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView users = list(search, SearchUserFragment.class);
		submit(search, users, "nobody" + System.nanoTime());
		assertEquals(search.getString(R.string.no_search_result), text(row(users, 0), R.id.tvNoProductInfo));
		// A new search while the last one still loads: only the new one's rows are shown.
		send(search, namesakes);
		submit(search, users, name);
		settle();
		assertEquals(1, users.getAdapter().getItemCount());
		row(users, 0).performClick();
		Intent profile = shadowOf(search).getNextStartedActivity();
		assertEquals(owner.getUserId(), profile.getStringExtra(ProfileOtherUserActivity.OTHER_USER_ID));
		// search_user pages through every match too (COUNT is a page count).
		submit(search, users, namesakes);
		assertEquals(10, users.getAdapter().getItemCount());
		users.scrollBy(0, 10000);
		await(() -> users.getAdapter().getItemCount() == 11 && users.getAdapter().getItemViewType(10) == 1);

		// search_deal pages through every match, and a row opens the product.
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		send(search, "kayak 1");
		submit(search, products, "kayak");
		settle();
		assertEquals(10, products.getAdapter().getItemCount());
		products.scrollBy(0, 10000);
		await(() -> products.getAdapter().getItemCount() == 12 && products.getAdapter().getItemViewType(11) == 1);
		assertEquals("Kayak 1", text(row(products, 11), R.id.tvTitle));
		row(products, 0).performClick();
		Intent product = shadowOf(search).getNextStartedActivity();
		assertEquals(ProductOthersDetailsActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("Kayak 12", ((ProductDetails) product.getParcelableExtra("SELECTED_PRODUCT")).getTitle());

		// A rotation: the system rebuilds the tabs it kept, which suggest from the marketplace's list again.
		search = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, list(search, SearchProductFragment.class).getAdapter().getItemCount());
		assertEquals(1, list(search, SearchUserFragment.class).getAdapter().getItemCount());
	}

	@Test
	public void filterNarrowsByPriceAndDistance() throws Exception {
		RegistrationRequesResponse owner = TestSupport.register(mHost, "Yan", TestSupport.uniqueEmail());
		for (int i = 0; i < 8; i++)
			newDeal(mHost, owner, "Paddle " + i, "100", 0);
		newDeal(mHost, owner, "Canoe cheap", "10", 0);
		newDeal(mHost, owner, "Canoe", "30", 0);
		newDeal(mHost, owner, "Canoe in Bergen", "50", 0, "60.39", "5.32");
		signIn(mHost, "Fay");
		SearchActivity search = openSearch(R.id.mnu_filter).get();

		// Prices from 25, within 250 km (the bars' stops: 0 10 25 ... 10000 and 0 1 5 10 25 50 100 250 500).
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		slide((RangeSeekBar) dialog.findViewById(R.id.rangebarPrice), 0, 2, 11);
		slide((RangeSeekBar) dialog.findViewById(R.id.rangebarDistance), 8, 7, 9);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView products = list(search, SearchProductFragment.class);
		await(() -> products.getAdapter().getItemCount() > 1 && products.getAdapter().getItemViewType(1) == 1);
		assertEquals("Canoe", text(row(products, 0), R.id.tvTitle));
		assertEquals("Paddle 7", text(row(products, 1), R.id.tvTitle));

		// The filter again, within 0 km: nothing, and the screen says so.
		shadowOf(search).clickMenuItem(R.id.mnu_filter);
		slide((RangeSeekBar) dialog.findViewById(R.id.rangebarDistance), 7, 0, 9);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		await(() -> products.getAdapter().getItemCount() == 1 && products.getAdapter().getItemViewType(0) == 0);
		assertEquals(search.getString(R.string.no_search_result), text(row(products, 0), R.id.tvNoProductInfo));

		// The users page and back clear the search text, which reaches the filtered products page too.
		ViewPager pager = search.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();

		// The placeholder on the toolbar takes a touch and brings back the search field and the tabs.
		View placeholder = search.findViewById(R.id.flSearchDisabled);
		assertTrue(placeholder.getHeight() > 0);
		long now = SystemClock.uptimeMillis();
		placeholder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, search.findViewById(R.id.flSearch).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.sliding_tabs).getVisibility());
	}
}
