// Stand-in for the Facebook SDK 3.x com.facebook.Session: not the real SDK. No sign-in service
// and no login screen are rebuilt. The account that the login screen would sign in is set with
// setLoginUser (stand-in only); while none is set, as on a device with no Facebook account,
// opening a session fails with CLOSED_LOGIN_FAILED. Status callbacks run later on the main
// thread, as in the SDK.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static GraphUser sLoginUser;
	private static Session sActiveSession;

	private final StatusCallback mCallback;
	private SessionState mState = SessionState.CREATED;
	GraphUser mUser;

	private Session(StatusCallback callback) {
		mCallback = callback;
	}

	/** Stand-in only: the account the login screen signs in; null makes the sign-in fail. */
	public static void setLoginUser(GraphUser user) {
		sLoginUser = user;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (!allowLoginUI) {
			return null; // no token is cached, so only the login screen can open a session
		}
		sActiveSession = new Session(callback);
		if (sLoginUser == null) {
			sActiveSession.setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("No Facebook account signed in"));
		} else {
			sActiveSession.mUser = sLoginUser;
			sActiveSession.setState(SessionState.OPENED, null);
		}
		return sActiveSession;
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public void closeAndClearTokenInformation() {
		mUser = null;
		setState(SessionState.CLOSED, null);
	}

	private void setState(final SessionState state, final Exception exception) {
		mState = state;
		if (mCallback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mCallback.call(Session.this, state, exception);
				}
			});
		}
	}
}
