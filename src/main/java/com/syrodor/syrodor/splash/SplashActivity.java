package com.syrodor.syrodor.splash;

import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.syrodor.syrodor.common.BaseActivity;
import com.syrodor.syrodor.drawerpanel.DrawerActivity;
import com.syrodor.syrodor.google.gcm.CommonUtilities;
import com.syrodor.syrodor.slider.SliderActivity;

/**
 * The app's start: registers for push messages, then opens the drawer for a logged-in user and
 * the intro slides otherwise.
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (GCMRegistrar.getRegistrationId(this).equals("")) {
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
		}

		if (mPreferences.getBoolean("IsLoggedIn", false)) {
			DrawerActivity.launch(mThisActivity);
		} else {
			SliderActivity.launch(mThisActivity, 0);
		}
		finish();
	}
}
