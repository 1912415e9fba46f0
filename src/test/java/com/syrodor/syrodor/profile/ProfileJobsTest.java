/*
 * Exercises the profile screens: the signed-in user's own profile inside the drawer, and
 * ProfileOtherUserActivity for another user. Each test seeds its own users, with unique e-mails,
 * through the backend helpers, signs in, and then drives the screens with Robolectric. Where views
 * fill from the server, tests call TestSupport.await, and they idle the main looper before looking
 * up view holders. Results are checked in the view tree, in the intents the screens start, and,
 * for favouring, by asking the server again through isFavoured. reviewTabs walks nested fragment
 * managers so that the drawer test can count review tabs left behind.
 */
package com.syrodor.syrodor.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.TestSupport;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.bean.Review;
import com.syrodor.syrodor.common.AppPreferences;
import com.syrodor.syrodor.drawerpanel.DrawerActivity;
import com.syrodor.syrodor.marketplace.MarketFixture;
import com.syrodor.syrodor.products.ImageFullScreenActivity;
import com.syrodor.syrodor.products.ProductOthersDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My profile from the drawer, and another user's profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * A bare activity that serves only as the Context for the backend helpers; each test instance
	 * gets its own.
	 */
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Seeds one review through the backend and asserts the SUCCESS status, so that a seeding
	 * failure stops the test here instead of showing up as a wrong row count later.
	 */
	private void review(RegistrationRequesResponse from, RegistrationRequesResponse to, String text) {
		Review review = new Review();
		review.setURL("http://api.tradeapp.example/?c=user&func=new_review");
		review.setUserId(from.getUserId());
		review.setOtherUserId(to.getUserId());
		review.setReviewText(text);
		assertEquals("SUCCESS", TestSupport.call(mActivity, review).getStatusMsg());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Counts only positions of view type 1, the review rows. Other rows such as a loading or
	 * no-data row are skipped, so ten reviews plus one extra row give 10.
	 */
	private static int reviewRows(RecyclerView list) {
		int rows = 0;
		for (int i = 0; i < list.getAdapter().getItemCount(); i++)
			if (list.getAdapter().getItemViewType(i) == 1)
				rows++;
		return rows;
	}

	@Test
	public void myProfileFromTheDrawerShowsPreferencesInfoAndPagedReviews() {
		RegistrationRequesResponse me = TestSupport.register(mActivity, "Mia", TestSupport.uniqueEmail());
		RegistrationRequesResponse other = TestSupport.register(mActivity, "Ola", TestSupport.uniqueEmail());
		// Twelve reviews span more than one page: the first load shows 10, and scrolling brings
		// the other 2.
		for (int i = 0; i < 12; i++)
			review(other, me, "Review " + i);
		TestSupport.logIn(me);
		// These values are written straight into the preferences after login; the profile shows
		// the bank info, and the photo URL must come back in the full-screen intent.
		AppPreferences preferences = new AppPreferences();
		preferences.putString("BankInfo", "IBAN NO93");
		preferences.putString("ProfilePhoto", "http://api.tradeapp.example/uploads/mia.jpg");

		DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		// Idling binds the drawer list first, because findViewHolderForAdapterPosition returns
		// null for a position that is not bound.
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView rvDrawer = drawer.findViewById(R.id.rvDrawer);
		// On drawer row 0 it is the profile picture, not the row itself, that opens My profile.
		rvDrawer.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivProfile).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Fragment items = drawer.getSupportFragmentManager().findFragmentById(R.id.flContent);
		// The profile is nested: the fragment in flContent holds the profile fragment in its child
		// manager, under flRealContent.
		View profile = items.getChildFragmentManager().findFragmentById(R.id.flRealContent).getView();
		View header = profile.findViewById(R.id.header);
		assertEquals("Mia Tester", text(header, R.id.tvName));
		assertEquals("Main street 1", text(header, R.id.tvAddress));
		assertEquals(me.getEmail(), text(profile, R.id.tvEmail));
		assertEquals("Main street 1", text(profile, R.id.tvLocation));
		assertEquals("IBAN NO93", text(profile, R.id.tvBankDetails));

		RecyclerView reviews = profile.findViewById(R.id.scroll);
		TestSupport.await(() -> reviewRows(reviews) == 10);
		// Scrolling well past the end of the first page makes the list fetch the next page.
		reviews.scrollBy(0, 5000);
		TestSupport.await(() -> reviewRows(reviews) == 12);
		// Row 1 is scrolled into view and the looper idled so that its holder exists before it is
		// clicked.
		reviews.scrollToPosition(1);
		shadowOf(Looper.getMainLooper()).idle();
		reviews.findViewHolderForAdapterPosition(1).itemView.performClick();
		Intent reviewer = shadowOf(drawer).getNextStartedActivity();
		assertEquals(ProfileOtherUserActivity.class.getName(), reviewer.getComponent().getClassName());
		// Tapping a review opens the reviewer's profile, passing the reviewer's user id.
		assertEquals(other.getUserId(), reviewer.getStringExtra(ProfileOtherUserActivity.OTHER_USER_ID));

		// Tapping the round profile picture opens the full-screen viewer, with the stored photo
		// URL as its first image.
		profile.findViewById(R.id.rivProfile).performClick();
		Intent viewer = shadowOf(drawer).getNextStartedActivity();
		assertEquals(ImageFullScreenActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("http://api.tradeapp.example/uploads/mia.jpg", viewer.getStringArrayListExtra("LIST_IMAGE").get(0));

		shadowOf(drawer).clickMenuItem(R.id.mnu_edit);
		assertEquals(EditProfileActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
	}

	/** The reviews tabs held anywhere under the fragment manager. */
	private static int reviewTabs(FragmentManager manager) {
		int tabs = 0;
		for (Fragment fragment : manager.getFragments())
			tabs += (fragment instanceof ProfileReviewsFragment ? 1 : 0) + reviewTabs(fragment.getChildFragmentManager());
		return tabs;
	}

	@Test
	public void myProfileShownAgainAfterAnotherDrawerItemHoldsOnlyItsOwnTabs() {
		TestSupport.logIn(TestSupport.register(mActivity, "Mia", TestSupport.uniqueEmail()));
		DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView rvDrawer = drawer.findViewById(R.id.rvDrawer);
		// Opens the profile, then another drawer item, then the profile again.
		for (int position : new int[]{0, 1, 0}) {
			View row = MarketFixture.row(rvDrawer, position);
			(position == 0 ? row.findViewById(R.id.ivProfile) : row).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Exactly one reviews tab must remain; tabs left over from the first visit would make this
		// 2 or more.
		assertEquals(1, reviewTabs(drawer.getSupportFragmentManager()));
	}

	/**
	 * Opens another user's profile with that user's id and first name as extras; the screen is
	 * built and set up but not idled.
	 */
	private ProfileOtherUserActivity openProfile(RegistrationRequesResponse user) {
		Intent intent = new Intent(mActivity, ProfileOtherUserActivity.class)
				.putExtra(ProfileOtherUserActivity.OTHER_USER_ID, user.getUserId())
				.putExtra(ProfileOtherUserActivity.OTHER_USER_NAME, user.getFirstName());
		return Robolectric.buildActivity(ProfileOtherUserActivity.class, intent).setup().get();
	}

	/**
	 * Asks the server, as `me`, about the owner and returns the favoured flag as text; callers
	 * compare it to yes or no, ignoring case.
	 */
	private String isFavoured(RegistrationRequesResponse me, RegistrationRequesResponse owner) {
		RegistrationRequesResponse info = new RegistrationRequesResponse();
		info.setURL("http://api.tradeapp.example/?c=user&func=get_user_info");
		info.setUserId(me.getUserId());
		info.setOtherUserId(owner.getUserId());
		return TestSupport.call(mActivity, info).getIsFavoured();
	}

	@Test
	public void otherUsersProfileShowsDealsTakesReviewsFavoursSharesAndReports() {
		RegistrationRequesResponse owner = TestSupport.register(mActivity, "Per", TestSupport.uniqueEmail());
		ProductDetails deal = MarketFixture.newDeal(mActivity, owner, "Bike");
		RegistrationRequesResponse me = TestSupport.register(mActivity, "Kari", TestSupport.uniqueEmail());
		TestSupport.logIn(me);
		MarketFixture.setDeviceLocation(59.91, 10.75); // favour_user sends the device's location

		ProfileOtherUserActivity activity = openProfile(owner);
		shadowOf(Looper.getMainLooper()).idle();
		View profile = activity.findViewById(R.id.flContent);
		View header = profile.findViewById(R.id.header);
		// The name is filled in from the server, so the test waits for it.
		TestSupport.await(() -> text(header, R.id.tvName).equals("Per Tester"));
		MenuItem favourite = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.mnu_favorite);
		assertTrue(favourite.isVisible());

		ViewPager pager = profile.findViewById(R.id.pager);
		// Child 0 is taken as the products page and child 1 as the reviews page, so the test
		// relies on the pager's child order matching its tab order.
		RecyclerView products = pager.getChildAt(0).findViewById(R.id.scroll);
		RecyclerView reviews = pager.getChildAt(1).findViewById(R.id.scroll);
		// Two items, with the seeded deal as the data row at position 1.
		TestSupport.await(() -> products.getAdapter().getItemCount() == 2 && products.getAdapter().getItemViewType(1) == 1);

		// Before any review exists, position 1 is a type 0 row: the no-data row whose wording is
		// checked next.
		TestSupport.await(() -> reviews.getAdapter().getItemCount() == 2 && reviews.getAdapter().getItemViewType(1) == 0);
		reviews.scrollToPosition(1);
		shadowOf(Looper.getMainLooper()).idle();
		String none = text(reviews.findViewHolderForAdapterPosition(1).itemView, R.id.tvNoProductInfo);
		assertFalse(none, none.toLowerCase().contains("product")); // the no-data words fit a list of reviews

		View reviewsTab = pager.getChildAt(1);
		((EditText) reviewsTab.findViewById(R.id.etReview)).setText("Fair trade");
		reviewsTab.findViewById(R.id.btnSubmit).performClick();
		// The submitted review appears as a type 1 row at position 1 once the list reloads.
		TestSupport.await(() -> reviews.getAdapter().getItemCount() > 1 && reviews.getAdapter().getItemViewType(1) == 1);
		reviews.scrollToPosition(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Fair trade", text(reviews.findViewHolderForAdapterPosition(1).itemView, R.id.tvDescription));

		// Each tap toggles the favourite. Because the request is asynchronous, the server state is
		// polled after each tap: first yes, then no.
		shadowOf(activity).clickMenuItem(R.id.mnu_favorite);
		TestSupport.await(() -> "yes".equalsIgnoreCase(isFavoured(me, owner)));
		shadowOf(activity).clickMenuItem(R.id.mnu_favorite);
		TestSupport.await(() -> "no".equalsIgnoreCase(isFavoured(me, owner)));

		shadowOf(activity).clickMenuItem(R.id.mnu_share);
		// The share menu opens a dialog, and its share item sends a user link built from the id
		// and the first name.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvShare).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("http://www.marketplace.example/user/" + owner.getUserId() + "/Per", share.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(activity).clickMenuItem(R.id.mnu_share);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvReportAbuse).performClick();
		// Report abuse starts an intent whose subject ends with the reported user's id.
		assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT).endsWith(owner.getUserId()));

		// a shared-element start holds the screen's layout, so the deal row is clicked last
		products.findViewHolderForAdapterPosition(1).itemView.performClick();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductOthersDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(deal.getDealId(), details.getStringExtra("DEAL_ID"));

		activity.onBackPressed();
		// Favoured twice, and so no longer favoured, the screen returns No to its caller when the
		// user goes back.
		assertEquals("No", shadowOf(activity).getResultIntent().getStringExtra("isFavoured"));
	}

	@Test
	public void favouringAUserWorksWithoutALocationFix() {
		RegistrationRequesResponse owner = TestSupport.register(mActivity, "Una", TestSupport.uniqueEmail());
		RegistrationRequesResponse me = TestSupport.register(mActivity, "Vera", TestSupport.uniqueEmail());
		TestSupport.logIn(me);
		ProfileOtherUserActivity activity = openProfile(owner);
		MenuItem favourite = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.mnu_favorite);
		// The favourite item becomes visible only after the profile loads, so the test waits for
		// it before tapping.
		TestSupport.await(favourite::isVisible);
		shadowOf(activity).clickMenuItem(R.id.mnu_favorite);
		TestSupport.await(() -> "yes".equalsIgnoreCase(isFavoured(me, owner)));
	}

	@Test
	public void aProfileOpenedFromAnotherKeepsItsOwnUser() {
		RegistrationRequesResponse first = TestSupport.register(mActivity, "Ane", TestSupport.uniqueEmail());
		RegistrationRequesResponse second = TestSupport.register(mActivity, "Bo", TestSupport.uniqueEmail());
		ProfileOtherUserActivity activity = openProfile(first);
		// A second profile is opened only to check that it does not take over the first screen's
		// user.
		openProfile(second);

		shadowOf(activity).clickMenuItem(R.id.mnu_share);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvShare).performClick();
		assertEquals("http://www.marketplace.example/user/" + first.getUserId() + "/Ane",
				shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}
}
