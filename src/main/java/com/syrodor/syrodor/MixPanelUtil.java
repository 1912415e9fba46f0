package com.syrodor.syrodor;

import android.util.Log;

/**
 * Analytics of screens visited and actions done. The Mixpanel service is not part of this build:
 * each call is written to android.util.Log under the tag "MixPanel" instead.
 */
public class MixPanelUtil {

	private static final String TAG = "MixPanel";

	public static void visitedScreen(String screenName) {
		Log.i(TAG, "Visited screen: " + screenName);
	}

	/**
	 * An event, with the kind of thing it was done to when given (e.g. "Favorited", "Product").
	 */
	public static void fireEvent(String eventName, String... type) {
		Log.i(TAG, "Event: " + eventName + (type.length > 0 ? " (" + type[0] + ")" : ""));
	}

	public static void identify(String userId) {
		Log.i(TAG, "Identify: " + userId);
	}

	public static void setUserProfile(String firstName, String lastName, String email, String loginType) {
		Log.i(TAG, "User profile: " + firstName + " " + lastName + " <" + email + "> by " + loginType);
	}
}
