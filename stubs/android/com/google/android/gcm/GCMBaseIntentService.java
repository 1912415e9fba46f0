// Stand-in for the old GCM client library's com.google.android.gcm.GCMBaseIntentService: not the
// real library. A REGISTRATION intent's "registration_id" is kept for GCMRegistrar and goes to
// onRegistered, a RECEIVE intent (a pushed message) to onMessage. Nothing here unregisters or
// fails, so the library's onUnregistered and onError are left out.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			GCMRegistrar.setRegistrationId(this, registrationId);
			onRegistered(this, registrationId);
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);
}
