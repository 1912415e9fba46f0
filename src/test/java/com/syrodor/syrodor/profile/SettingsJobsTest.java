/*
 * Covers the edit profile and settings screens. The form is prefilled from AppPreferences and
 * validated; saving writes both the server and the preferences. The tests also cover a gallery
 * photo that is cropped and uploaded, a location taken from the device, the location screen or
 * home, and the outgoing share, feedback, privacy and terms links. Each test signs in a fresh user
 * and seeds preferences, then opens EditProfileActivity directly or Settings through the drawer,
 * and checks the preferences together with the server's get_user_info. OnePlaceGeocoder is enabled
 * only on the location test through @Config, so that reverse geocoding gives one fixed address.
 */
package com.syrodor.syrodor.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.TestSupport;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.common.AppPreferences;
import com.syrodor.syrodor.drawerpanel.DrawerActivity;
import com.syrodor.syrodor.marketplace.MarketFixture;
import com.syrodor.syrodor.products.LocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import eu.janmuller.android.simplecropimage.CropImage;

/** Settings and edit profile: the form, the profile photo, the location, and the app's links. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/** A geocoder that knows one place, whichever Geocoder the app makes. */
	@Implements(Geocoder.class)
	public static class OnePlaceGeocoder {
		@Implementation
		protected static boolean isPresent() {
			// Reporting a geocoder as present lets code that checks isPresent go on to geocode.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setSubLocality("Grunerlokka");
			address.setLocality("Oslo");
			address.setPostalCode("0550");
			return Collections.singletonList(address);
		}
	}

	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * A handle on the app's preference store, used both to seed the forms and to read back what
	 * they saved.
	 */
	private final AppPreferences mPreferences = new AppPreferences();

	private RegistrationRequesResponse signedIn(String firstName) {
		RegistrationRequesResponse me = TestSupport.register(mActivity, firstName, TestSupport.uniqueEmail());
		TestSupport.logIn(me);
		return me;
	}

	/**
	 * Asks the server for the user's own record (user and other user are the same id), to see what
	 * was actually saved.
	 */
	private RegistrationRequesResponse userInfo(RegistrationRequesResponse user) {
		RegistrationRequesResponse info = new RegistrationRequesResponse();
		info.setURL("http://api.tradeapp.example/?c=user&func=get_user_info");
		info.setUserId(user.getUserId());
		info.setOtherUserId(user.getUserId());
		return TestSupport.call(mActivity, info);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void set(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static boolean alertSays(String message) {
		// True only when the latest dialog is a support AlertDialog that is showing with exactly
		// this message, so await can poll it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof AlertDialog && dialog.isShowing()
				&& message.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	private EditProfileActivity editProfile() {
		EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		// Idling lets the work the form posts on creation, such as prefilling, run before the test
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The drawer with its Settings item chosen; returns the settings form. */
	private View drawerSettings(DrawerActivity drawer) {
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView rvDrawer = drawer.findViewById(R.id.rvDrawer);
		// Settings is taken to be drawer position 5, so reordering the drawer breaks this helper.
		rvDrawer.findViewHolderForAdapterPosition(5).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return drawer.findViewById(R.id.flRealContent);
	}

	@Test
	public void editProfileIsPrefilledValidatedSavedAndKeptInThePreferences() {
		RegistrationRequesResponse me = signedIn("Eva");
		// Seeded after login, so the form reads these values when it opens.
		mPreferences.putString("ContactNo", "12345678");
		mPreferences.putString("BankInfo", "IBAN NO11");
		EditProfileActivity activity = editProfile();
		View form = activity.findViewById(R.id.flContent);
		assertEquals("Eva", text(form, R.id.etFirstName));
		assertEquals(me.getEmail(), text(form, R.id.etEmail));
		assertFalse(form.findViewById(R.id.etEmail).isEnabled()); // edit_user takes no e-mail
		assertEquals("12345678", text(form, R.id.etPhone));
		assertEquals("Main street 1", text(form, R.id.tvLocation));
		assertEquals("IBAN NO11", text(form, R.id.etBankDetails));

		set(form, R.id.etFirstName, "Al");
		// A two-letter first name is refused: the field shows an error and no alert appears.
		shadowOf(activity).clickMenuItem(R.id.mnu_done);
		assertNotNull(((EditText) form.findViewById(R.id.etFirstName)).getError());
		assertNull(ShadowDialog.getLatestDialog());

		set(form, R.id.etFirstName, "Alice");
		set(form, R.id.etLastName, "Smith");
		set(form, R.id.etPhone, "87654321");
		set(form, R.id.etBankDetails, "IBAN NO22");
		shadowOf(activity).clickMenuItem(R.id.mnu_done);
		// The success alert arrives only after the server replies; after it, both the preferences
		// and the server record must hold the new values.
		TestSupport.await(() -> alertSays(activity.getString(R.string.success_edit_profile)));
		assertEquals("Alice", mPreferences.getString("FirstName"));
		assertEquals("Smith", mPreferences.getString("LastName"));
		assertEquals("87654321", mPreferences.getString("ContactNo"));
		assertEquals("IBAN NO22", mPreferences.getString("BankInfo"));
		RegistrationRequesResponse saved = userInfo(me);
		assertEquals("Alice", saved.getFirstName());
		assertEquals("IBAN NO22", saved.getBankInfo());

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void galleryPhotoIsCroppedUploadedKeptAndShown() throws Exception {
		RegistrationRequesResponse me = signedIn("Pia");
		EditProfileActivity activity = editProfile();
		View form = activity.findViewById(R.id.flContent);
		form.findViewById(R.id.ibEditPic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();

		ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.intent.getAction());
		// A content Uri is registered with the shadow resolver to return the fixture JPEG, then
		// delivered as the gallery result, as if the user had picked it.
		Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream(MarketFixture.jpeg(activity)));
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		// The app starts CropImage for a result; the test runs that activity itself and passes its
		// result code and intent back to the form.
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		shadowOf(activity).receiveResult(crop.intent, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());

		// The photo view must no longer show the default icon.
		assertNotSame(activity.getResources().getDrawable(R.drawable.ic_profile_round_list).getConstantState(),
				((ImageView) form.findViewById(R.id.rivProfile)).getDrawable().getConstantState());
		// The upload is asynchronous; once it finishes, the preference holds an upload URL, and
		// the server must hold the same one.
		TestSupport.await(() -> mPreferences.getString("ProfilePhoto").startsWith("http://api.tradeapp.example/uploads/"));
		assertEquals(mPreferences.getString("ProfilePhoto"), userInfo(me).getProfilePhoto());
	}

	@Test
	@Config(shadows = OnePlaceGeocoder.class)
	public void locationComesFromHomeTheDeviceOrTheLocationScreenAndIsSaved() {
		RegistrationRequesResponse me = signedIn("Liv");
		// The device fix is set before the drawer is built, so choosing the current location has
		// coordinates to geocode.
		MarketFixture.setDeviceLocation(59.92, 10.76);
		DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		View form = drawerSettings(drawer);

		form.findViewById(R.id.tvLocation).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvCurrentLocation).performClick();
		// The text comes from OnePlaceGeocoder's single address.
		TestSupport.await(() -> text(form, R.id.tvLocation).equals("Grunerlokka, Oslo, 0550"));
		shadowOf(drawer).clickMenuItem(R.id.mnu_done);
		TestSupport.await(() -> alertSays(drawer.getString(R.string.success_edit_profile)));
		assertEquals("Grunerlokka, Oslo, 0550", mPreferences.getString("Address"));
		// The coordinates are saved as strings taken from the device fix, and the post number from
		// the address's postal code.
		assertEquals("59.92", mPreferences.getString("Latitude"));
		assertEquals("10.76", mPreferences.getString("Longitude"));
		assertEquals("0550", mPreferences.getString("PostNumber"));
		assertEquals("0550", userInfo(me).getPostnumber());
		// Saving from Settings in the drawer leaves the drawer open, unlike the edit screen, which
		// finishes.
		assertTrue(!drawer.isFinishing());

		form.findViewById(R.id.tvLocation).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvOthers).performClick();
		ShadowActivity.IntentForResult other = shadowOf(drawer).getNextStartedActivityForResult();
		assertEquals(LocationActivity.class.getName(), other.intent.getComponent().getClassName());
		// These are the result extras the form reads for an address picked on the location screen.
		shadowOf(drawer).receiveResult(other.intent, Activity.RESULT_OK, new Intent()
				.putExtra("mAddressProduct", "Storgata 5, Bergen").putExtra("mLatitude", "60.39").putExtra("mLongitude", "5.32"));
		assertEquals("Storgata 5, Bergen", text(form, R.id.tvLocation));

		form.findViewById(R.id.tvLocation).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvHomeLocation).performClick();
		// Home restores the address saved earlier, not the one picked just before, so home comes
		// from the saved profile.
		assertEquals("Grunerlokka, Oslo, 0550", text(form, R.id.tvLocation));
	}

	@Test
	public void settingsShareTheAppSendFeedbackAndOpenTermsAndPrivacy() {
		signedIn("Siv");
		DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		View form = drawerSettings(drawer);

		form.findViewById(R.id.tvShare).performClick();
		Intent share = shadowOf(drawer).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(drawer.getString(R.string.app_share_content), share.getStringExtra(Intent.EXTRA_TEXT));

		form.findViewById(R.id.tvFeedback).performClick();
		Intent feedback = shadowOf(drawer).getNextStartedActivity();
		assertEquals(drawer.getString(R.string.feedback_syrodor), feedback.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("support@mail.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		form.findViewById(R.id.tvPrivacy).performClick();
		Intent privacy = shadowOf(drawer).getNextStartedActivity();
		assertEquals(drawer.getString(R.string.privacy_policy), privacy.getStringExtra("TITLE"));
		// Privacy and terms both start a page with a title and a URL to load; the terms page is
		// built below to check its toolbar and its WebView.
		assertEquals("http://blog.example/privacy", privacy.getStringExtra("URL_TO_LOAD"));

		form.findViewById(R.id.tvTermsOfUse).performClick();
		Intent terms = shadowOf(drawer).getNextStartedActivity();
		// Building StaticPageActivity from the captured intent shows what the page really does
		// with those extras.
		StaticPageActivity page = Robolectric.buildActivity(StaticPageActivity.class, terms).setup().get();
		assertEquals(drawer.getString(R.string.terms_of_use), ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
		assertEquals("http://blog.example/terms", shadowOf((WebView) page.findViewById(R.id.WebView)).getLastLoadedUrl());
	}
}
