/*
 * Shows the privacy policy page in a WebView. A loading holder stands in for the page until the
 * WebView reports the page has finished or has failed. The URL is resolved once per instance
 * through BuildConfiguration from a fixed default.
 */
package com.prilarix.calrevio.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.utility.BuildConfiguration;
import com.calrevio.giggle.R;

public class PrivacyPolicyActivity extends CalreVioActivity {
	
	private WebView mWvPrivacyPolicy;
	private TextView privacyTxt;;
	/**
	 * Resolved when the activity instance is created, before onCreate runs.
	 */
	private String privacyPolicy = BuildConfiguration.getInstance().getServerUrl(
			"https://www.app.example/privacy");
	private LinearLayout mHolderLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, "Privacy Policy");
		setContentView(R.layout.activity_privacy_policy);
		initComponents();
		showLoading(true);
		initWebView();
	}
	
	public void initComponents() {
		mHolderLoading = (LinearLayout)findViewById(R.id.ui_center_loading);
		mWvPrivacyPolicy = (WebView) findViewById(R.id.wv_provicy_text_view);
	}
	
	public void initWebView() {
		mWvPrivacyPolicy.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				showLoading(false);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				showLoading(false);
			}

		});
		mWvPrivacyPolicy.loadUrl(privacyPolicy);
	}
	
	private void showLoading(boolean isLoading) {
		// Exactly one of the loading holder and the WebView is visible at any time.
		mHolderLoading.setVisibility(isLoading == true ? View.VISIBLE : View.GONE);
		mWvPrivacyPolicy.setVisibility((!isLoading) == true ? View.VISIBLE : View.GONE);
	}

	public class AsyncGetPrivacyPolicyTask extends AsyncTask<Void, String, String> {

		private String mUrl;
		private Context mContext;
		
		public AsyncGetPrivacyPolicyTask(Context c, String url) {
			this.mContext = c;
			this.mUrl = privacyPolicy;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return "";
		}
		
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		showLoading(false);
	}

	}
}
