/*
 * Runs a web service call off the UI thread and hands the response bean to a listener on the UI
 * thread. callWebService stores the listener under the bean's URL, and queueWebServiceCall submits
 * a ServiceLoader. The ServiceLoader optionally shows a progress dialog, sends a POST or GET built
 * from the claims, and parses the body through HttpServiceResponse. It then posts a
 * ServiceResponse to the UI thread, which dismisses the dialog and calls the listener found by
 * URL. mRequests and mMultiPartKeys are shared by all calls made on one instance.
 */
package com.syrodor.syrodor.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.auth0.jwt.JWTSigner;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.bean.BaseBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Calls POST and GET web services and delivers the parsed response bean to the
 * registered listener on the UI thread.
 */
public class HttpCallServiceTask {
	/**
	 * Keyed by request URL, so a later call with the same URL replaces the earlier listener.
	 */
	private Map<String, BaseListener.OnWebServiceCompleteListener<BaseBean>> mRequests = new HashMap<String, BaseListener.OnWebServiceCompleteListener<BaseBean>>();
	private String[] mMultiPartKeys;
	private ExecutorService executorService;

	public static HttpCallServiceTask newInstance() {
		return new HttpCallServiceTask();

	}

	private HttpCallServiceTask() {

	}

	public void callWebService(Activity activity, BaseBean bean,
			BaseListener.OnWebServiceCompleteListener<BaseBean> webServiceCompleteListener,
			HashMap<String, Object> claims,
			String... multipartKeys) {

		this.mMultiPartKeys = multipartKeys;
		// The listener must be stored before queuing, because the UI-thread step looks it up by
		// URL.
		mRequests.put(bean.getURL(), webServiceCompleteListener);
		queueWebServiceCall(bean, claims, activity);
	}

	private void queueWebServiceCall(BaseBean bean,
			HashMap<String, Object> claims, Activity activity) {
		int processors = Runtime.getRuntime().availableProcessors();

		// Each call gets its own pool sized to the processor count, but only one task is ever
		// submitted to it.
		executorService = Executors.newFixedThreadPool(processors);

		try {
			ServiceLoader loaderThread = new ServiceLoader(bean, claims,
					activity);
			executorService.submit(loaderThread);

		} catch (Exception e) {
			e.printStackTrace();

		} catch (OutOfMemoryError e) {
			e.printStackTrace();

		}
		// shutdown lets the submitted task finish while accepting no new ones.
		executorService.shutdown();
	}

	private class ServiceLoader implements Runnable {

		private BaseBean mBean;
		private HashMap<String, Object> mClaims;
		private ProgressDialog mProgressDialog;
		private Activity mActivity;

		/**
		 * @param bean
		 * @param claims
		 * @param activity
		 */
		ServiceLoader(BaseBean bean, HashMap<String, Object> claims,
				Activity activity) {
			this.mBean = bean;
			this.mClaims = claims;

			this.mActivity = activity;
			// The constructor runs on the caller's thread, so the dialog appears before the
			// background work starts; a blank progress message falls back to the string resource.
			if (this.mBean.isShowProgressDialog()) {

				mProgressDialog = new ProgressDialog(this.mActivity);
				mProgressDialog.setTitle("Please Wait...");
				String msgProgress = this.mBean.getProgressMsg();
				if (msgProgress.trim().length() == 0) {
					msgProgress = activity
							.getString(R.string.progress_wait_loading);
				}
				mProgressDialog.setMessage(msgProgress);
				mProgressDialog.setCancelable(this.mBean
						.isProgressCancellable());
				mProgressDialog.show();

			}
		}

		@Override
		public void run() {

			try {

				HttpResponse response = null;
				if (mBean.serviceMethodType.equals("POST")) {

					HttpPost httpPost = new HttpPost(mBean.getURL());

					// An empty varargs list gives length 0 and selects the JWT body; any multipart
					// key switches the request to a multipart upload.
					if (mMultiPartKeys.length > 0) {
						httpPost.setEntity(getHttpEntityForMultiPartUploading(
								mClaims, mMultiPartKeys));
					} else {

						/* Make JWT signer */
						JWTSigner jwtSigner = new JWTSigner(
								"YOUR_JWT_SECRET");
						/* Generate JWT token from data */
						String jwtToken = jwtSigner.sign(mClaims);
						StringEntity entity = new StringEntity(jwtToken);
						httpPost.setEntity(entity);
					}

					response = createHttpClient().execute(httpPost);
				} else if (mBean.serviceMethodType.equals("GET")) {

					Iterator<Map.Entry<String, Object>> it = this.mClaims
							.entrySet().iterator();
					String url = this.mBean.getURL();
					while (it.hasNext()) {
						Map.Entry<String, Object> pairs = it.next();

						// Each claim is URL-encoded as UTF-8 and appended, using "?" for the first
						// parameter and "&" after that. For example, a base ending in "?c=user"
						// with claim page=2 becomes "...?c=user&page=2".
						url += (url.contains("?") ? "&" : "?") + URLEncoder.encode(pairs.getKey(), "UTF-8") + "="
								+ URLEncoder.encode(String.valueOf(pairs.getValue()), "UTF-8");

					}
					HttpGet httpget = new HttpGet(url);
					response = createHttpClient().execute(httpget);
				}

				if (response != null) {
					HttpEntity httpEntity = response.getEntity();
					InputStream instream = httpEntity.getContent();
					int statusCode = response.getStatusLine().getStatusCode();

					String serviceResponseValue = convertStreamToString(instream);

					mBean = HttpServiceResponse.getResponse(
							mActivity, mBean, serviceResponseValue);
					System.out.println("Response Code - " + statusCode);
					System.out.println("Response - " + serviceResponseValue);

				} else {
					// A method type other than POST or GET leaves response null and marks the bean
					// with -100, the code the UI-thread step checks for its debug toast.
					mBean.statusJsonCode = -100;
				}
			} catch (Exception exc) {
				// Errors are only printed; the bean is still delivered below, so listeners get a
				// reply even when the request fails.
				exc.printStackTrace();
			}

			// Dialog dismissal and the listener call happen on the UI thread, using the URL of the
			// bean as it stands after parsing.
			this.mActivity.runOnUiThread(new ServiceResponse(
					mBean.getURL(), mBean, mProgressDialog, mActivity));
		}

	}

	private class ServiceResponse implements Runnable {

		private String mServiceUrl;
		private BaseBean mResponseBean;
		private ProgressDialog mProgressDialog;
		private Activity mActivity;

		/**
		 * @param serviceUrl
		 * @param bean
		 * @param progressDialog
		 * @param activity
		 */
		public ServiceResponse(String serviceUrl, BaseBean bean,
				ProgressDialog progressDialog, Activity activity) {
			this.mServiceUrl = serviceUrl;
			this.mResponseBean = bean;
			this.mProgressDialog = progressDialog;
			this.mActivity = activity;
		}

		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// The toast shows only in debuggable builds.
			if (Utility.isDebuggable() && mResponseBean != null
					&& mResponseBean.statusJsonCode == -100) {
				Toast.makeText(mActivity, "Json is not coming in proper format.", Toast.LENGTH_SHORT).show();
				
			}

			BaseListener.OnWebServiceCompleteListener<BaseBean> listener = mRequests
					.get(mServiceUrl);
			if (listener != null) {
				listener.onWebServiceComplete(mResponseBean);
			}

		}

	}

	private HttpClient createHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();
		// 140000 ms is a 140-second socket read timeout; no connection timeout is set here.
		int socketTimeout = 140000;// Socket read timeout.
		HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
		return new DefaultHttpClient(httpParameters);
	}

	/**
	 * Appends "\n" after every line, so any non-empty body ends with a newline; a null stream
	 * gives "" and the stream is closed in all other cases.
	 */
	private String convertStreamToString(InputStream inputStream)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		String line;
		if (inputStream != null) {
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				inputStream.close();
			}
		}
		return sb.toString();
	}

	/**
	 * Builds a multipart HttpEntity from the claims.
	 * 
	 * @param claims
	 *            the request parameters; values must be strings
	 * @param multipartKeys
	 *            the keys whose values are file paths to upload
	 */
	private HttpEntity getHttpEntityForMultiPartUploading(HashMap<String, Object> claims,
			String[] multipartKeys) {
		// Copies the keys into a list so that contains() can test each claim key.
		List<String> multipartList = new ArrayList<String>(
				Arrays.asList(multipartKeys));
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

		// The TreeMap orders the parts by key name.
		Map<String, Object> map = new TreeMap<String, Object>(claims);
		Set<Map.Entry<String, Object>> set = map.entrySet();
		Iterator<Map.Entry<String, Object>> iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> claim = iterator.next();

			String key = claim.getKey();
			String value = (String) claim.getValue();

			// Keys listed as multipart become file parts read from the path in the value; other
			// keys become text parts, and null values are left out entirely.
			if (multipartList.contains(key) && value != null) {
				builder.addPart(key, new FileBody(new File(value)));
			} else {
				if (value != null) {
					builder.addTextBody(key, value);

				}
			}
		}

		return builder.build();

	}
}
