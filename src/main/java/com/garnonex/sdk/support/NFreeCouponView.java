/*
 * Shows one URL in a full-screen, translucent dialog with a WebView, a title bar, a progress bar
 * and a close button, all looked up by resource name. The constructor only stores the URL, title
 * and listener. The views are found and the first load starts in onCreate, so onBackPressed relies
 * on onCreate having run. The WebViewClient and the back handler share mIsError, which decides
 * whether the WebView is shown when a page finishes. Each close path blanks the WebView, cancels
 * the dialog and calls the listener once.
 */
package com.garnonex.sdk.support;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.utils.NFreeLog;

public class NFreeCouponView extends Dialog {
	private String								mURL;
	private String 								mTitle;
	/**
	 * Set to true in the constructor and never changed here, so the progress bar stays visible
	 * until the first page finishes.
	 */
	private boolean 							mUseProgress;
	private WebView 							mWebView;
	private ProgressBar 						mProgressBar;
	private TextView 							mTitleTextView;

	// Internal
	private boolean 							mCancelable;
	/**
	 * Set by onReceivedError and cleared when a new navigation starts or back is pressed.
	 * onPageFinished reads it to hide the WebView after a failed load.
	 */
	private boolean 							mIsError = false;
	private DelegateShowCouponView				mShowListenerView;

	public interface DelegateShowCouponView {
		public void onCallback();
	}

	public NFreeCouponView(String szURL, String szTitle, DelegateShowCouponView showListener) {
		super(NFreeSession.GetActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		mURL = szURL;
		mTitle = szTitle;
		mUseProgress = true;
		mShowListenerView = showListener;
		// Always false, so setCancelable in onCreate turns off the default back and outside-touch
		// cancel. The dialog then closes only through onBackPressed or the close button, which
		// call cancel() themselves.
		mCancelable = false;

		NFreeLog.d("NFreeSDK", "NFreeCouponView IsOpened");
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView history until the starting URL is reached. Example: start at A
		// and follow a link to B. At B the URL differs from mURL, so it goes back to A. At A there
		// is no history left, so the else branch closes the dialog.
		if (mWebView.canGoBack()) {
			String 	szURL = mWebView.getUrl();
			
			if (szURL.equals(mURL)) {
				NFreeLog.d("NFreeSDK", "NFreeCouponView closed");

				if (mShowListenerView != null) {
					mShowListenerView.onCallback();
				}
				
				// Replaces the page with an empty one before the dialog is cancelled, so the old
				// page's content does not linger in the WebView.
				mWebView.loadUrl("about:blank");
				cancel();
			} else {
				// Cleared so that the previous page is judged only by errors during its own
				// reload.
				mIsError = false;
				mWebView.goBack();
			}
		} else {
			NFreeLog.d("NFreeSDK", "NFreeCouponView closed");
			
			if (mShowListenerView != null) {
				mShowListenerView.onCallback();
			}

			mWebView.loadUrl("about:blank");
			cancel();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		setContentView(NFreeUtils.GetResourceID("layout", "nfree_webview_baseview"));

		mTitleTextView = findViewById(NFreeUtils.GetResourceID("id", "nfree_baseview_title"));
		// With no title given, the layout's text stays until onPageFinished copies in the page
		// title.
		if (!TextUtils.isEmpty(mTitle)) { mTitleTextView.setText(mTitle); }
		setCancelable(mCancelable);
		mProgressBar = findViewById(NFreeUtils.GetResourceID("id", "nfree_baseview_progressbar"));
		if (!mUseProgress) { mProgressBar.setVisibility(View.GONE); }

		Button closeButton = findViewById(NFreeUtils.GetResourceID("id", "nfree_baseview_close"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView != null) {
					mWebView.loadUrl("about:blank");
				}
				// Here the listener runs after cancel(), while the back path calls it before
				// cancel().
				cancel();

				NFreeLog.d("NFreeSDK", "NFreeCouponView closed");
				if (mShowListenerView != null) {
					mShowListenerView.onCallback();
				}
			}
		});

		mWebView = findViewById(NFreeUtils.GetResourceID("id", "nfree_baseview_webview"));
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setScrollbarFadingEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// JavaScript, plugins and multiple windows are enabled before the first loadUrl, so they
		// apply from the first page on.
		mWebView.getSettings().setSupportMultipleWindows(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setBackgroundColor(Color.WHITE);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				NFreeLog.v("NFreeSDK", "onPageFinished : " + url);
				
				// Only used when the caller gave no title, so a title passed in is never replaced
				// by the page's own.
				if (mTitleTextView != null && TextUtils.isEmpty(mTitle)) {
					mTitleTextView.setText(view.getTitle());
				}

				// Example: a load fails, onReceivedError sets the flag, and this hides the
				// WebView. The next link navigation clears the flag, so the page after it is shown
				// again.
				if (mIsError) {
					mWebView.setVisibility(View.GONE);
				} else {
					mWebView.setVisibility(View.VISIBLE);
				}

				// The bar is hidden after the first finished page, and nothing here shows it
				// again.
				if (mProgressBar.getVisibility() == View.VISIBLE) {
					mProgressBar.setVisibility(View.GONE);
				}
				
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				NFreeLog.v("NFreeSDK", "onReceivedError : " + description);
				mIsError = true;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				NFreeLog.v("NFreeSDK", "NFreeCouponView shouldOverrideUrlLoading : " + url);
				mIsError = false;
				// Returns the base result, which leaves the WebView to load the URL itself instead
				// of handing it elsewhere.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		
		// Runs after the client is installed, so the first page's callbacks reach it.
		mWebView.loadUrl(mURL);
	}
}
