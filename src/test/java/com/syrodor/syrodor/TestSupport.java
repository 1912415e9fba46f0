package com.syrodor.syrodor;

import android.app.Activity;

import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.common.AppPreferences;
import com.syrodor.syrodor.http.HttpConnectionUtil;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Waits for the app's background work (web services, sockets) and signs users up through the app's own pipeline. */
public final class TestSupport {

	private static final AtomicInteger sCounter = new AtomicInteger();

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds (the web service threads post their results to it). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Calls a web service as the screens do and returns the bean its listener got. */
	@SuppressWarnings("unchecked")
	public static <T extends BaseBean> T call(Activity activity, T bean) {
		Object[] result = new Object[1];
		HttpConnectionUtil.callWebService(bean, activity, response -> result[0] = response);
		await(() -> result[0] != null);
		return (T) result[0];
	}

	public static String uniqueEmail() {
		return "user" + System.nanoTime() + "_" + sCounter.incrementAndGet() + "@mail.test";
	}

	/** Registers a new user through new_user. */
	public static RegistrationRequesResponse register(Activity activity, String firstName, String email) {
		RegistrationRequesResponse bean = new RegistrationRequesResponse();
		bean.setURL("http://api.tradeapp.example/?c=user&func=new_user");
		bean.setFirstName(firstName);
		bean.setLastName("Tester");
		bean.setEmail(email);
		bean.setPassword("secret1");
		bean.setCity("Oslo");
		bean.setAddress("Main street 1");
		bean.setLatitude("59.91");
		bean.setLongitude("10.75");
		bean.setAndroidToken("");
		return call(activity, bean);
	}

	/** Keeps a registered user in the preferences as the app does after a sign-up, so screens run as that user. */
	public static void logIn(RegistrationRequesResponse user) {
		AppPreferences preferences = new AppPreferences();
		preferences.putBoolean("IsLoggedIn", true);
		preferences.putString("UserId", user.getUserId());
		preferences.putString("FirstName", user.getFirstName());
		preferences.putString("LastName", user.getLastName());
		preferences.putString("EmailId", user.getEmail());
		preferences.putString("Address", user.getAddress());
		preferences.putString("City", user.getCity());
		preferences.putString("Latitude", user.getLatitude());
		preferences.putString("Longitude", user.getLongitude());
	}
}
