/*
 * Shows a queue of promotions one at a time in a full-screen WebView dialog. The constructor takes
 * the first entry off the caller's list, and the list then holds only the entries still to show.
 * The close button, the "don't show for today" text, the checkbox and a Back release each blank
 * the page and call DoShowNextPromotion, which takes the next entry. When the list is empty the
 * dialog cancels and reports OnClosed. The dismissal dates written to PlayerPrefs under
 * "nfree_promotionview_show_" plus the table sequence are the values NFreeUIView.IsEnableToShow
 * compares against today.
 */
package com.garnonex.sdk.support;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.utils.NFreeLog;
import com.garnonex.sdk.utils.PlayerPrefs;

import java.util.Calendar;
import java.util.List;

/**
 * The dialog owns the promotion list it is given and removes entries from it as it advances, so
 * callers must not reuse that list afterwards.
 */
public class NFreePromotionView extends Dialog {
    
	public static final int TITLETYPE_NOTITLE = 0;
	public static final int TITLETYPE_DEFAULT = 1;
	public static final int TITLETYPE_WEBTITLE = 2;
	
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private TextView mDontShowForToday;
    private Button mBtnGoURL;
    private CheckBox mCheckBox;
    
    private NFreeViewManager.DelegateShowListener mShowListenerView = null;
    /**
     * Set by onReceivedError and cleared whenever a new navigation starts; onPageFinished hides
     * the WebView while it is true, so a failed page is not left on screen.
     */
    private boolean mIsError = false;
    /**
     * Entries not yet shown, consumed from the front: each advance takes index 0 and removes it.
     */
    private List<NFreePromotionInfo> mPromotionList;
    /**
     * The promotion on screen; its table sequence keys the dismissal flag and its go-to URL drives
     * the button.
     */
    private NFreePromotionInfo mCurrentPromotion = null;
    
    public NFreePromotionView(List<NFreePromotionInfo> list, NFreeViewManager.DelegateShowListener listener)
    {
        super(NFreeSession.GetActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mShowListenerView = listener;
        // OnOpened fires during construction, before show() is called, so the listener hears
        // "opened" as soon as the dialog object exists.
        if(mShowListenerView != null)
            mShowListenerView.OnOpened();
        
        this.mPromotionList = list;
        // The list must be non-empty, because get(0) throws IndexOutOfBoundsException otherwise;
        // the private NFreeUIView.ShowPromotionView returns early on an empty list before
        // constructing this view.
        mCurrentPromotion = this.mPromotionList.get(0);
        this.mPromotionList.remove(0);
        // With cancelable off, the system does not dismiss the dialog on Back or an outside touch;
        // the key listener below handles Back instead.
        setCancelable(false);
        setOnKeyListener(new OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    // The press is consumed as well, and only the release advances, so one Back
                    // moves on by one promotion.
                    if(event.getAction() != KeyEvent.ACTION_UP)
                        return true;
                    if (mWebView != null)
                        mWebView.loadUrl("about:blank");
                    // A false result means the queue is exhausted, so this Back release closes the
                    // dialog and reports OnClosed.
                    if(!DoShowNextPromotion())
                    {
                        cancel();
                        NFreeLog.d("NFreeSDK", "NFreePromotionView closed");
                        if(mShowListenerView != null)
                            mShowListenerView.OnClosed();
                    }
                    return true;
                }
                return false;
            }
        });
        NFreeLog.d("NFreeSDK", "NFreePromotionView IsOpened");
    }
    
    /**
     * Returns false and touches nothing when no promotions remain. Otherwise it takes the head of
     * the list, loads its view URL, shows the spinner (onPageFinished hides it again) and resets
     * the checkbox and go-to button. It uses views found in onCreate, so it must not run before
     * onCreate.
     */
    private boolean DoShowNextPromotion()
    {
        if(mPromotionList.isEmpty())
            return false;
        mCurrentPromotion = mPromotionList.get(0);
        mPromotionList.remove(0);
        mWebView.loadUrl(mCurrentPromotion.GetViewURL());
        mWebView.requestLayout();
        mProgressBar.setVisibility(View.VISIBLE);
        // When this is reached from the checkbox, the box is still checked, so clearing it fires
        // the change listener with false. By then mCurrentPromotion already points at the new
        // entry, so -1 is written under the new entry's key.
        mCheckBox.setChecked(false);
        // An empty go-to URL hides and disables the button; INVISIBLE keeps its space in the
        // layout so the other controls do not shift.
        if(mCurrentPromotion.GetGoToURL().length() > 0)
        {
            mBtnGoURL.setVisibility(View.VISIBLE);
            mBtnGoURL.setEnabled(true);
        }
        else
        {
            mBtnGoURL.setVisibility(View.INVISIBLE);
            mBtnGoURL.setEnabled(false);
        }
        NFreeLog.d("NFreeSDK", mCurrentPromotion.toString());
        return true;
    }
    
    @Override
    public void onBackPressed() {
        // With history present, Back first walks back inside the page; with no history it closes.
        if(mWebView.canGoBack())
        {
            // From the promotion's own URL, going back would reach an earlier entry such as the
            // about:blank loaded between promotions, so that case closes instead.
            if(mWebView.getUrl().equals(mCurrentPromotion.GetViewURL()))
            {
                NFreeLog.d("NFreeSDK", "NFreePromotionView closed");
                if(mShowListenerView != null)
                    mShowListenerView.OnClosed();
                mWebView.loadUrl("about:blank");
                super.onBackPressed();
            }
            else
            {
                // The error flag is reset so the previous page shows again unless it also fails.
                mIsError = false;
                mWebView.goBack();
            }
        }
        else
        {
            NFreeLog.d("NFreeSDK", "NFreePromotionView closed");
            if(mShowListenerView != null)
                mShowListenerView.OnClosed();
            mWebView.loadUrl("about:blank");
            super.onBackPressed();
        }
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // fullscreen
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // hardware acceleration
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        
        // The layout and view IDs are looked up by name at runtime through
        // NFreeUtils.GetResourceID rather than generated R constants.
        setContentView(
                NFreeUtils.GetResourceID("layout", "nfree_webview_promotionview"));
        mProgressBar = findViewById(NFreeUtils.GetResourceID("id", "nfree_noticeview_progressbar"));
        
        // Set Close button
        Button btnClose = findViewById(NFreeUtils.GetResourceID("id", "nfree_noticeview_close"));
        btnClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // mWebView is assigned later in onCreate; this null check covers a click that
                // arrives before that.
                if (mWebView != null)
                    mWebView.loadUrl("about:blank");
                if(!DoShowNextPromotion())
                {
                    cancel();
                    NFreeLog.d("NFreeSDK", "NFreePromotionView closed");
                    if(mShowListenerView != null)
                        mShowListenerView.OnClosed();
                }
            }
        });
        
        // Set DontShowForToday button
        mDontShowForToday = findViewById(NFreeUtils.GetResourceID("id", "nfree_noticeview_dont_show_for_today"));
        // Like the checkbox, this stores today's date under the promotion's key and advances the
        // queue.
        mDontShowForToday.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // The stored value is year * 1000 + day of year. For example, day 75 of year Y
                // gives Y*1000 + 75. This is distinct for each day, because DAY_OF_YEAR never
                // exceeds 366.
                PlayerPrefs.SetInt("nfree_promotionview_show_" + mCurrentPromotion.GetTableSeq(), calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR));
                if (mWebView != null)
                    mWebView.loadUrl("about:blank");
                if(!DoShowNextPromotion())
                {
                    cancel();
                    NFreeLog.d("NFreeSDK", "NFreePromotionView closed");
                    if(mShowListenerView != null)
                        mShowListenerView.OnClosed();
                }
            }
        });
        
        // Go URL button
        mBtnGoURL = findViewById(NFreeUtils.GetResourceID("id", "nfree_protmotionView_gotoURL"));
        mBtnGoURL.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The go-to URL opens in whatever app handles ACTION_VIEW, started from the
                // session activity rather than from the dialog.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(mCurrentPromotion.GetGoToURL()));
                NFreeSession.GetActivity().startActivity(i);
            }
        });
        
        // The same button rule as in DoShowNextPromotion, applied here to the first promotion.
        if(mCurrentPromotion.GetGoToURL().length() > 0)
        {
            mBtnGoURL.setVisibility(View.VISIBLE);
            mBtnGoURL.setEnabled(true);
        }
        else
        {
            mBtnGoURL.setVisibility(View.INVISIBLE);
            mBtnGoURL.setEnabled(false);
        }
        mCheckBox = findViewById(NFreeUtils.GetResourceID("id", "nfree_noticeview_checkbox"));
        // Checking stores today's date (year * 1000 + day of year) under the promotion's key and
        // moves to the next promotion at once. Unchecking stores -1, which never equals a date, so
        // the promotion is shown again.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) 
                {
                    Calendar calendar = Calendar.getInstance();
                    int currentDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
                    String key = "nfree_promotionview_show_" + mCurrentPromotion.GetTableSeq();
                    PlayerPrefs.SetInt(key, currentDay);
                    if (mWebView != null)
                        mWebView.loadUrl("about:blank");
                    if(!DoShowNextPromotion())
                    {
                        cancel();
                        NFreeLog.d("NFreeSDK", "NFreePromotionView closed");
                        if(mShowListenerView != null)
                            mShowListenerView.OnClosed();
                    }
                }
                else
                {
                    String key = "nfree_promotionview_show_" + mCurrentPromotion.GetTableSeq();
                    PlayerPrefs.SetInt(key, -1);
                }
            }
        });
        
        mWebView = findViewById(NFreeUtils.GetResourceID("id", "nfree_noticeview_webview"));
        // Overview mode with a wide viewport zooms the page out to fit the screen width.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollbarFadingEnabled(false);
        
        // JavaScript and multiple-window support are turned on for the promotion pages.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                NFreeLog.v("NFreeSDK", "NFreePromotionView shouldOverrideUrlLoading : " + url);
                // Each new navigation starts without an error, so only a failure during that load
                // hides the WebView.
                mIsError = false;
                return super.shouldOverrideUrlLoading(view, url);
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                NFreeLog.v("NFreeSDK", "onPageFinished : " + url);
                if (mIsError)
                    mWebView.setVisibility(View.GONE);
                else
                    mWebView.setVisibility(View.VISIBLE);
                // The about:blank page loaded between promotions does not hide the spinner; only
                // the next real page does.
                if (url.compareTo("about:blank") != 0)
                    if (mProgressBar.getVisibility() == View.VISIBLE)
                        mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                NFreeLog.v("NFreeSDK", "onReceivedError : " + description);
                // The flag is read by the onPageFinished call that follows this load.
                mIsError = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        
        // The first promotion loads only after the client is installed, so its errors and finish
        // events reach the handlers above.
        mWebView.loadUrl(mCurrentPromotion.GetViewURL());
        mWebView.requestLayout();
        
    }

    
    /**
     * Holds one promotion parsed from the server: the table sequence that keys its dismissal flag,
     * the go-to URL for the button (empty hides the button) and the view URL shown in the WebView.
     */
    public static class NFreePromotionInfo
    {
        private int tableSeq;
        private String gotoUrl;
        private String viewUrl;
        public NFreePromotionInfo(int iTableSeq, String szGotoUrl, String szViewURL)
        {
            this.tableSeq = iTableSeq;
            this.gotoUrl = szGotoUrl;
            this.viewUrl = szViewURL;
        }
        public String GetGoToURL()
        {
            return this.gotoUrl;
        }
        public int GetTableSeq()
        {
            return this.tableSeq;
        }
        public String GetViewURL()
        {
            return this.viewUrl;
        }
        public String toString()
        {
            return "NFreePromotionInfo : Seq( " + this.tableSeq + " ) GoURL( " + this.gotoUrl + " ) ViewURL ( " + this.viewUrl + " )";
        }
    }
    
    
}
