/*
 * Shows a full-screen dialog with a title, an optional progress bar, a close button and one web
 * view opened at a given URL. The constructor stores the options and reports OnOpened at once,
 * while onCreate, run when the dialog is first shown, configures the web view and starts the load.
 * The page client and onBackPressed share the mIsError flag, which hides the web view after a
 * failed load and is cleared on each navigation. Both closing paths, back at the start of history
 * and the close button, blank the page, cancel the dialog and report OnClosed.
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

public class NFreeBaseView extends Dialog
{
    /**
     * OnOpened fires during construction, before show() is called, so the listener hears of the
     * view even if it is never shown.
     */
    public NFreeBaseView(String szURL, String szTitle, boolean isProgress, boolean isCancelable, NFreeViewManager.DelegateShowListener vListener)
    {
        super(NFreeSession.GetActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        mURL  = szURL;
        mTitle    = szTitle;
        mUseProgress = isProgress;
        mShowListenerView = vListener;
        mCancelable = isCancelable;

        if(mShowListenerView != null)
            mShowListenerView.OnOpened();

        NFreeLog.d("NFreeSDK", "NFreeBaseView IsOpened");
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the dialog when the web view has no history; otherwise it steps back through
        // that history.
        if(mWebView.canGoBack() == false)
        {
            NFreeLog.d("NFreeSDK", "NFreeBaseView closed");
            if (mShowListenerView != null)
                mShowListenerView.OnClosed();

            // Replaces the current page with a blank one before the dialog is dismissed.
            mWebView.loadUrl("about:blank");

            cancel();
        }
        else
        {
            // History exists but the current address is exactly the starting URL, for example
            // after a link led back to it, so back closes the dialog instead of stepping further.
            // The match is a plain string compare, so any difference in the address counts as
            // another page.
            if(mWebView.getUrl().equals(mURL) == true)
            {
                NFreeLog.d("NFreeSDK", "NFreeBaseView closed");
                if (mShowListenerView != null)
                    mShowListenerView.OnClosed();

                mWebView.loadUrl("about:blank");

                cancel();
            }
            else
            {
                // The flag is cleared before going back, so the failure of the page being left
                // does not hide the earlier page.
                mIsError = false;
                mWebView.goBack();
            }
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(NFreeUtils.GetResourceID("layout", "nfree_webview_baseview"));

        mTitleTextView = findViewById(NFreeUtils.GetResourceID("id","nfree_baseview_title"));
        if(TextUtils.isEmpty(mTitle) == false)
        {
            mTitleTextView.setText(mTitle);
        }

        // This controls only outside touches. Back and the close button call cancel() directly,
        // which dismisses the dialog regardless of this setting.
        setCancelable(mCancelable);

        mProgressBar = findViewById(NFreeUtils.GetResourceID("id", "nfree_baseview_progressbar"));
        // With progress disabled the bar is GONE from the start, so the visibility check in
        // onPageFinished skips it.
        if(mUseProgress == false)
        {
            mProgressBar.setVisibility(View.GONE);
        }

        Button closeButton = findViewById(NFreeUtils.GetResourceID("id","nfree_baseview_close"));
        closeButton.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                if(mWebView != null)
                                                    mWebView.loadUrl("about:blank");

                                                // Here cancel() runs before OnClosed, the reverse of
                                                // the order in onBackPressed.
                                                cancel();

                                                NFreeLog.d("NFreeSDK", "NFreeBaseView closed");
                                                if (mShowListenerView != null)
                                                    mShowListenerView.OnClosed();
                                            }
                                        }
        );

        mWebView = findViewById(NFreeUtils.GetResourceID("id","nfree_baseview_webview"));

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        mWebView.getSettings().setSupportMultipleWindows(true);

        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setBackgroundColor(Color.WHITE);
        mWebView.setWebViewClient(new WebViewClient()
                                  {
                                      @Override
                                      public void onPageFinished(WebView view, String url)
                                      {
                                          NFreeLog.v("NFreeSDK", "onPageFinished : " + url);

                                          // 제목이 없으면 페이지 제목을 사용
                                          if(mTitleTextView != null && TextUtils.isEmpty(mTitle))
                                              mTitleTextView.setText(view.getTitle());

                                          // mIsError is the dialog's field, shared with
                                          // onBackPressed; a failed load hides the web view until
                                          // a later navigation clears the flag.
                                          if(mIsError == true)
                                          {
                                              mWebView.setVisibility(View.GONE);
                                          }
                                          else
                                          {
                                              mWebView.setVisibility(View.VISIBLE);
                                          }

                                          // The bar is hidden after the first finished page and
                                          // nothing shows it again for later loads.
                                          if(mProgressBar.getVisibility() == View.VISIBLE)
                                              mProgressBar.setVisibility(View.GONE);

                                          super.onPageFinished(view, url);
                                      }

                                      @Override
                                      public void onReceivedError(WebView view, int error_code, String description, String failing_url)
                                      {
                                          NFreeLog.v("NFreeSDK", "onReceivedError : " + description);
                                          mIsError = true;
                                          super.onReceivedError(view, error_code, description, failing_url);
                                      }

                                      @Override
                                      public boolean shouldOverrideUrlLoading(WebView view, String url)
                                      {
                                          NFreeLog.v("NFreeSDK", "NFreeBaseView shouldOverrideUrlLoading : " + url);
                                          // Clearing the flag here lets a page reached by a link
                                          // show again after an earlier failure.
                                          mIsError = false;

                                          return super.shouldOverrideUrlLoading(view, url);
                                      }
                                  }
        );

        // Loading starts only after the client is installed, so the first page's finish and error
        // events reach it.
        mWebView.loadUrl(mURL);
    }

    private String mTitle;
    private String mURL;

    private TextView mTitleTextView;
    private ProgressBar mProgressBar;
    private boolean mUseProgress;
    private WebView mWebView;
    private NFreeViewManager.DelegateShowListener mShowListenerView;

    /**
     * Applied to the dialog in onCreate, not in the constructor.
     */
    private boolean mCancelable;
    private boolean mIsError = false;
}
