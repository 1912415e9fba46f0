// Stand-in for the old GCM client library's com.google.android.gcm.GCMRegistrar: not the real
// library. No push service is reached: register makes a registration id locally and hands it to
// the app as the REGISTRATION broadcast that GCM would send; GCMBaseIntentService keeps it.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
				.putExtra("registration_id", UUID.randomUUID().toString()));
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		getPreferences(context).edit().putString("regId", registrationId).apply();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
