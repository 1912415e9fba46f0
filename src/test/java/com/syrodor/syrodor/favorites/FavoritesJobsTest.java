/*
 * Tests the favourites drawer item end to end. Two owners each list one deal, and a third user
 * favours both deals and both owners through the service before the drawer is set up, so its first
 * load already includes all four. openAndReturn and deliver together stand in for the system's
 * start-and-return cycle: the detail screen is built from the intent the drawer issued, and its
 * result is fed back while the drawer is stopped. The tab helper finds each tab's list by walking
 * nested fragment managers.
 */
package com.syrodor.syrodor.favorites;

import static com.syrodor.syrodor.TestSupport.await;
import static com.syrodor.syrodor.marketplace.MarketFixture.row;
import static com.syrodor.syrodor.products.OtherProductJobsTest.newDeal;
import static com.syrodor.syrodor.products.OtherProductJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.TestSupport;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.common.BaseActivity;
import com.syrodor.syrodor.drawerpanel.DrawerActivity;
import com.syrodor.syrodor.marketplace.MarketFixture;
import com.syrodor.syrodor.marketplace.MarketPlaceFragment;
import com.syrodor.syrodor.products.ProductOthersDetailsActivity;
import com.syrodor.syrodor.profile.ProfileOtherUserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/** The favourites drawer item, its products and users tabs. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobsTest {

	/**
	 * Used only as the context for the setup calls (register, newDeal, signIn, favour and the
	 * photo upload). It is a separate activity from the drawer under test.
	 */
	private final BaseActivity mHost = Robolectric.buildActivity(BaseActivity.class).setup().get();
	/**
	 * Built but not yet set up. The test calls setup() only after the favourites exist.
	 */
	private final ActivityController<DrawerActivity> mDrawer = Robolectric.buildActivity(DrawerActivity.class);

	/**
	 * Runs the drawer down through pause, stop and destroy after each test.
	 */
	@After
	public void closeDrawer() {
		mDrawer.pause().stop().destroy();
	}

	/**
	 * func is appended to the query text, so it must carry both the c value and the func
	 * parameter, as in "deal&func=favour_deal". The same ProductDetails bean serves user favours
	 * too: the user's id then goes in the deal id field, as the favour_user calls below do.
	 */
	private void favour(RegistrationRequesResponse me, String func, String id) {
		ProductDetails favour = new ProductDetails();
		favour.setURL("http://api.tradeapp.example/?c=" + func);
		favour.setUserId(me.getUserId());
		favour.setDealId(id);
		favour.setIsFavoured("Yes");
		// Fails at once unless the reply's status is SUCCESS, so a favour the server refused shows
		// up here and not as a wrong row count later.
		assertEquals("SUCCESS", TestSupport.call(mHost, favour).getStatusMsg());
	}

	/** The list of the favourites tab that the fragment shows. */
	private RecyclerView tab(Class<? extends Fragment> type) {
		// Searches three levels down: each fragment of the drawer, each of its children, and
		// inside any FavoritesFragment its tab fragments. The first tab of the requested type
		// wins. Both tabs keep their list under rvMarketPlace, so only the type tells them apart.
		for (Fragment item : mDrawer.get().getSupportFragmentManager().getFragments())
			for (Fragment favourites : item.getChildFragmentManager().getFragments())
				if (favourites instanceof FavoritesFragment)
					for (Fragment fragment : favourites.getChildFragmentManager().getFragments())
						if (type.isInstance(fragment))
							return fragment.getView().findViewById(R.id.rvMarketPlace);
		// Reached when no fragment of that type is attached under a FavoritesFragment.
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * For rows = 2 this checks for exactly two items and that item 1 has view type 1. This is how
	 * the tests tell a filled data row from a loading or empty one. rows must be at least 1.
	 */
	private static boolean loaded(RecyclerView rv, int rows) {
		return rv.getAdapter().getItemCount() == rows && rv.getAdapter().getItemViewType(rows - 1) == 1;
	}

	/** Opens the row's screen, lets it go back with its result, and hands that to the one that asked. */
	private Activity openAndReturn(RecyclerView rv, int position, Class<? extends Activity> screen) {
		// The click must start exactly the expected screen. The same intent is then used to build
		// it, so it receives the drawer's extras.
		row(rv, position).performClick();
		Intent request = shadowOf(mDrawer.get()).getNextStartedActivity();
		assertEquals(screen.getName(), request.getComponent().getClassName());
		// Robolectric does not start activities on its own, so the screen is built and run through
		// resume by hand.
		return Robolectric.buildActivity(screen, request).setup().get();
	}

	/** As when the screen closes: the drawer comes back with its result. */
	private void deliver(Activity screen) {
		// The drawer is stopped first, as it would be under another screen. The result is then
		// delivered before it restarts. receiveResult matches the screen's intent to the request
		// the drawer made.
		mDrawer.pause().stop();
		shadowOf(mDrawer.get()).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		// Idling after restart and resume runs what the result posted to the main looper, so the
		// checks that follow need no await.
		mDrawer.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsFavouriteProductsAndUsersAndDropsTheOnesUnfavoured() throws Exception {
		// Two owners, so both tabs hold two rows and removing one leaves a single, known row.
		RegistrationRequesResponse gus = TestSupport.register(mHost, "Gus", TestSupport.uniqueEmail());
		RegistrationRequesResponse hal = TestSupport.register(mHost, "Hal", TestSupport.uniqueEmail());
		// Only Gus gets a profile photo. The last check uses this to show the icon coming back on
		// the row that showed his photo.
		RegistrationRequesResponse photo = new RegistrationRequesResponse();
		photo.setURL("http://api.tradeapp.example/?c=user&func=updateprofileimage");
		photo.setUserId(gus.getUserId());
		photo.setProfilePhoto(MarketFixture.jpeg(mHost));
		TestSupport.call(mHost, photo);
		// Oar is created after Boat, and the test expects it in row 0.
		ProductDetails boat = newDeal(mHost, gus, "Boat", "900", 0);
		ProductDetails oar = newDeal(mHost, hal, "Oar", "20", 0);
		// The signed-in user whose favourites the drawer lists.
		RegistrationRequesResponse me = signIn(mHost, "Ida");
		favour(me, "deal&func=favour_deal", boat.getDealId());
		favour(me, "deal&func=favour_deal", oar.getDealId());
		favour(me, "user&func=favour_user", gus.getUserId());
		favour(me, "user&func=favour_user", hal.getUserId());

		// The drawer's favourites item (the header is row 0).
		mDrawer.setup();
		// Lets the drawer's start-up work finish before its menu list is read.
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView drawerList = mDrawer.get().findViewById(R.id.rvDrawer);
		// Position 4, counting the header as row 0, is the favourites item.
		row(drawerList, 4).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Products: get_list_favour of deals; unfavouring one in the product takes it off.
		RecyclerView products = tab(MarketPlaceFragment.class);
		// Two favoured deals, so the tab counts as loaded when its second row is a data row.
		await(() -> loaded(products, 2));
		assertEquals("Oar", ((TextView) row(products, 0).findViewById(R.id.tvTitle)).getText().toString());
		Activity product = openAndReturn(products, 0, ProductOthersDetailsActivity.class);
		// Taps ivFavorites to unfavour the deal, then ivCross, before the screen's result is
		// handed back.
		product.findViewById(R.id.ivFavorites).performClick();
		product.findViewById(R.id.ivCross).performClick();
		deliver(product);
		// There is no await here: the deal must already be gone once deliver's idle returns.
		assertEquals(1, products.getAdapter().getItemCount());
		assertEquals("Boat", ((TextView) row(products, 0).findViewById(R.id.tvTitle)).getText().toString());

		// Users: user get_list_favour; unfavouring one in the profile takes it off.
		((ViewPager) mDrawer.get().findViewById(R.id.pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView users = tab(FavoriteUserFragment.class);
		await(() -> loaded(users, 2));
		assertEquals("Gus", ((TextView) row(users, 0).findViewById(R.id.tvTitle)).getText().toString());
		// Drawables loaded from the same resource share a ConstantState, so rows are compared by
		// state and not by Drawable object.
		Drawable.ConstantState icon = users.getResources().getDrawable(R.drawable.ic_profile_round_list).getConstantState();
		// Waits until Gus's photo has replaced the placeholder in row 0.
		await(() -> ((ImageView) row(users, 0).findViewById(R.id.ivProfilePic)).getDrawable().getConstantState() != icon);
		Activity profile = openAndReturn(users, 0, ProfileOtherUserActivity.class);
		Menu menu = ((Toolbar) profile.findViewById(R.id.toolbar)).getMenu();
		// The favourite item shows only after the profile has loaded, so the test waits for it
		// before clicking.
		await(() -> menu.findItem(R.id.mnu_favorite).isVisible());
		shadowOf(profile).clickMenuItem(R.id.mnu_favorite);
		// Closing with back is what lets the profile set the result that deliver hands on.
		profile.onBackPressed();
		deliver(profile);
		// As with products, the removal must already be visible without waiting.
		assertEquals(1, users.getAdapter().getItemCount());
		assertEquals("Hal", ((TextView) row(users, 0).findViewById(R.id.tvTitle)).getText().toString());
		// Hal has no photo: the row that showed Gus's shows the icon
		assertEquals(icon, ((ImageView) row(users, 0).findViewById(R.id.ivProfilePic)).getDrawable().getConstantState());
	}
}
