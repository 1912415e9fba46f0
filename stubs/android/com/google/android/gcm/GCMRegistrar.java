// Stand-in for the old GCM client library's com.google.android.gcm.GCMRegistrar: not the real
// library. No push service is reached: register makes a registration id locally, keeps it and
// hands it to the app as the REGISTRATION broadcast that GCM would send.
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

	/** Every device has the stand-in push service. */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
		Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
			throw new IllegalStateException("No receiver for action " + ACTION_REGISTRATION);
		}
	}

	public static void register(Context context, String... senderIds) {
		String registrationId = UUID.randomUUID().toString();
		getPreferences(context).edit().putString("regId", registrationId).apply();
		context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
				.putExtra("registration_id", registrationId));
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString("regId", "");
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
