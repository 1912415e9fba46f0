// Stand-in for the Facebook SDK 3.x com.facebook.SessionState: only the states the stand-in
// Session reaches. Not the real SDK.
package com.facebook;

public enum SessionState {
	CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
