/*
 * Shows a URL in a full-screen WebView under a styled toolbar with a title. launch passes the URL
 * and title as intent extras, and on Lollipop and later uses a shared-element transition when a
 * view is given. onCreate styles the toolbar, configures the WebView, sets the initial zoom from
 * getScale and loads the URL. A progress bar appears when the first resource loads and hides when
 * the page finishes or fails.
 */
package com.syrodor.syrodor.profile;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseActivity;

@SuppressLint("SetJavaScriptEnabled")
public class StaticPageActivity extends BaseActivity {
	
	private static final String URL_TO_LOAD = "URL_TO_LOAD";
	private static final String TITLE = "TITLE";
	private Toolbar tbActionBar;
	private String mUrlToLoad;
	private String mTitle;
	//views
	private WebView mWebView;
	private ProgressBar pbWebview;
	/**
	 * Ensures the progress bar is made visible only once, so later resource loads do not re-show
	 * it after the page has finished.
	 */
	private boolean mFirstTimeCalled = false;
	
	@SuppressLint("NewApi")
	public static void launch(BaseActivity activity, View transitionView, String title, String urlToLoad) {
		Intent i = new Intent(activity, StaticPageActivity.class);
		i.putExtra(URL_TO_LOAD, urlToLoad);
		i.putExtra(TITLE, title);
		// The transition needs API 21 and a view; otherwise the activity starts plainly.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && transitionView != null) {
			ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, transitionView, activity.getString(R.string.transition_add_product));
			activity.startActivity(i, options.toBundle());
		} else {
			activity.startActivity(i);
		} 
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		//views
		tbActionBar = (Toolbar) findViewById(R.id.toolbar);
		mWebView = (WebView) findViewById(R.id.WebView);
		pbWebview = (ProgressBar) findViewById(R.id.pbWebview);
		
		// get data from intent
		mUrlToLoad = getIntent().getStringExtra(URL_TO_LOAD);
		mTitle = getIntent().getStringExtra(TITLE);
				
		setSupportActionBar(tbActionBar);
		// The up arrow arrives as android.R.id.home in onOptionsItemSelected, which calls
		// onBackPressed.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(mTitle);
		tbActionBar.setNavigationIcon(R.drawable.ic_back_arrow);
		
		TextView actionBarTitleTextView = Utility.getActionBarTextView(tbActionBar);
		if(actionBarTitleTextView != null) {
			actionBarTitleTextView.setTextColor(getResources().getColor(R.color.text_white));
			actionBarTitleTextView.setTypeface(App.getInstance().getFontMedium());
			actionBarTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_toolbar));
		}
		
		// Pads the toolbar top by the status bar height so its content sits below the status bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int height = Utility.getStatusBarHeight(getResources());
			tbActionBar.setPadding(0, height, 0, 0);
		}
		
		WebSettings webSettings = mWebView.getSettings();		
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		
		webSettings.setDefaultFontSize(20);
		
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.getSettings().setBuiltInZoomControls(true);
		
		mWebView.setWebViewClient(mWebViewClient);
		mWebViewClient.shouldInterceptRequest(mWebView, mUrlToLoad);
		// getScale returns a percentage, the unit setInitialScale expects.
		mWebView.setInitialScale(getScale());
		
		mWebView.loadUrl(mUrlToLoad);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
 		int menuItemId = menuItem.getItemId();
        switch (menuItemId) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				break;
		}
		// Returns true for every item, so all menu selections are consumed here.
		return true;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("UseValueOf")
	private int getScale() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		Double val = new Double(width) / new Double(App.getInstance().getScreen_width());
		val = val * 100d;
		return val.intValue();
	}

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			pbWebview.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Errors also hide the bar, so it does not keep showing after a failed load.
			pbWebview.setVisibility(View.GONE);
		}

		@Override
		public void onLoadResource(WebView webView, String url) {
			// show the progress bar only once, on the first loaded resource
			if (!mFirstTimeCalled) {
				mFirstTimeCalled = true;
				pbWebview.setVisibility(View.VISIBLE);
			}
			super.onLoadResource(webView, url);
		}
	};
}
