// Stand-in for the Facebook SDK 3.x com.facebook.internal.SessionTracker: it tracks the stand-in
// Session's active session. Not the real SDK.
package com.facebook.internal;

import android.content.Context;

import com.facebook.Session;

public class SessionTracker {

	public SessionTracker(Context context, Session.StatusCallback callback) {
	}

	public Session getOpenSession() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened() ? session : null;
	}
}
