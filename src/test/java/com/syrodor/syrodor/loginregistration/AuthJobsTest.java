/*
 * Walks the sign-in flows that start on the slides' last page: e-mail sign-up with field checks
 * and a duplicate refusal, log in, forgot password, a guest signing in with Facebook from the
 * prompt, log out from settings, and push registration and delivery. A screen is opened by
 * clicking a view, reading the intent the shadow recorded and building the target from it, since
 * Robolectric starts nothing itself. Outcomes are read from AppPreferences, from the alert dialogs
 * that service replies raise, and from the intents the screens start. The Facebook login user is
 * static on Session, so tearDown resets it after each test.
 */
package com.syrodor.syrodor.loginregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gcm.GCMRegistrar;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.TestSupport;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.common.AppPreferences;
import com.syrodor.syrodor.drawerpanel.DrawerActivity;
import com.syrodor.syrodor.google.gcm.GCMIntentService;
import com.syrodor.syrodor.products.AddProductActivity;
import com.syrodor.syrodor.profile.StaticPageActivity;
import com.syrodor.syrodor.slider.SliderActivity;
import com.syrodor.syrodor.slider.SliderJobsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up, log in, forgot password, Facebook on the guest prompt, guest prompt, log out, push. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {

	/**
	 * Reads and writes the stored values the screens keep, such as IsLoggedIn, UserId and GcmId.
	 */
	private final AppPreferences mPreferences = new AppPreferences();

	@After
	public void tearDown() {
		// setLoginUser is static, so resetting it to null keeps a user set by one test out of the
		// next.
		Session.setLoginUser(null);
	}

	private static void idle() {
		// Runs the work posted to the main looper, so views and dialogs reflect a click before
		// they are checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The slides' sign-in page (the slides as the launcher opens them, moved to the last page). */
	private static SliderActivity signInPage() {
		SliderActivity slider = SliderJobsTest.slides();
		((ViewPager) slider.findViewById(R.id.vpSliderPager)).setCurrentItem(3);
		// Idling lets the pager settle on the sign-in page before its links are clicked.
		idle();
		return slider;
	}

	/** Clicks a view and opens the activity it starts. */
	private static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
		// The started class is asserted first, so a wrong target fails here and not in setup. The
		// activity is then built from that same intent, extras included.
		from.findViewById(viewId).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns the error set on the field, or null when the field passed.
	 */
	private static CharSequence error(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getError();
	}

	/** Waits for the alert the web service reply brings and returns it. */
	private static AlertDialog alert() {
		// The latest dialog must be an AlertDialog and also showing, because an earlier or
		// dismissed dialog can still be the latest one.
		TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(Dialog dialog) {
		// android.R.id.message is the message view in the standard alert layout.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private RegistrationRequesResponse registeredUser() {
		// Registers through a throwaway activity, so the user exists on the server before any
		// screen opens. The first name Lara is checked later in preferences.
		return TestSupport.register(Robolectric.buildActivity(Activity.class).setup().get(), "Lara", TestSupport.uniqueEmail());
	}

	private static void logIn(Activity login, String email, String password) {
		type(login, R.id.etEmail, email);
		type(login, R.id.etPassword, password);
		// One click runs the screen's own checks first; only input that passes them leads to a
		// reply.
		login.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void signUpByEmailValidatesKeepsTheUserAndOpensDrawer() {
		SliderActivity slider = signInPage();
		RegistrationActivity registration = open(slider, R.id.tvSignupEmail, RegistrationActivity.class);
		// The first round is bad on purpose: a short first name, an empty last name, a malformed
		// e-mail and a seven-digit password. The accepted password later, 12345678, has one digit
		// more.
		type(registration, R.id.etFirstName, "Al");
		type(registration, R.id.etEmail, "not-an-email");
		type(registration, R.id.etPassword, "1234567");
		registration.findViewById(R.id.btnSignUp).performClick();
		assertEquals(registration.getString(R.string.validate_msg_firstname), error(registration, R.id.etFirstName));
		assertEquals(registration.getString(R.string.validate_msg_lastname), error(registration, R.id.etLastName));
		assertEquals(registration.getString(R.string.validate_msg_email), error(registration, R.id.etEmail));
		assertEquals(registration.getString(R.string.validate_msg_password), error(registration, R.id.etPassword));
		// No dialog means validation stopped the request before any reply could raise one.
		assertNull(ShadowDialog.getLatestDialog());

		String email = TestSupport.uniqueEmail();
		type(registration, R.id.etFirstName, "Alice");
		type(registration, R.id.etLastName, "Smith");
		type(registration, R.id.etEmail, email);
		type(registration, R.id.etPassword, "12345678");
		registration.findViewById(R.id.btnSignUp).performClick();
		// On success the slides behind the form also finish, and they are what starts the drawer.
		TestSupport.await(slider::isFinishing);
		assertTrue(registration.isFinishing());
		assertEquals(DrawerActivity.class.getName(), shadowOf(slider).getNextStartedActivity().getComponent().getClassName());
		assertTrue(mPreferences.getBoolean("IsLoggedIn", false));
		assertFalse(mPreferences.getString("UserId").isEmpty());
		assertEquals("Alice", mPreferences.getString("FirstName"));
		assertEquals("Smith", mPreferences.getString("LastName"));
		assertEquals(email, mPreferences.getString("EmailId"));

		// The same e-mail again, from a new start: the server's error
		mPreferences.clear();
		RegistrationActivity again = open(signInPage(), R.id.tvSignupEmail, RegistrationActivity.class);
		type(again, R.id.etFirstName, "Alice");
		type(again, R.id.etLastName, "Smith");
		type(again, R.id.etEmail, email);
		type(again, R.id.etPassword, "12345678");
		again.findViewById(R.id.btnSignUp).performClick();
		// The server's error is shown as an alert, and the form stays open for another try.
		assertEquals("This e-mail is already registered", message(alert()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void termsAndPrivacyLinksOpenStaticPages() {
		RegistrationActivity registration = open(signInPage(), R.id.tvSignupEmail, RegistrationActivity.class);
		TextView note = registration.findViewById(R.id.tvBottomInfo);
		// Exactly two links, terms first, then privacy; the arrays below are matched to them by
		// index.
		ClickableSpan[] links = ((Spanned) note.getText()).getSpans(0, note.getText().length(), ClickableSpan.class);
		assertEquals(2, links.length);
		// The white links and the grey note both read on the note's background.
		int background = ((ColorDrawable) note.getBackground()).getColor();
		// 4.5:1 is the WCAG AA contrast minimum for normal text. It is checked for the white links
		// and for the note's own text color.
		assertTrue(ColorUtils.calculateContrast(Color.WHITE, background) >= 4.5);
		assertTrue(ColorUtils.calculateContrast(note.getCurrentTextColor(), background) >= 4.5);
		String[] urls = {"http://blog.tradeapp.example/terms", "http://blog.tradeapp.example/privacy"};
		int[] titles = {R.string.terms_of_use, R.string.privacy_policy};
		for (int i = 0; i < 2; i++) {
			// Calling onClick on the span directly skips touch handling, which is not under test
			// here.
			links[i].onClick(note);
			Intent intent = shadowOf(registration).getNextStartedActivity();
			assertEquals(StaticPageActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(urls[i], intent.getStringExtra("URL_TO_LOAD"));
			assertEquals(registration.getString(titles[i]), intent.getStringExtra("TITLE"));
		}
	}

	@Test
	public void logInValidatesShowsWrongPasswordAndOpensDrawer() {
		RegistrationRequesResponse user = registeredUser();
		SliderActivity slider = signInPage();
		LoginActivity login = open(slider, R.id.tvLogIn, LoginActivity.class);
		// With empty fields only the e-mail error is checked, and no request goes out.
		logIn(login, "", "");
		assertEquals(login.getString(R.string.validate_msg_email_required), error(login, R.id.etEmail));
		assertNull(ShadowDialog.getLatestDialog());

		logIn(login, user.getEmail(), "wrong");
		AlertDialog wrong = alert();
		assertEquals("Wrong password", message(wrong));
		// Confirming the alert leaves the login screen open for another try.
		wrong.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(login.isFinishing());

		// secret1 is the password the register helper set.
		logIn(login, user.getEmail(), "secret1");
		TestSupport.await(slider::isFinishing);
		assertTrue(login.isFinishing());
		assertEquals(DrawerActivity.class.getName(), shadowOf(slider).getNextStartedActivity().getComponent().getClassName());
		assertTrue(mPreferences.getBoolean("IsLoggedIn", false));
		assertEquals(user.getUserId(), mPreferences.getString("UserId"));
		assertEquals("Lara", mPreferences.getString("FirstName"));
		// The form gives no city, so the stored Oslo must come from the server's reply.
		assertEquals("Oslo", mPreferences.getString("City"));
		// Checks every value in the SyroDor preferences file, so the password is kept under no key
		// at all.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("SyroDor", Context.MODE_PRIVATE).getAll().containsValue("secret1"));
	}

	@Test
	public void forgotPasswordConfirmsAndClosesOrShowsTheError() {
		RegistrationRequesResponse user = registeredUser();
		LoginActivity login = open(signInPage(), R.id.tvLogIn, LoginActivity.class);
		ForgotPasswordActivity forgot = open(login, R.id.tvForgotPassword, ForgotPasswordActivity.class);

		// The prefix makes an address that no test has registered.
		type(forgot, R.id.etEmail, "nobody" + TestSupport.uniqueEmail());
		forgot.findViewById(R.id.btnSendEmail).performClick();
		AlertDialog unknown = alert();
		assertEquals("This e-mail is not registered", message(unknown));
		unknown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(forgot.isFinishing());

		type(forgot, R.id.etEmail, user.getEmail());
		forgot.findViewById(R.id.btnSendEmail).performClick();
		// Waits for a dialog other than the first alert, which otherwise stays the latest dialog.
		TestSupport.await(() -> ShadowDialog.getLatestDialog() != unknown && ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(forgot.getString(R.string.forgot_password_success_msg), message(done));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// For the success message, confirming closes the screen.
		assertTrue(forgot.isFinishing());
	}

	/** A guest adds a product, signs in with Facebook on the prompt and is back in the marketplace. */
	@Test
	public void guestSignsInWithFacebookOnThePromptAndIsBackWhereTheyWere() {
		SliderActivity slider = signInPage();
		// Skip enters the drawer as a guest; the add-product button then opens the sign-in prompt
		// instead of the add screen.
		DrawerActivity drawer = open(slider, R.id.tvSkip, DrawerActivity.class);
		SkipLoginRegistrationActivity prompt = open(drawer, R.id.ibAddProduct, SkipLoginRegistrationActivity.class);
		assertEquals(View.VISIBLE, prompt.findViewById(R.id.tvSkipText).getVisibility());

		String email = TestSupport.uniqueEmail();
		// The user the prompt's Facebook login will report, with a unique id and e-mail, so the
		// sign-in creates a new account.
		Session.setLoginUser(new GraphUser("fb" + System.nanoTime(), "Greta", "Guest", email));
		prompt.findViewById(R.id.rlFbLogin).performClick();
		TestSupport.await(prompt::isFinishing);
		// Nothing new is started: the prompt just finishes and the drawer below stays open.
		assertNull(shadowOf(prompt).getNextStartedActivity());
		assertTrue(mPreferences.getBoolean("IsLoggedIn", false));
		assertEquals(email, mPreferences.getString("EmailId"));
		assertFalse(drawer.isFinishing());

		// Signed in now, the same button opens the add-product screen.
		drawer.findViewById(R.id.ibAddProduct).performClick();
		assertEquals(AddProductActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logOutFromSettingsKeepsOnlyGcmIdClosesFacebookAndShowsSignInPage() {
		// The user is stored as signed in before the drawer opens.
		TestSupport.logIn(registeredUser());
		// A push id set before log out, which must survive it.
		mPreferences.putString("GcmId", "device-token");
		Session.setLoginUser(new GraphUser("fb" + System.nanoTime(), "Lara", "Tester", "x@mail.test"));
		// Opens a Facebook session, so log out has one to close.
		Session.openActiveSession(Robolectric.buildActivity(Activity.class).setup().get(), true, null);

		DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
		idle();
		RecyclerView menu = drawer.findViewById(R.id.rvDrawer);
		// Position 5 of the drawer list is Settings.
		menu.findViewHolderForAdapterPosition(5).itemView.performClick(); // Settings
		idle();
		drawer.findViewById(R.id.tvLogout).performClick();
		TestSupport.await(drawer::isFinishing);

		assertFalse(mPreferences.getBoolean("IsLoggedIn", false));
		assertEquals("", mPreferences.getString("UserId"));
		assertEquals("", mPreferences.getString("EmailId"));
		// The other fields are emptied; only GcmId keeps its value.
		assertEquals("device-token", mPreferences.getString("GcmId"));
		assertFalse(Session.getActiveSession().isOpened());
		Intent slides = shadowOf(drawer).getNextStartedActivity();
		assertEquals(SliderActivity.class.getName(), slides.getComponent().getClassName());
		SliderActivity signIn = Robolectric.buildActivity(SliderActivity.class, slides).setup().get();
		// The slides open on page 3, the sign-in page, with the guest skip shown.
		assertEquals(3, ((ViewPager) signIn.findViewById(R.id.vpSliderPager)).getCurrentItem());
		assertEquals(View.VISIBLE, signIn.findViewById(R.id.tvSkip).getVisibility());
	}

	/** Hands a GCM broadcast to the app as the GCM service would, and runs the service it starts. */
	private static void deliver(Intent gcmBroadcast) {
		// With null nothing is sent; only the service already queued is run, such as the
		// registration started at launch. setPackage limits the broadcast to this app's receivers.
		Context context = RuntimeEnvironment.getApplication();
		if (gcmBroadcast != null)
			context.sendBroadcast(gcmBroadcast.setPackage(context.getPackageName()));
		idle();
		// The receiver is expected to have started GCMIntentService. The test builds it and runs
		// one command, with flags 0 and start id 1.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
	}

	@Test
	public void pushRegistersAtStartSendsTheTokenAndOpensMessagesFromTheNotification() {
		// Opening the slides is what starts push registration.
		SliderActivity slider = signInPage(); // the launcher registers for push
		deliver(null);
		// Waits until registration stores a non-empty id.
		TestSupport.await(() -> !mPreferences.getString("GcmId").isEmpty());
		assertEquals(GCMRegistrar.getRegistrationId(slider), mPreferences.getString("GcmId"));

		RegistrationRequesResponse user = registeredUser();
		RegistrationRequesResponse[] sent = new RegistrationRequesResponse[1];
		// launch records the registration bean the screen sends through the callback. The screen
		// is then built from the intent launch started.
		LoginActivity.launch(slider, slider.findViewById(R.id.tvLogIn), registration -> sent[0] = registration);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(slider).getNextStartedActivity()).setup().get();
		logIn(login, user.getEmail(), "secret1");
		TestSupport.await(() -> sent[0] != null);
		// The log-in request carried the stored push id as its Android token.
		assertEquals(mPreferences.getString("GcmId"), sent[0].getAndroidToken());

		sent[0] = null;
		// The same check for sign-up, after clearing the captured bean.
		RegistrationActivity.launch(slider, slider.findViewById(R.id.tvSignupEmail), registration -> sent[0] = registration);
		RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, shadowOf(slider).getNextStartedActivity()).setup().get();
		type(registration, R.id.etFirstName, "Paul");
		type(registration, R.id.etLastName, "Pusher");
		type(registration, R.id.etEmail, TestSupport.uniqueEmail());
		type(registration, R.id.etPassword, "12345678");
		registration.findViewById(R.id.btnSignUp).performClick();
		TestSupport.await(() -> sent[0] != null);
		assertEquals(mPreferences.getString("GcmId"), sent[0].getAndroidToken());

		// A RECEIVE broadcast whose message extra becomes the notification's text.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "You have a new offer"));
		NotificationManager notifications = (NotificationManager) slider.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("You have a new offer", shadowOf(notification).getContentText());

		// getSavedIntent gives the intent inside the notification's PendingIntent. Opening the
		// drawer with it must land on the messages item, whose title the toolbar shows.
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, opened).setup().get();
		idle();
		assertEquals(drawer.getString(R.string.drawer_messages), drawer.getSupportActionBar().getTitle());
	}
}
