/*
 * Password-reset screen where the user enters an email address. A click on the send button runs
 * field validation and, if it passes, sends a request bean with the trimmed email through
 * HttpConnectionUtil. The reply reaches mOnWebServiceCompleteListener, which shows either a
 * success alert that finishes the screen or the server's error message.
 */
package com.syrodor.syrodor.loginregistration;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.apputility.Validation;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseActivity;
import com.syrodor.syrodor.http.HttpConnectionUtil;

public class ForgotPasswordActivity extends BaseActivity {

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the send button is handled; any other view that shares this listener is
			// ignored.
			if(v == btnSendEmail) {
				if(fieldValidation()) {
					callForgotPasswordWebService();
				}
			}
		}
	};

	private EditText etEmail;
	private Button btnSendEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		// Views must be looked up before the listener is attached, since the click handler
		// compares against btnSendEmail.
		initControls();
		btnSendEmail.setOnClickListener(mClickListener);
	}

	private void initControls() {
		etEmail = (EditText)findViewById(R.id.etEmail);
		btnSendEmail = (Button)findViewById(R.id.btnSendEmail);

		etEmail.setTypeface(App.getInstance().getFontNormal());
		btnSendEmail.setTypeface(App.getInstance().getFontNormal());
	}

	private boolean fieldValidation()
	{
		boolean validationStatus = true;

		// A false result from Validation.validateEmail keeps the request from being sent.
		if(Validation.validateEmail(etEmail, getString(R.string.validate_msg_email), true, getString(R.string.validate_msg_email_required))==false)
			validationStatus = false;


		return validationStatus;
	}

	// ================== Web Service Implementation ======================================= //
	private void callForgotPasswordWebService() {
		RegistrationRequesResponse registration = new RegistrationRequesResponse();
		registration.setURL("http://api.tradeapp.example/?c=user&func=forgot_password");

		registration.setShowProgressDialog(true);		// Enable to show default progress dailog
		registration.setProgressCancellable(true);		// To enable cancel progress dialog on click of 'Back' button in progress dailog without passing any callback listener (onBackPressed)

		// Leading and trailing spaces are trimmed from the email before sending.
		registration.setEmail(etEmail.getText().toString().trim());

		HttpConnectionUtil.callWebService(registration, mThisActivity, mOnWebServiceCompleteListener);
	}

	// Call backs from Web service
	private BaseListener.OnWebServiceCompleteListener<BaseBean> mOnWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {

		@Override
		public void onWebServiceComplete(BaseBean baseObject) {
			// The status message is compared with SUCCESS ignoring case. Any other status shows
			// the server's error message in a plain alert that leaves the screen open.
			if(baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) 
				showAlertDialogWithFinishAction(getString(R.string.app_name), getString(R.string.forgot_password_success_msg));
			else
				showAlertDialog(getString(R.string.app_name), baseObject.getErrorMsg());
		}
	};
}
