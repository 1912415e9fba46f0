/*
 * Login screen that validates an email, sends the email, password and stored device token to the
 * login service, and hands a successful response back to whoever opened it. launch stores the
 * caller's callback in a static field and starts the activity, using a shared-element transition
 * on Lollipop and later. The web-service listener reads that field on success. A forgot-password
 * link opens ForgotPasswordActivity. Because the field is static and shared by every instance, the
 * callback from the most recent launch is the one notified.
 */
package com.syrodor.syrodor.loginregistration;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.apputility.Validation;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseActivity;
import com.syrodor.syrodor.http.HttpConnectionUtil;

public class LoginActivity extends BaseActivity {

	/**
	 * Static because the callback cannot travel inside the Intent. It stays set after the screen
	 * closes until the next launch replaces it.
	 */
	private static BaseListener.LoginCallbackListener mLoginCallbackListener = null;

	@SuppressLint("NewApi")
	public static void launch(BaseActivity activity, View from, BaseListener.LoginCallbackListener callback) {
		Intent intent = new Intent(activity, LoginActivity.class);
		// Stored before the activity starts, so it is in place by the time the login reply
		// arrives.
		mLoginCallbackListener = callback;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The transition animates the view passed as from into this screen under the shared
			// login transition name.
			ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, from, activity.getString(R.string.transition_login));
			activity.startActivity(intent, options.toBundle());
		} else {
			activity.startActivity(intent);
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			if(v == btnLogin) {
				if(fieldValidation()) {
					callLoginWebService();
				}
			}
			else if(v == tvForgotPassword) {
				Intent intentForgotPassword = new Intent(mThisActivity, ForgotPasswordActivity.class);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Uses btnLogin as the shared element for the transition into the
					// forgot-password screen.
					ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mThisActivity, btnLogin, getString(R.string.transition_forgot_password));
					startActivity(intentForgotPassword, options.toBundle());
				} else {
					startActivity(intentForgotPassword);
				}
			}
		}
	};


	private EditText etEmail, etPassword;
	private Button btnLogin;
	private TextView tvForgotPassword;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initControls();
		btnLogin.setOnClickListener(mClickListener);
		tvForgotPassword.setOnClickListener(mClickListener);
	}

	private void initControls() {
		etEmail = (EditText)findViewById(R.id.etEmail);
		etPassword = (EditText)findViewById(R.id.etPassword);
		btnLogin = (Button)findViewById(R.id.btnLogin);
		tvForgotPassword = (TextView)findViewById(R.id.tvForgotPassword);

		etEmail.setTypeface(App.getInstance().getFontNormal());
		etPassword.setTypeface(App.getInstance().getFontNormal());
		btnLogin.setTypeface(App.getInstance().getFontNormal());
		tvForgotPassword.setTypeface(App.getInstance().getFontNormal());
	}

	private boolean fieldValidation()
	{
		boolean validationStatus = true;

		// Only the email is validated; the password is sent after trimming, with no check.
		if(Validation.validateEmail(etEmail, getString(R.string.validate_msg_email), true, getString(R.string.validate_msg_email_required))==false)
			validationStatus = false;

		return validationStatus;
	}

	// ================== Web Service Implementation ======================================= //
	private void callLoginWebService() {
		RegistrationRequesResponse registration = new RegistrationRequesResponse();
		registration.setURL("http://api.tradeapp.example/?c=user&func=login");

		registration.setShowProgressDialog(true);		// Enable to show default progress dailog
		registration.setProgressCancellable(true);		// To enable cancel progress dialog on click of 'Back' button in progress dailog without passing any callback listener (onBackPressed)

		registration.setEmail(etEmail.getText().toString().trim());
		registration.setPassword(etPassword.getText().toString().trim());
		// Device token read from preferences under the key GcmId and sent along with the
		// credentials.
		registration.setAndroidToken(mPreferences.getString("GcmId"));

		HttpConnectionUtil.callWebService(registration, mThisActivity, mOnWebServiceCompleteListener);
	}

	// Call backs from Web service
	private BaseListener.OnWebServiceCompleteListener<BaseBean> mOnWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {

		@Override
		public void onWebServiceComplete(BaseBean baseObject) {
			if(baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
				// The cast expects the completed object to be the RegistrationRequesResponse sent
				// for this request.
				RegistrationRequesResponse registration = (RegistrationRequesResponse)baseObject;
				// The callback receives the response first, then onBackPressed closes the screen.
				// Without a callback, a successful login leaves the screen open and shows nothing.
				if(mLoginCallbackListener != null) {
					mLoginCallbackListener.onLoginSuccessfull(registration);
					onBackPressed();
				}
			}
			else
				showAlertDialog(getString(R.string.app_name), baseObject.getErrorMsg());
		}
	};

}
