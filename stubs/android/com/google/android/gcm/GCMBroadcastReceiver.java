// Stand-in for the old GCM client library's com.google.android.gcm.GCMBroadcastReceiver: not the
// real library. It hands each GCM broadcast (REGISTRATION, RECEIVE) to the app's intent service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(intent);
	}

	protected abstract String getGCMIntentServiceClassName(Context context);
}
