/*
 * Drives requests end to end through TestSupport.call in two scenarios. The first registers and
 * logs in, including a second registration with the same e-mail and a log in with a wrong
 * password. The second sends a user search as GET. Each test creates its own user with a unique
 * e-mail or name, so users left by other tests do not change the counts.
 */
package com.syrodor.syrodor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.syrodor.syrodor.TestSupport;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.bean.UserList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** HttpConnectionUtil → HttpCallServiceTask → the replacement backend → HttpServiceResponse → the listener. */
@RunWith(RobolectricTestRunner.class)
public class WebServicePipelineTest {

	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Builds a login bean for the given credentials and returns the bean the reply fills.
	 */
	private RegistrationRequesResponse login(String email, String password) {
		RegistrationRequesResponse bean = new RegistrationRequesResponse();
		bean.setURL("http://api.tradeapp.example/?c=user&func=login");
		bean.setEmail(email);
		bean.setPassword(password);
		// The token is empty, so no push token is sent with the login.
		bean.setAndroidToken("");
		return TestSupport.call(mActivity, bean);
	}

	@Test
	public void registerThenLogInAndRefuseDuplicatesAndWrongPasswords() {
		String email = TestSupport.uniqueEmail();
		RegistrationRequesResponse user = TestSupport.register(mActivity, "Ann", email);
		assertEquals("SUCCESS", user.getStatusMsg());
		assertFalse(user.getUserId().isEmpty());

		// Only failure matters here, so any status other than SUCCESS passes, in any letter case.
		assertFalse(TestSupport.register(mActivity, "Ann", email).getStatusMsg().equalsIgnoreCase("SUCCESS"));

		// Succeeds with secret1, so the test relies on register having set that password.
		RegistrationRequesResponse loggedIn = login(email, "secret1");
		assertEquals("SUCCESS", loggedIn.getStatusMsg());
		assertEquals(user.getUserId(), loggedIn.getUserId());

		RegistrationRequesResponse wrong = login(email, "nope");
		assertFalse(wrong.getStatusMsg().equalsIgnoreCase("SUCCESS"));
		// The server's error text is compared exactly.
		assertEquals("Wrong password", wrong.getErrorMsg());
	}

	@Test
	public void getCallSendsItsValuesAsTyped() {
		// The nanoTime suffix makes the first name unique, so the search can match exactly one
		// user.
		String firstName = "Quill" + System.nanoTime();
		RegistrationRequesResponse user = TestSupport.register(mActivity, firstName, TestSupport.uniqueEmail());
		UserList search = new UserList();
		search.setURL("http://api.tradeapp.example/?c=user&func=search_user");
		// The field switches the call to GET, so the values travel in the request itself and not
		// in a body.
		search.serviceMethodType = "GET";
		search.setUserId("0");
		// The keyword holds a space; exactly one match shows that the whole keyword reached the
		// search as typed.
		search.setKeyword(firstName + " Tester");
		search.setPage(1);
		search = TestSupport.call(mActivity, search);
		assertEquals("SUCCESS", search.getStatusMsg());
		assertEquals(1, search.getListUsers().size());
		assertEquals(user.getUserId(), search.getListUsers().get(0).getUserId());
	}
}
