/*
 * Shows one URL in a full-screen, translucent dialog with a title, progress bar and close button
 * found by resource name. It reports opening and closing to an
 * NFreeViewManager.DelegateShowListener. The views are found and the load starts in onCreate, so
 * back handling relies on onCreate having run. The WebViewClient and the back handler share
 * mIsError, which hides the WebView after a failed load. Each close path blanks the WebView,
 * closes the dialog and calls OnClosed once.
 */
package com.garnonex.sdk.support;

import android.annotation.SuppressLint;
import android.app.Dialog;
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

public class NFreeNoticeView extends Dialog {

	private String							mURL;
	private String							mTitle;
	private ProgressBar 					mProgressBar;
	private WebView 						mWebView;
	private TextView 						mTitleTextView;

	// Internal Member
	private boolean 						mIsError = false;	
	private NFreeViewManager.DelegateShowListener	mShowListenerView;

	/**
	 * OnOpened fires here, at construction, before show() is called and even if it never is.
	 */
	public NFreeNoticeView(String szURL, String szTitle, NFreeViewManager.DelegateShowListener showListener) {
		super(NFreeSession.GetActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		mURL = szURL;
		mTitle = szTitle;
		mShowListenerView = showListener;

		if (mShowListenerView != null) {
			mShowListenerView.OnOpened();
		}

		NFreeLog.d("NFreeSDK", "NFreeNoticeView IsOpened => URL" + mURL);
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView history until the current URL equals the starting one, then
		// closes. A page reached by one link takes one back press to return and a second to close.
		if (mWebView.canGoBack()) {
			String 	szURL = mWebView.getUrl();

			if (szURL.equals(mURL)) {
				NFreeLog.d("NFreeSDK", "NFreeNoticeView closed");

				if (mShowListenerView != null) {
					mShowListenerView.OnClosed();
				}

				mWebView.loadUrl("about:blank");
				// Closes through the default Dialog handling, which cancels the dialog because
				// setCancelable is never called here.
				super.onBackPressed();
			} else {
				mIsError = false;
				mWebView.goBack();
			}
		} else {
			NFreeLog.d("NFreeSDK", "NFreeNoticeView closed");

			if (mShowListenerView != null) {
				mShowListenerView.OnClosed();
			}

			mWebView.loadUrl("about:blank");
			super.onBackPressed();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		setContentView(NFreeUtils.GetResourceID("layout", "nfree_webview_noticeview"));

		mTitleTextView = findViewById(NFreeUtils.GetResourceID("id", "nfree_noticeview_title"));
		// With no title given, the layout's text is kept, since this view never copies in the page
		// title.
		if (!TextUtils.isEmpty(mTitle)) { mTitleTextView.setText(mTitle); }

		// Left visible until onPageFinished hides it after the first page.
		mProgressBar = findViewById(NFreeUtils.GetResourceID("id", "nfree_noticeview_progressbar"));

		Button closeButton = findViewById(NFreeUtils.GetResourceID("id", "nfree_noticeview_close"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView != null) {
					mWebView.loadUrl("about:blank");
				}

				// OnClosed runs after cancel() here, but before it in the back path.
				cancel();

				NFreeLog.d("NFreeSDK", "NFreeNoticeView closed");

				if (mShowListenerView != null) {
					mShowListenerView.OnClosed();
				}
			}
		});

		mWebView = findViewById(NFreeUtils.GetResourceID("id", "nfree_noticeview_webview"));
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setScrollbarFadingEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setSupportMultipleWindows(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				NFreeLog.v("NFreeSDK", "onPageFinished : " + url);

				// Example: a failed load sets mIsError through onReceivedError, so the finished
				// error page is hidden. The next link navigation clears the flag and shows the
				// WebView again.
				if (mIsError) {
					mWebView.setVisibility(View.GONE);
				} else {
					mWebView.setVisibility(View.VISIBLE);
				}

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
				NFreeLog.v("NFreeSDK", "NFreeNoticeView shouldOverrideUrlLoading : " + url);
				// Clearing here means an error from an earlier page does not hide the new one.
				mIsError = false;
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		// Runs after the client is set, so the first page's error and finish callbacks are
		// handled.
		mWebView.loadUrl(mURL);
	}
}
