// Stand-in for the Facebook SDK 3.x com.facebook.Request: the "me" request answers with the
// session's signed-in user (null once the session is closed) later on the main thread, as the
// SDK does; no Graph API call is made. Not the real SDK.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session mSession;
	private final GraphUserCallback mCallback;

	private Request(Session session, GraphUserCallback callback) {
		mSession = session;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		final GraphUser user = mSession.mUser;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mCallback.onCompleted(user, new Response());
			}
		});
	}
}
