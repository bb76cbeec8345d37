/*
 * Binds the store's billing service in startSetup and keeps the binder in mService, which every
 * later call here uses, so setup must have succeeded before querying, buying or consuming.
 * queryInventoryAsync reads owned purchases page by page with continuation tokens, keeps only
 * those whose signature verifies, and then optionally adds product details. A purchase runs in two
 * steps: launchPurchaseFlow stores the request code and listener, and the host activity must pass
 * its onActivityResult to handleActivityResult, which reports the outcome and clears the listener.
 * consumeAsync spends a purchase by its token.
 */
package com.garnonex.sdk.utils.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.garnonex.sdk.utils.NFreeLog;
import com.garnonex.sdk.utils.NFreeThreadPool;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (API version 3) for NFreeIAPForGoogle. The
 * inventory query and consumption run on the SDK thread pool and report on the main thread; the
 * setup's support check and the buy intent are asked on the calling thread. A purchase is accepted
 * only when its signature verifies against the public key given to the constructor.
 */
public class IabHelper
{
	/**
	 * Any other code the store returns is not named here; it is passed through unchanged inside an
	 * IabResult.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * These codes are negative, which keeps them apart from the store's own codes.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	/**
	 * Every service call passes this version and ITEM_TYPE_INAPP, so only one-time products are
	 * ever queried, bought or consumed, and never subscriptions.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Holds the application context, so the helper does not keep an Activity alive. It supplies
	 * the package name and does the service binding.
	 */
	private Context mContext;
	private String mPublicKey;
	private boolean mDebugLog = false;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect. A call that reaches
	 * the service while it is null throws inside its try block and comes back as
	 * IABHELPER_REMOTE_EXCEPTION.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Tied to the main looper, so anything passed to post() reaches its listener on the main
	 * thread, whichever thread produced it.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Only one purchase flow is tracked at a time. A second successful launch overwrites the
	 * request code and listener of the first.
	 */
	private int mPurchaseRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context, String base64PublicKey)
	{
		mContext = context.getApplicationContext();
		mPublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// The platform calls these callbacks on the main thread. On success, setup reports only
		// from onServiceConnected, so the listener hears nothing until the bind completes.
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				// No listener is told of the disconnect and nothing rebinds here. Later calls fail
				// as remote exceptions until startSetup runs again.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// asInterface gives null only for a null binder, and that case is reported as
				// billing unavailable.
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				if (mService == null)
				{
					result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
				}
				else
				{
					try
					{
						// The store's code becomes the result as it stands. Any non-zero code, not
						// only BILLING_UNAVAILABLE, makes setup a failure.
						int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing not supported.");
					}
					catch (Exception e)
					{
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
					}
				}
				logDebug("Setup finished: " + result);
				if (listener != null)
					listener.onIabSetupFinished(result);
			}
		};

		// Naming the store's package makes the bind intent explicit. bindService on current
		// Android requires this for service intents.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		boolean bound = false;
		try
		{
			// bindService can throw, for example a SecurityException. A throw is treated the same
			// as a false return.
			bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		}
		catch (Exception e)
		{
			bound = false;
		}
		if (!bound)
		{
			// The failure is posted rather than called directly. As on the success path, the
			// listener then runs on the main thread after startSetup has returned.
			post(new Runnable()
			{
				public void run()
				{
					if (listener != null)
						listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
				}
			});
		}
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		NFreeThreadPool.GetInstance().GetThreadPool().execute(new Runnable()
		{
			public void run()
			{
				final Inventory inventory = new Inventory();
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try
				{
					// Purchases are read first. Product details are asked for only if that read
					// succeeded and querySkuDetails is true, so a failed purchase query never
					// reaches getSkuDetails.
					int response = queryPurchases(inventory);
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
						response = querySkuDetails(inventory, moreSkus);
					if (response != BILLING_RESPONSE_RESULT_OK)
						result = new IabResult(response, "Error refreshing inventory.");
				}
				catch (Exception e)
				{
					// Any exception is reported this way, including a null mService and JSON that
					// Purchase or SkuDetails cannot parse.
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				}

				final IabResult finalResult = result;
				post(new Runnable()
				{
					public void run()
					{
						// A failed refresh hands the listener a null inventory, even when some
						// pages of purchases had already been added to it.
						if (listener != null)
							listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inventory : null);
					}
				});
			}
		});
	}

	/**
	 * Blocks on the service. Here it is called only from the pool thread in queryInventoryAsync.
	 */
	int queryPurchases(Inventory inventory) throws Exception
	{
		// The first page is asked for with a null token. Each page's INAPP_CONTINUATION_TOKEN
		// requests the next page, and a null or empty token ends the loop. Example: a first page
		// of 3 purchases with a token, then a page of 1 with none, adds at most 4 purchases.
		String continuationToken = null;
		do
		{
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK)
				return response;

			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// When the two lists differ in length, data and signatures cannot be paired by index,
			// so the whole query fails.
			if (dataList == null || signatureList == null || dataList.size() != signatureList.size())
				return IABHELPER_BAD_RESPONSE;

			// Inventory keys purchases by SKU, so when two purchases share a SKU only the later
			// one is kept.
			for (int i = 0; i < dataList.size(); i++)
			{
				// A purchase whose signature does not verify is left out of the inventory.
				if (verifyPurchase(dataList.get(i), signatureList.get(i)))
					inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
				else
					logDebug("Purchase signature verification FAILED for " + dataList.get(i));
			}
			continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		}
		while (continuationToken != null && !continuationToken.isEmpty());

		return BILLING_RESPONSE_RESULT_OK;
	}

	int querySkuDetails(Inventory inventory, List<String> moreSkus) throws Exception
	{
		// With no SKUs asked for, this returns OK and adds nothing. A true querySkuDetails flag
		// with an empty list therefore still succeeds.
		if (moreSkus == null || moreSkus.isEmpty())
			return BILLING_RESPONSE_RESULT_OK;

		Bundle query = new Bundle();
		// The list is copied into an ArrayList because putStringArrayList takes only that type.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = getResponseCode(details);
		if (response != BILLING_RESPONSE_RESULT_OK)
			return response;

		ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
		// A missing DETAILS_LIST fails the refresh even though the response code was OK.
		if (detailsList == null)
			return IABHELPER_BAD_RESPONSE;
		for (String json : detailsList)
			inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));

		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Asks the store for a buy intent with the TID as developer payload. A refusal is reported at
	 * once with its response code and no purchase; otherwise the store's screen is started for
	 * result with requestCode, and handleActivityResult finishes the flow.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		IabResult result;
		try
		{
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				result = new IabResult(response, "Unable to buy item");
			}
			else
			{
				// The request code and listener are stored only once a buy intent has come back. A
				// refused request therefore leaves an earlier pending flow in place.
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				mPurchaseRequestCode = requestCode;
				mPurchaseListener = listener;
				// The fill-in intent is empty and all flag arguments are zero, so the
				// PendingIntent runs as the store built it.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		}
		catch (IntentSender.SendIntentException e)
		{
			// This catch must come before the general one, because SendIntentException is itself
			// an Exception and Java rejects a subclass catch placed after its superclass.
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		}
		catch (Exception e)
		{
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}

		logDebug("Purchase flow not started: " + result);
		// Unlike the asynchronous methods, a flow that fails to start reports on the calling
		// thread before this method returns.
		if (listener != null)
			listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Returns false for a request code that no purchase flow is waiting on.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The host may pass every activity result here. After a flow has reported, its listener is
		// null, so a repeat result with the same code is turned away.
		if (requestCode != mPurchaseRequestCode || mPurchaseListener == null)
			return false;

		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The listener is cleared before any report, so each flow reports exactly once, whichever
		// branch runs.
		mPurchaseListener = null;

		if (data == null)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}

		// getExtras may be null, and a missing RESPONSE_CODE counts as OK. Success then rests on
		// resultCode and the verified data.
		int response = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		// Example: RESULT_OK with response 7 reports code 7 as a problem purchasing the item.
		// RESULT_CANCELED reports IABHELPER_USER_CANCELLED whatever the response says.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
		{
			if (purchaseData == null || signature == null)
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			// The raw string is verified before it is parsed, because the signature covers the
			// exact text the store sent.
			if (!verifyPurchase(purchaseData, signature))
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
				return true;
			}
			Purchase purchase;
			try
			{
				purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
			}
			catch (Exception e)
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
		else if (resultCode == Activity.RESULT_OK)
		{
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		}
		else
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		NFreeThreadPool.GetInstance().GetThreadPool().execute(new Runnable()
		{
			public void run()
			{
				IabResult result;
				// getToken reads "token" and falls back to "purchaseToken". A missing token is
				// reported without calling the service.
				String token = purchase.getToken();
				if (token == null || token.isEmpty())
				{
					result = new IabResult(IABHELPER_BAD_RESPONSE, "PurchaseInfo is missing token for sku: " + purchase.getSku());
				}
				else
				{
					try
					{
						int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
					}
					catch (Exception e)
					{
						// Concatenating the purchase puts its raw JSON, through Purchase.toString,
						// into the message.
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
					}
				}

				final IabResult finalResult = result;
				post(new Runnable()
				{
					public void run()
					{
						if (listener != null)
							listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		});
	}

	/**
	 * SHA1withRSA over the purchase JSON, with the constructor's X.509 public key in Base64.
	 */
	boolean verifyPurchase(String signedData, String signature)
	{
		try
		{
			// The key is decoded and built again on every call. Any exception, whether from the
			// Base64, the key or the signature, returns false just like a signature that does not
			// match.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature is checked over the UTF-8 bytes of the JSON. Decoding with another
			// charset would change the bytes of any non-ASCII text.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * The store puts RESPONSE_CODE as an int or a long; a missing one means OK.
	 */
	int getResponseCode(Bundle bundle)
	{
		// Example: an Integer 5 or a Long 5 both give 5, while a String "5" gives
		// IABHELPER_BAD_RESPONSE. A null bundle counts as OK.
		Object code = bundle != null ? bundle.get("RESPONSE_CODE") : null;
		if (code == null)
			return BILLING_RESPONSE_RESULT_OK;
		if (code instanceof Number)
			return ((Number) code).intValue();
		return IABHELPER_BAD_RESPONSE;
	}

	private void post(Runnable runnable)
	{
		// Each posted report goes through here, so asynchronous results always reach listeners on
		// the main thread.
		mMainHandler.post(runnable);
	}

	private void logDebug(String msg)
	{
		// Nothing is logged unless enableDebugLogging(true) was called.
		if (mDebugLog)
			NFreeLog.d("NFreeSDK", "IabHelper : " + msg);
	}
}
