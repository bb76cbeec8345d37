/*
 * Shows a full-screen, non-cancelable dialog that loads a terms page and a privacy page into two
 * web views, and records agreement once both toggles are checked. onCreate finds the views, hides
 * the toggles and starts both loads through LoadWebView. Each page's WebViewClient adds to the
 * shared mLoadCount when a load finishes, and on the second finish it swaps the progress bar for
 * the toggles. Both toggle listeners apply the same rule: when both are checked, the dialog is
 * cancelled, the nfree_agreeview_didagree preference is set to true and the listener's OnClosed is
 * called.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garnonex.sdk.R;
import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.utils.NFreeLog;
import com.garnonex.sdk.utils.PlayerPrefs;

public class NFreeAgreeView extends Dialog
{
    /**
     * Only stores the arguments; views and page loads are set up later in onCreate, when the
     * dialog is first shown. Unlike NFreeBaseView, no OnOpened callback is sent here.
     */
    public NFreeAgreeView(String szTitle, String szURLTerms, String szURLPrivacy, NFreeViewManager.DelegateShowListener vListener)
    {
        super(NFreeSession.GetActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        mLoadCount   = 0;
        mTitle       = szTitle;
        mURLTerms    = szURLTerms;
        mURLPrivacy  = szURLPrivacy;
        mShowListenerView = vListener;

        // Back presses and outside touches cannot dismiss the dialog, so the only closing path in
        // this class is checking both toggles, which calls cancel() directly.
        setCancelable(false);

        NFreeLog.d("NFreeSDK", "NFreeAgreeView IsOpened");
    }

    /**
     * Returns the display width as a percentage of the web view's current width. For example, a
     * 1080 px display and a 540 px view give 200. Before layout the view width is 0, the double
     * division yields Infinity, and the int cast turns that into Integer.MAX_VALUE.
     */
    private int getScale(WebView webview)
    {
        int width = NFreeSession.GetActivity().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int webviewWidth = webview.getRight() - webview.getLeft();
        return (int) ((double) width / webviewWidth * 100);
    }

    /**
     * Applies the web view settings, installs a client with its own error flag, then starts
     * loading szURL. onCreate calls it once per web view, and mProgressBar and both toggles must
     * already be assigned because onPageFinished reads them.
     */
    void LoadWebView(final WebView kWebView, final String szURL)
    {
        kWebView.getSettings().setLoadWithOverviewMode(true);
        kWebView.getSettings().setUseWideViewPort(true);

        kWebView.setScrollbarFadingEnabled(false);

        kWebView.getSettings().setJavaScriptEnabled(true);
        kWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        kWebView.getSettings().setSupportMultipleWindows(true);
        kWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        kWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        kWebView.setWebViewClient(new WebViewClient()
        {
            // Each web view keeps its own error flag, so one page's failure does not hide the other.
            private boolean mIsError = false;

            @Override
            public void onPageFinished(WebView view, String url)
            {
                NFreeLog.v("NFreeSDK", "onPageFinished : " + url);

                // A page that reported an error since its last navigation is hidden; otherwise it
                // is shown. The flag is cleared in shouldOverrideUrlLoading.
                if (mIsError == true)
                {
                    kWebView.setVisibility(View.GONE);
                }
                else
                {
                    kWebView.setVisibility(View.VISIBLE);
                }

                // 두 웹뷰가 모두 로드되면 토글을 보여줌
                mLoadCount++;
                // mLoadCount counts finish events from both views together, not distinct pages, so
                // two finishes from one view also reach 2. The visibility check makes the swap run
                // once, because after the bar is gone later finishes skip this block. Example:
                // terms finishes (count 1, nothing happens), then privacy finishes (count 2, bar
                // still visible), so the toggles appear.
                if (mLoadCount >= 2 && mProgressBar.getVisibility() == View.VISIBLE)
                {
                    mProgressBar.setVisibility(View.GONE);
                    mToggleTerms.setVisibility(View.VISIBLE);
                    mTogglePrivacy.setVisibility(View.VISIBLE);
                }

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int error_code, String description, String failing_url)
            {
                NFreeLog.v("NFreeSDK", "onReceivedError : " + description);
                // Marks this view's page as failed, so the next onPageFinished for this view hides
                // it.
                mIsError = true;
                super.onReceivedError(view, error_code, description, failing_url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                NFreeLog.v("NFreeSDK", "NFreeAgreeView shouldOverrideUrlLoading : " + url);
                // A new navigation starts with a clean error flag, so an earlier failure does not
                // hide the new page. Returning super's result (false) lets the web view load the
                // URL itself.
                mIsError = false;

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        kWebView.loadUrl(szURL);

        NFreeLog.v("NFreeSDK", "LoadURL : " + szURL);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(NFreeUtils.GetResourceID("layout", "nfree_webview_agreeview"));

        mTitleTextView = findViewById(NFreeUtils.GetResourceID("id", "nfree_agreeview_title"));
        // A null or empty title leaves the layout's own text in place.
        if (TextUtils.isEmpty(mTitle) == false)
        {
            mTitleTextView.setText(mTitle);
        }

        mProgressBar = findViewById(NFreeUtils.GetResourceID("id", "nfree_agreeview_progressbar"));

        mToggleTerms = findViewById(NFreeUtils.GetResourceID("id", "nfree_agreeview_toggle_left"));
        mTogglePrivacy = findViewById(NFreeUtils.GetResourceID("id", "nfree_agreeview_toggle_right"));

        // INVISIBLE rather than GONE keeps the toggles' space in the layout while the pages load;
        // onPageFinished makes them visible.
        mToggleTerms.setVisibility(View.INVISIBLE);
        mTogglePrivacy.setVisibility(View.INVISIBLE);

        mToggleTerms.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // 토글 색상 가변
                if (mToggleTerms.isChecked())
                    mToggleTerms.setBackgroundColor(NFreeSession.GetActivity().getResources().getColor(R.color.colorDefaultDark));
                else
                    mToggleTerms.setBackgroundColor(NFreeSession.GetActivity().getResources().getColor(R.color.colorDefault));

                // Both listeners repeat this check, so agreement is recorded by whichever toggle
                // completes the pair, and unchecking a toggle only changes its color. cancel()
                // runs before the preference is written and OnClosed is called.
                if(mToggleTerms.isChecked() == true && mTogglePrivacy.isChecked() == true)
                {
                    cancel();
                    // Persists agreement under nfree_agreeview_didagree; nothing in this class
                    // reads it back.
                    PlayerPrefs.SetBoolean("nfree_agreeview_didagree", true);

                    NFreeLog.d("NFreeSDK", "NFreeAgreeView closed");
                    if (mShowListenerView != null)
                        mShowListenerView.OnClosed();
                }
            }
        });
        mTogglePrivacy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 토글 색상 가변
                if (mTogglePrivacy.isChecked())
                    mTogglePrivacy.setBackgroundColor(NFreeSession.GetActivity().getResources().getColor(R.color.colorDefaultDark));
                else
                    mTogglePrivacy.setBackgroundColor(NFreeSession.GetActivity().getResources().getColor(R.color.colorDefault));

                if(mToggleTerms.isChecked() == true && mTogglePrivacy.isChecked() == true)
                {
                    cancel();
                    PlayerPrefs.SetBoolean("nfree_agreeview_didagree", true);

                    NFreeLog.d("NFreeSDK", "NFreeAgreeView closed");
                    if (mShowListenerView != null)
                        mShowListenerView.OnClosed();
                }
            }
        });

        mWebViewTerms = findViewById(NFreeUtils.GetResourceID("id","nfree_agreeview_webview_left"));
        mWebViewPrivacy = findViewById(NFreeUtils.GetResourceID("id","nfree_agreeview_webview_right"));

        mWebViewPrivacy.requestLayout();
        // Both loads start only after the toggles and progress bar are assigned. The pages may
        // then finish in any order, and each finish adds one to mLoadCount.
        LoadWebView(mWebViewTerms, mURLTerms);
        LoadWebView(mWebViewPrivacy, mURLPrivacy);
     }

    private String mTitle;
    private String mURLTerms; // 이용약관
    private String mURLPrivacy; // 개인정보처리방침

    private TextView mTitleTextView;
    private ProgressBar mProgressBar;

    private ToggleButton mToggleTerms; // 이용약관 토글
    private ToggleButton mTogglePrivacy; // 개인정보처리방침 토글

    private WebView mWebViewTerms; // 이용약관
    private WebView mWebViewPrivacy; // 개인정보처리방침

    private NFreeViewManager.DelegateShowListener mShowListenerView;

    private byte mLoadCount = 0;
}
