package com.syrodor.syrodor.socialmedia;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.common.BaseActivity;

/**
 * Base of the screens with the Facebook sign-in button: opens a Facebook session, reads the
 * user's id, names and e-mail and hands them to the subclass as a registration.
 */
public abstract class SocialMediaActivity extends BaseActivity {

	/**
	 * Starts the Facebook sign-in; onFacebookAuthComplete gets the user once it succeeds.
	 */
	public void clickOnFacebookButton() {
		Session.openActiveSession(this, true, mStatusCallback);
	}

	protected abstract void onFacebookAuthComplete(RegistrationRequesResponse registration);

	private Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (session.isOpened()) {
				Request.newMeRequest(session, mGraphUserCallback).executeAsync();
			}
		}
	};

	private Request.GraphUserCallback mGraphUserCallback = new Request.GraphUserCallback() {
		@Override
		public void onCompleted(GraphUser user, Response response) {
			if (user != null) {
				RegistrationRequesResponse registration = new RegistrationRequesResponse();
				registration.setFbId(user.getId());
				registration.setFirstName(user.getFirstName());
				registration.setLastName(user.getLastName());
				registration.setEmail((String) user.getProperty("email"));
				onFacebookAuthComplete(registration);
			}
		}
	};
}
