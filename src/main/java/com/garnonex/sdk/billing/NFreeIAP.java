/*
 * Routes in-app purchase calls from the game to one shared store backend held in a static field.
 * CreateIAP must run first: it builds the Google Play implementation and stores it. Every later
 * call checks that field and answers IAP_NOT_INITIALIZED while it is still null. Most operations
 * are posted to the session activity's UI thread before reaching the backend. StatusIAP instead
 * sends an HTTP request to the API server and passes its result straight back.
 */
package com.garnonex.sdk.billing;

import android.app.Activity;
import android.content.Intent;

import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.NFreeResult;
import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.utils.HttpUtil;
import com.garnonex.sdk.utils.NFreeLog;

import java.util.ArrayList;

public class NFreeIAP
{
	/**
	 * Holder idiom: the JVM creates the single instance lazily and thread-safely the first time
	 * GetInstance touches this class.
	 */
	private static class NFreeIAPHolder
	{
		static final NFreeIAP Instance = new NFreeIAP();
	}

	public static NFreeIAP GetInstance()
	{
		return NFreeIAPHolder.Instance;
	}

	/**
	 * Static, so every caller shares the backend no matter which instance it uses; nothing here
	 * sets it back to null, so Release leaves it in place.
	 */
	private static NFreeIAPBase mCurrentIAP = null;

	public static void Release()
	{
		if (mCurrentIAP != null)
			mCurrentIAP.Release();
	}

	public void CreateIAP(int nStoreType, final String szKey, final NFreeIAPBase.DelegateCreateIAP callback)
	{
		// A second call does not rebuild the backend and reports SUCCESS at once, even if the
		// earlier creation is still running or used another store type.
		if (mCurrentIAP != null)
		{
			if (callback != null)
				callback.onCallback(NFreeResult.SUCCESS);
			return;
		}

		// Only GooglePlay is handled; for any other store type nothing is created and the callback
		// is not called.
		if (NFreeIAPStoreType.FromInteger(nStoreType) == NFreeIAPStoreType.GooglePlay)
		{
				mCurrentIAP = new NFreeIAPForGoogle();
				mCurrentIAP.CreateIAP(NFreeSession.GetActivity(), szKey, callback);
		}
	}
	
	public void VerifyItem(final String szTID, final NFreeIAPBase.DelegateVerifyItem callback)
	{
		// With no callback there is nothing to report to, so the request is dropped before any
		// backend work.
		if (callback == null)
			return;
		if (mCurrentIAP == null)
		{
			callback.onCallback(NFreeResult.IAP_NOT_INITIALIZED, null);
			return;
		}
		
		Activity activity = NFreeSession.GetActivity();
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mCurrentIAP.VerifyItem(szTID, callback);
			}
		});
	}

	public void BuyItem(final String szProductKey, final NFreeIAPBase.DelegateBuyItem callback)
	{
		if (callback == null)
			return;
		if (mCurrentIAP == null)
		{
			callback.onCallback(NFreeResult.IAP_NOT_INITIALIZED, null);
			return;
		}
		
		// Unlike the other operations, this one calls the backend directly on the caller's thread.
		mCurrentIAP.BuyItem(szProductKey, callback);
	}

	public void BuyItemWithTID(final String szProductKey, final String szTID, final NFreeIAPBase.DelegateBuyItem callback)
	{
		if (callback == null)
			return;
		if (mCurrentIAP == null)
		{
			callback.onCallback(NFreeResult.IAP_NOT_INITIALIZED, null);
			return;
		}
		
		Activity activity = NFreeSession.GetActivity();
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mCurrentIAP.BuyItemWithTID(szProductKey, szTID, callback);
			}
		});
	}

	public void StatusIAP(int nStoreType, final NFreeIAPBase.DelegateStatusIAP callback)
	{
		if (NFreeSession.IsCreated() == false)
		{
			if (callback != null)
				callback.onCallback(NFreeResult.NOT_INITIALIZED);
			return;
		}

		String szServerURL = NFreeConfig.GetAPIServer() + "inapp/status";
		// The name and value are joined by '&', so store type 1 gives "StoreType&1"; HttpUtil
		// receives the URL and this string together as one array.
		String szParams = "StoreType&" + nStoreType;

		HttpUtil.DoRequest(new String[]{szServerURL, szParams}, new HttpUtil.DelegateHttpResult() {
			@Override
			public void onHttpResult(NFreeResult result, String strResponse) {

				NFreeLog.d("NFreeSDK", "ReqStatusIAP Result => Result[" + result + "]");

				if (callback != null)
		        	callback.onCallback(result);
			}            
	    });
	}
	
	public void ConsumeItem(final String szTID, final boolean bReportToServer, final NFreeIAPBase.DelegateConsumeItem callback)
	{
		if (callback == null)
			return;
		if (mCurrentIAP == null)
		{
			callback.onCallback(NFreeResult.IAP_NOT_INITIALIZED);
			return;
		}
		
		Activity activity = NFreeSession.GetActivity();
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mCurrentIAP.ConsumeItem(szTID, bReportToServer, callback);
			}
		});
	}
	
	public void GetSkuList(final NFreeIAPBase.DelegateGetSkuList callback)
	{
		if (callback == null)
			return;
		if (mCurrentIAP == null)
		{
			// An empty list rather than null is passed, so callers can iterate the result without
			// a null check.
			callback.onCallback(NFreeResult.IAP_NOT_INITIALIZED, new ArrayList<NFreeSkuItem>());
			return;
		}
		
		Activity activity = NFreeSession.GetActivity();
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mCurrentIAP.GetSkuList(callback);
			}
		});
	}
	
	public void GetRemainTransaction(final NFreeIAPBase.DelegateGetRemainTransaction callback)
	{
		if (callback == null)
			return;
		if (mCurrentIAP == null)
		{
			callback.onCallback(NFreeResult.IAP_NOT_INITIALIZED, new ArrayList<NFreePurchaseItem>());
			return;
		}
		
		Activity activity = NFreeSession.GetActivity();
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mCurrentIAP.GetRemainTransaction(callback);
			}
		});
	}
	
	/**
	 * Results are forwarded only once the backend reports itself initialized; the return value is
	 * false in every case, whether or not the backend handled it.
	 */
	public boolean OnActivityResult(int requestCode, int resultCode, Intent data)
	{		
		if (mCurrentIAP != null)
		{
			if (mCurrentIAP.IsInitialized())
				mCurrentIAP.OnActivityResult(requestCode, resultCode, data);
		}
       return false;
    }
}
