/*
 * Opens the SDK's dialogs (agree, base web, inquiry, notice and promotion) on the session
 * activity's UI thread. The agree, base, inquiry and notice methods wrap the caller's listener in
 * one that reposts each callback to the UI thread. They build the dialog inside runOnUiThread, and
 * report OnFailed directly when no activity exists. The notice and promotion methods first fetch
 * JSON from the API server through HttpUtil. Promotions are then filtered against the dismissal
 * dates that NFreePromotionView stores in PlayerPrefs.
 */
package com.garnonex.sdk.support;

import android.app.Activity;
import android.os.Build;

import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.NFreeResult;
import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.utils.HttpUtil;
import com.garnonex.sdk.utils.NFreeLog;
import com.garnonex.sdk.utils.PlayerPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NFreeUIView
{
    
    /**
     * Returns true when the flag is ignored or no date is stored (default -1). It returns false
     * only when the stored date (year * 1000 + day of year) equals today's. For example, a
     * promotion checked on 14 March is hidden for the rest of that day and shown on the 15th.
     */
    private static boolean IsEnableToShow(boolean bIgnoreDontShowForToday, int iTableSeq)
    {
        if (bIgnoreDontShowForToday)
            return true;
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        String sKey = "nfree_promotionview_show_" + iTableSeq;
        int nSavedDate = PlayerPrefs.GetInt(sKey, -1);
        
        NFreeLog.d("NFreeSDK", "IsEnableToShow Seq[" + iTableSeq + " CurrentDate[" + currentDay + "] nSavedDate[" + nSavedDate + "]");
        if (currentDay == nSavedDate)
            return false;
        return true;
    }
    
    
    /**
     * Only the presence of the agree key matters, not its value. When the key is present, OnClosed
     * is called at once on the caller's thread and no dialog is created.
     */
    public static void ShowAgreeView(final String szTitle, final String szTermURL, final String szPrivacyURL, final NFreeViewManager.DelegateShowListener listener)
    {
        if (PlayerPrefs.HasKey("nfree_agreeview_didagree") ) 
        {
          listener.OnClosed();
        }
        else
        {
            // Each callback is reposted to the UI thread through the activity current at callback
            // time; if the session has no activity then, the callback is not delivered.
            final NFreeViewManager.DelegateShowListener kListener = new NFreeViewManager.DelegateShowListener() {
                @Override
                public void OnOpened()
                {
                    final Activity activity = NFreeSession.GetActivity();
                    if (activity != null)
                    {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                listener.OnOpened();
                            }});
                    }
                }
                
                @Override
                public void OnClosed()
                {
                    final Activity activity = NFreeSession.GetActivity();
                    if (activity != null)
                    {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                listener.OnClosed();
                            }});
                    }
                }
                @Override
                public void OnFailed()
                {
                    final Activity activity = NFreeSession.GetActivity();
                    if (activity != null)
                    {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                listener.OnFailed();
                            }});
                    }
                }
                @Override
                public void OnRewarded()
                {
                    final Activity activity = NFreeSession.GetActivity();
                    if (activity != null)
                    {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                listener.OnFailed();
                            }});
                    }
                }
            };
        
            // The dialog is constructed inside runOnUiThread, which runs the block at once when
            // already on the UI thread and otherwise queues it.
            Activity activity = NFreeSession.GetActivity();
            if (activity != null)
            {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        NFreeAgreeView AgreeView = new NFreeAgreeView(szTitle, szTermURL, szPrivacyURL, kListener);
                        AgreeView.show();
                    }});
            }
            else
            {
                // Without an activity, the failure is reported synchronously on the caller's
                // thread with the raw listener.
                listener.OnFailed();
            }
        }
    }

    /**
     * Opens a generic web dialog for the given URL; the spinner and cancelable choices are passed
     * straight to NFreeBaseView.
     */
    public static void ShowBaseView(final String szTitle, final String szURL, final boolean bUseSpinner, final boolean bUseCancelable, final NFreeViewManager.DelegateShowListener listener)
    {
        final NFreeViewManager.DelegateShowListener kListener = new NFreeViewManager.DelegateShowListener() {
            @Override
            public void OnOpened()
            {
                final Activity activity = NFreeSession.GetActivity();
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.OnOpened();
                        }});
                }
            }
            
            @Override
            public void OnClosed()
            {
                final Activity activity = NFreeSession.GetActivity();
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.OnClosed();
                        }});
                }
            }
            @Override
            public void OnFailed()
            {
                final Activity activity = NFreeSession.GetActivity();
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.OnFailed();
                        }});
                }
            }
            @Override
            public void OnRewarded()
            {
                final Activity activity = NFreeSession.GetActivity();
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.OnFailed();
                        }});
                }
            }
        };
        
        final Activity activity = NFreeSession.GetActivity();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // NFreeBaseView takes the URL before the title, the reverse of this method's
                    // parameter order.
                    NFreeBaseView BaseView = new NFreeBaseView(szURL, szTitle, bUseSpinner, bUseCancelable, kListener);
                    BaseView.show();
                }});
        }
        else
        {
            listener.OnFailed();
        }
        
    }    
    
    /**
     * Opens the inquiry web page in an NFreeBaseView with spinner and cancel enabled, and
     * identifies the player and device in the query string.
     */
    public static void ShowCSInquiryView(final String szTitle, final NFreeViewManager.DelegateShowListener listener)
    {
        final NFreeViewManager.DelegateShowListener kListener = new NFreeViewManager.DelegateShowListener() {
            @Override
            public void OnOpened()
            {
                final Activity activity = NFreeSession.GetActivity();
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.OnOpened();
                        }});
                }
            }
            
            @Override
            public void OnClosed()
            {
                final Activity activity = NFreeSession.GetActivity();
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.OnClosed();
                        }});
                }
            }
            @Override
            public void OnFailed()
            {
                final Activity activity = NFreeSession.GetActivity();
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.OnFailed();
                        }});
                }
            }
            @Override
            public void OnRewarded()
            {
                final Activity activity = NFreeSession.GetActivity();
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.OnFailed();
                        }});
                }
            }
        };

        final Activity activity = NFreeSession.GetActivity();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Each value is URL-encoded as UTF-8 and pairs are joined by "&" with none
                    // after the last. The result looks like
                    // "PlayerID=p1&Device=m&Oversion=v&Gversion=g".
                    String szParam = "";
                    szParam += "PlayerID=" + NFreeUtils.URLEncoding( NFreeSession.GetInstance().GetPlayerID(), "UTF-8" ) + "&";
                    szParam += "Device=" + NFreeUtils.URLEncoding( Build.MODEL, "UTF-8" ) + "&";
                    szParam += "Oversion=" + NFreeUtils.URLEncoding( Build.VERSION.RELEASE, "UTF-8" ) + "&";
                    szParam += "Gversion=" + NFreeUtils.URLEncoding( NFreeUtils.GetVersionInfo(), "UTF-8" );
                    // The server base from NFreeConfig is joined to the path with no separator
                    // added.
                    String szURL = NFreeConfig.GetAPIServer() + "webView/inquiries?" + szParam;
                    NFreeBaseView InquiryView = new NFreeBaseView(szURL, szTitle, true, true, kListener);
                    InquiryView.show();
                }});        
        }
        else
        {
            listener.OnFailed();
        }
    }

    /**
     * Fetches the notice endpoint and reads "NoticeURL". An empty value is reported as OnClosed
     * with no dialog, and any other value opens an NFreeNoticeView on the UI thread with the
     * wrapped listener.
     */
    public static void ShowNoticeView(final boolean bIgnoreDontShowForToday, final String szTitle, final NFreeViewManager.DelegateShowListener listener)
    {
        final NFreeViewManager.DelegateShowListener kListener = new NFreeViewManager.DelegateShowListener() {
            @Override
            public void OnOpened()
            {
                final Activity activity = NFreeSession.GetActivity();
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.OnOpened();
                        }});
                }
            }
            
            @Override
            public void OnClosed()
            {
                final Activity activity = NFreeSession.GetActivity();
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.OnClosed();
                        }});
                }
            }
            @Override
            public void OnFailed()
            {
                final Activity activity = NFreeSession.GetActivity();
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.OnFailed();
                        }});
                }
            }
            @Override
            public void OnRewarded()
            {
                final Activity activity = NFreeSession.GetActivity();
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.OnFailed();
                        }});
                }
            }
        };
        
        String szUrl = NFreeConfig.GetAPIServer() + "notice";
        HttpUtil.DoRequest(new String[] { szUrl }, new HttpUtil.DelegateHttpResult() {
            
            @Override
            public void onHttpResult(NFreeResult result, String data) {
                // On a failed request, OnFailed goes through the UI thread when an activity
                // exists; otherwise it is called on the HTTP callback thread.
                if(result != NFreeResult.SUCCESS)
                {
                    final Activity activity = NFreeSession.GetActivity();
                    if (activity == null)
                        listener.OnFailed();
                    else
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                listener.OnFailed();
                            }});
                        return;
                }
                
                try
                {
                    JSONObject jsonObject = new JSONObject(data);
                    final String szNoticeURL = jsonObject.getString("NoticeURL");
                    // An empty URL means there is nothing to show, which is treated as a normal
                    // close rather than a failure.
                    if(szNoticeURL.isEmpty())
                    {
                        // This OnClosed goes to the raw listener on the HTTP callback thread, not
                        // through the UI-thread wrapper.
                        if(listener != null)
                            listener.OnClosed();
                        return;
                    }
                    
                    final Activity activity = NFreeSession.GetActivity();
                    if (activity != null)
                    {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                NFreeNoticeView NoticeView = new NFreeNoticeView(szNoticeURL, szTitle, kListener);
                                NoticeView.show();
                            }});
                    }
                    else
                    {
                        listener.OnFailed();
                    }
                    return;
                    
                }catch(Exception e)
                {
                    // A missing "NoticeURL" key or malformed JSON lands here and is reported as
                    // OnFailed.
                    NFreeLog.e("NFreeSDK", "ShowNoticeView Exception Occured => " + e.getMessage());
                    if(listener != null)
                        listener.OnFailed();
                }
            }
        });
        
    }
    

    /**
     * Reports OnClosed for an empty list and OnFailed without an activity; otherwise it builds the
     * promotion dialog on the UI thread. The raw listener is passed, and NFreePromotionView calls
     * OnOpened from its constructor, which runs on the UI thread here.
     */
    private static void ShowPromotionView(final List<NFreePromotionView.NFreePromotionInfo> kPromotionList, final NFreeViewManager.DelegateShowListener listener)
    {
        if(kPromotionList.size() == 0)
        {
            if(listener != null)
                listener.OnClosed();
            return;
        }
        
        final Activity activity = NFreeSession.GetActivity(); 
        if (activity == null)
        {
            if(listener != null)
                listener.OnFailed();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                NFreePromotionView PromotionView = new NFreePromotionView(kPromotionList, listener);
                PromotionView.show();
            }});
        
    }

    /**
     * Requests the promotion list, keeps the entries that are complete and not dismissed for
     * today, and opens the promotion dialog for them in server order.
     */
    public static void ShowPromotionView(final boolean bIgnoreDontShowForToday, final NFreeViewManager.DelegateShowListener listener)
    {
        if (NFreeSession.IsCreated() == false && listener != null)
        {
            // When the session is not yet created, no request is sent.
            listener.OnFailed();
            return;
        }
        
        String szUrl = NFreeConfig.GetAPIServer() + "promotions";
        HttpUtil.DoRequest(new String[] { szUrl }, new HttpUtil.DelegateHttpResult() {

            @Override
            public void onHttpResult(NFreeResult result, String data) {
                if(result != NFreeResult.SUCCESS)
                {
                    final Activity activity = NFreeSession.GetActivity();
                    if (activity == null)
                        listener.OnFailed();
                    else
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                listener.OnFailed();
                            }});
                    return;
                }

                List<NFreePromotionView.NFreePromotionInfo> kPromotionList = new ArrayList<NFreePromotionView.NFreePromotionInfo>();
                try
                {
                    JSONObject jsonObject = new JSONObject(data);
                    // The "NoticeList" field's text is parsed as a JSON array of promotion
                    // objects.
                    String szPromotionList = jsonObject.getString("NoticeList");
                    JSONArray jsonArray = new JSONArray(szPromotionList);
                    
                    for (int index = 0; index < jsonArray.length(); ++index) 
                    {
                        JSONObject obj = jsonArray.getJSONObject(index);
                        // An entry missing any of the three keys is skipped, so one incomplete
                        // entry does not fail the whole list.
                        if ( obj.has("TableSeq") == false || obj.has("Url") == false || obj.has("View") == false)
                            continue;
                        int iTableSeq = obj.getInt("TableSeq");
                        String szGotoURL = obj.getString("Url");
                        String szViewURL = obj.getString("View");
                        // When the ignore flag is false, entries dismissed today (stored date
                        // equals today's year * 1000 + day of year) are dropped; the ignore flag
                        // keeps them all.
                        if( IsEnableToShow(bIgnoreDontShowForToday, iTableSeq) == false )
                            continue;
                        kPromotionList.add(new NFreePromotionView.NFreePromotionInfo(iTableSeq, szGotoURL, szViewURL));
                    }
                    NFreeLog.d("NFreeSDK", "PromotionList size is => " + kPromotionList.size());
                    // When every entry was filtered out, the result is a normal close, not a
                    // failure.
                    if(kPromotionList.size() == 0)
                    {
                        if(listener != null)
                            listener.OnClosed();
                            return;
                    }
                } catch (Exception e) 
                {
                    // Malformed JSON, a missing "NoticeList" or a wrongly typed field ends the
                    // whole request with OnFailed.
                    NFreeLog.e("NFreeSDK", "ShowPromotionView Exception Occured => " + e.getMessage());
                    if(listener != null)
                        listener.OnFailed();
                    return;
                }
        
				// The list is non-empty here, so the private overload goes on to open the dialog
				// when an activity exists.
				ShowPromotionView(kPromotionList, listener);
            }            
        });
    }
    
}
