package com.syrodor.syrodor.google.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.AppPreferences;

/**
 * Push events from GCM: keeps the registration id, which log in and sign-up send as the
 * androidToken, and shows a notification for each pushed message.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		new AppPreferences().putString("GcmId", registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		if (message != null) {
			int unreadCount = App.getInstance().getMessageUnreadCount() + 1;
			App.getInstance().setMessageUnreadCount(unreadCount);
			CommonUtilities.generateNotification(context, message, unreadCount);
		}
	}
}
