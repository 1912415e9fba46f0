/*
 * Checks what the app does from launch through the intro slides. Each test starts from the
 * launcher screen. `start()` and `slides()` follow the routing that the app does, and they hand
 * the resulting screen to the test. Robolectric draws no frames and runs no posted work by itself,
 * so the tests idle the main looper and draw by hand. The Facebook account that sign-in uses is
 * static in `Session`, and `tearDown` clears it after every test.
 */
package com.syrodor.syrodor.slider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.TestSupport;
import com.syrodor.syrodor.common.AppPreferences;
import com.syrodor.syrodor.drawerpanel.DrawerActivity;
import com.syrodor.syrodor.splash.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** From the launcher: start routes, intro slides, Facebook sign-in on the slides. */
@RunWith(RobolectricTestRunner.class)
public class SliderJobsTest {

	@After
	public void tearDown() {
		// The login account is static state in `Session`. Clearing it keeps one test's Facebook
		// sign-in from carrying into the next test.
		Session.setLoginUser(null);
	}

	/** The screen the launcher opens. */
	public static Intent start() {
		// `setup()` runs the splash screen through create, start and resume. The assertion
		// requires the splash screen to route at once and finish rather than wait.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	/** The slides, as the launcher opens them for a new user. */
	public static SliderActivity slides() {
		Intent intent = start();
		assertEquals(SliderActivity.class.getName(), intent.getComponent().getClassName());
		SliderActivity activity = Robolectric.buildActivity(SliderActivity.class, intent).setup().get();
		// Runs the work that the slides posted to the main thread during setup, so pages and
		// arrows are in their first state.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Draws frames until the pager's page animation has ended (Robolectric draws no frames itself). */
	private static void settle(ViewPager pager) {
		View root = pager.getRootView();
		// The canvas matches the root's size, so drawing it runs every child's scroll step.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Each round advances the clock 200 ms and draws, and the pager's scroll moves during
		// drawing. For example, on a pager 480 px wide, page 2 is settled at scrollX 960. The loop
		// gives up after 100 rounds, which is 20 s of clock time.
		for (int i = 0; i < 100 && pager.getScrollX() != pager.getCurrentItem() * pager.getWidth(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			root.draw(canvas);
		}
		assertEquals(pager.getCurrentItem() * pager.getWidth(), pager.getScrollX());
	}

	/** The indicator's filled circle: its index among the page circles and its colour. */
	private static int[] filledCircle(View indicator) {
		List<float[]> circles = new ArrayList<>();
		// The canvas records each circle's x position and colour instead of painting it.
		indicator.draw(new Canvas(Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				circles.add(new float[]{cx, paint.getColor()});
			}
		});
		// Takes the last circle drawn as the filled one. Its index is the page circle that has the
		// same x position.
		float[] fill = circles.remove(circles.size() - 1);
		for (int i = 0; i < circles.size(); i++)
			if (circles.get(i)[0] == fill[0])
				return new int[]{i, (int) fill[1]};
		// Reached when the fill sits between two page circles, as it would mid-swipe.
		throw new AssertionError("filled circle between pages");
	}

	private static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		// Drags 200 px leftwards, from x 250 to x 50. Ten moves 10 ms apart make a fast fling, so
		// the pager turns a page instead of snapping back.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
		for (int x = 230; x >= 50; x -= 20)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50, 100, 0));
	}

	@Test
	public void launcherOpensSlidesForNewUserAndDrawerForLoggedInUser() {
		slides();
		// Once the flag is set, the same launcher route opens the drawer instead of the slides.
		new AppPreferences().putBoolean("IsLoggedIn", true);
		assertEquals(DrawerActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void arrowsSwipesIndicatorAndBackTwice() {
		SliderActivity activity = slides();
		ViewPager pager = activity.findViewById(R.id.vpSliderPager);
		View left = activity.findViewById(R.id.ivLeftArrow), right = activity.findViewById(R.id.ivRightArrow),
				skip = activity.findViewById(R.id.tvSkip), indicator = activity.findViewById(R.id.cpiCircleIndicator);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, left.getVisibility());

		right.performClick();
		settle(pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, left.getVisibility());
		// On page 1 the filled circle is white.
		assertArrayEquals(new int[]{1, 0xFFFFFFFF}, filledCircle(indicator));
		swipeLeft(pager);
		settle(pager);
		assertEquals(2, pager.getCurrentItem());
		right.performClick();
		settle(pager);
		assertEquals(3, pager.getCurrentItem());
		// On the last page the filled circle turns dark, the right arrow gives way to Skip, and
		// the left arrow switches to its grey image.
		assertArrayEquals(new int[]{3, 0xFF212121}, filledCircle(indicator));
		assertEquals(View.INVISIBLE, right.getVisibility());
		assertEquals(View.VISIBLE, skip.getVisibility());
		assertEquals(R.drawable.ic_left_gray_arrow, shadowOf(((ImageView) left).getDrawable()).getCreatedFromResId());
		left.performClick();
		settle(pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, skip.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());

		activity.onBackPressed();
		assertEquals(activity.getString(R.string.again_back_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// After 1600 ms the first press no longer counts, so the next press only warns again. The
		// immediate third press falls within the window and closes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void slidesShowTheirTextAgainWhenTheScreenIsRecreated() {
		// Builds from the launcher's intent without idling first, then recreates the screen before
		// the posted work runs.
		ActivityController<SliderActivity> controller = Robolectric.buildActivity(SliderActivity.class, start()).setup();
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		SliderActivity activity = controller.get();
		// Page 0's title must show again on the rebuilt screen.
		assertEquals(activity.getString(R.string.slider_1_header), ((TextView) activity.findViewById(R.id.tvSliderTitle)).getText().toString());
	}

	@Test
	public void skipOpensDrawerAsGuest() {
		SliderActivity activity = slides();
		((ViewPager) activity.findViewById(R.id.vpSliderPager)).setCurrentItem(3);
		activity.findViewById(R.id.tvSkip).performClick();
		// The default is `true`, so this passes only if Skip stored `false`.
		assertFalse(new AppPreferences().getBoolean("IsLoggedIn", true));
		assertEquals(DrawerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void facebookSignInOnTheSlidesSignsUpAndOpensDrawer() {
		String email = TestSupport.uniqueEmail();
		// The id and e-mail are new on every run, so the sign-in creates a fresh account instead
		// of matching an earlier one.
		Session.setLoginUser(new GraphUser("fb" + System.nanoTime(), "Fiona", "Book", email));
		SliderActivity activity = slides();
		((ViewPager) activity.findViewById(R.id.vpSliderPager)).setCurrentItem(3);
		// Lets the page change settle so that the login button can be clicked.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.rlFbLogin).performClick();
		// The session's status callback and the "me" request both answer later on the main thread.
		// Waiting for the screen to finish covers the whole sign-in and sign-up.
		TestSupport.await(activity::isFinishing);
		AppPreferences preferences = new AppPreferences();
		assertTrue(preferences.getBoolean("IsLoggedIn", false));
		assertEquals(email, preferences.getString("EmailId"));
		assertEquals("Fiona", preferences.getString("FirstName"));
		// A non-empty id shows that the account details from sign-up were stored.
		assertFalse(preferences.getString("UserId").isEmpty());
		assertEquals(DrawerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
