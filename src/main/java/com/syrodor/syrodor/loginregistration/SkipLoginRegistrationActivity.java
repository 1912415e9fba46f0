package com.syrodor.syrodor.loginregistration;

import android.content.Intent;
import android.os.Bundle;

import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.common.BaseActivity;
import com.syrodor.syrodor.slider.LoginSliderFragment;
import com.syrodor.syrodor.socialmedia.SocialMediaActivity;

/**
 * Sign-in page for a guest who tried something that needs an account. A successful sign-in
 * closes it, so the guest is back on the screen they came from.
 */
public class SkipLoginRegistrationActivity extends SocialMediaActivity {

	private BaseListener.SocialMediaCallBackListener mSocialMediaCallBackListener;

	public static void launch(BaseActivity baseActivity) {
		baseActivity.startActivity(new Intent(baseActivity, SkipLoginRegistrationActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, LoginSliderFragment.newInstance()).commit();
		}
	}

	/**
	 * Starts facebook authentication and keeps the listener to notify on completion
	 */
	@Override
	public void clickOnFacebookButton(BaseListener.SocialMediaCallBackListener socialMediaCallBackListener) {
		super.clickOnFacebookButton();
		mSocialMediaCallBackListener = socialMediaCallBackListener;
	}

	@Override
	protected void onFacebookAuthComplete(RegistrationRequesResponse registration) {
		mSocialMediaCallBackListener.onSocialMediaReadyToUse(registration);
	}
}
