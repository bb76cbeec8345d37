/*
 * Runs Google Play in-app billing for the SDK by pairing each store step with a call to the game's
 * API server. CreateIAP binds the billing service, sets up mHelper, then calls GetSkuList.
 * GetSkuList fills mSkuItems (server key to store code) and queries the store, which caches
 * mInventory. BuyItem registers with the server for a TID, launches the purchase flow with it, and
 * the result returns through OnActivityResult into mPurchaseFinishedListener. ConsumeItem,
 * VerifyItem and GetRemainTransaction all read the cached mInventory, and pending callbacks sit in
 * single fields that each new call of the same kind replaces.
 */
package com.garnonex.sdk.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.NFreeResult;
import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.utils.HttpUtil;
import com.garnonex.sdk.utils.NFreeLog;
import com.garnonex.sdk.utils.iap.IabHelper;
import com.garnonex.sdk.utils.iap.IabResult;
import com.garnonex.sdk.utils.iap.Inventory;
import com.garnonex.sdk.utils.iap.Purchase;
import com.garnonex.sdk.utils.iap.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NFreeIAPForGoogle extends NFreeIAPBase {
	/**
	 * Passed to launchPurchaseFlow; OnActivityResult hands only results carrying this code to
	 * mHelper.
	 */
	private final int REQUEST_CODE = 201701118;
	private final boolean USE_DEBUGLOG = true;
	private IabHelper mHelper;
	private IInAppBillingService mService;
	private Activity mActivity = null;
	private DelegateGetSkuList mCallbackGetSkuList = null;
	private DelegateBuyItem mCallbackBuyItem = null;
	private DelegateConsumeItem mCallbackConsumeItem = null;
	private Inventory mInventory = null;

	/**
	 * Server product key to store SKU code. GetSkuList clears and refills it, and BuyItem rejects
	 * any key missing from it.
	 */
	private Map<String, String> mSkuItems = new HashMap<>();
	/**
	 * Position in the list GetRemainTransaction is replaying. It is reset to 0 before a replay and
	 * advanced by each server reply.
	 */
	private int mRemainTransactionIndex = 0;

	/**
	 * mService is non-null only while the service is connected, and Release unbinds only in that
	 * state.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override

		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	/**
	 * Reached through mHelper.handleActivityResult once the purchase flow ends; the outcome goes
	 * to mCallbackBuyItem, which is then cleared.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            NFreeLog.d("NFreeSDK", "Purchase finished: " + result + ", purchase: " + purchase);
			// A null purchase or a missing session fails here as IAP_FAILED_VERIFY, even when the
			// store reported OK.
			if (!verifyDeveloperPayload(purchase)) {
                NFreeLog.d("NFreeSDK", "Error purchasing. Authenticity verification failed.");
				if (mCallbackBuyItem != null) {
					mCallbackBuyItem.onCallback(NFreeResult.IAP_FAILED_VERIFY, null);
				}
				mCallbackBuyItem = null;
				return;
			}

			NFreeResult nResult = NFreeResult.UNKNOWN;
			final NFreePurchaseItem pkFinalItem = (purchase != null) ? new NFreePurchaseItem(purchase) : null;

			// Adding the purchase to the cache lets ConsumeItem and VerifyItem find it by TID
			// without a new inventory query.
			if (purchase != null) {
				mInventory.addPurchase(purchase);
			}
			// Billing response codes: 0 = OK, 7 = item already owned
			if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_OK) {
				nResult = NFreeResult.SUCCESS;
			} else if (result.getResponse() == 7) {
				nResult = NFreeResult.IAP_NEED_TO_CONSUME;
			}

			// IabHelper error codes
			if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
				nResult = NFreeResult.USER_CANCELED;
			} else if (result.getResponse() == IabHelper.IABHELPER_UNKNOWN_PURCHASE_RESPONSE) {
				nResult = NFreeResult.IAP_ERROR_UNKNOWN;
			} else if (result.getResponse() == IabHelper.IABHELPER_UNKNOWN_ERROR) {
				nResult = NFreeResult.IAP_ERROR_UNKNOWN;
			} else if (result.getResponse() == IabHelper.IABHELPER_VERIFICATION_FAILED) {
				nResult = NFreeResult.IAP_FAILED_VERIFY;
			} else if (result.getResponse() == IabHelper.IABHELPER_BAD_RESPONSE) {
				nResult = NFreeResult.IAP_BAD_RESPONSE;
			}

			// Only a store success is reported to inapp/buy. The caller then gets the server's
			// result, so a completed store purchase can still reach the caller as a failure.
			if (nResult == NFreeResult.SUCCESS) {
				HttpUtil.DoRequest(new String[]{
						NFreeConfig.GetAPIServer() + "inapp/buy",
						"StoreType&" + NFreeIAPStoreType.GooglePlay.get(),
						"PlayerID&" + NFreeSession.GetInstance().GetPlayerID(),
						"TID&" + pkFinalItem.GetTID(),
						"ProductID&" + pkFinalItem.GetProductID(),
						"Token&" + pkFinalItem.GetToken()
				}, new HttpUtil.DelegateHttpResult() {
					@Override
					public void onHttpResult(NFreeResult result, String web) {
						if (mCallbackBuyItem != null) {
							mCallbackBuyItem.onCallback(result, pkFinalItem);
						}
						mCallbackBuyItem = null;
					}
				});
			} else {
				if (mCallbackBuyItem != null) {
					mCallbackBuyItem.onCallback(nResult, pkFinalItem);
				}
				mCallbackBuyItem = null;
			}
		}
	};

	/**
	 * Reports SUCCESS to the pending consume callback, then drops the SKU from mInventory, so
	 * later lookups by TID no longer find it.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(final Purchase purchase, IabResult result) {
            NFreeLog.d("NFreeSDK", "Consumption finished. Purchase: " + purchase + ", result: " + result);
			if (mCallbackConsumeItem != null) {
				mCallbackConsumeItem.onCallback(NFreeResult.SUCCESS);
				mCallbackConsumeItem = null;
			}
			if (mInventory != null) {
				mInventory.erasePurchase(purchase.getSku());
			}
		}
	};

	/**
	 * On success this replaces mInventory outright. Each SKU is turned into an NFreeSkuItem tagged
	 * with its server key by reverse lookup, and SKUs with no store details are left out.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
                NFreeLog.d("myLog", "Failed to query inventory: " + result);
				if (mCallbackGetSkuList != null) {
					mCallbackGetSkuList.onCallback(NFreeResult.IAP_ERROR_CONSUME, new ArrayList<NFreeSkuItem>());
					mCallbackGetSkuList = null;
				}
				return;
			} else {
				mInventory = inventory;
				if (mCallbackGetSkuList != null) {
					List<NFreeSkuItem> kList = new ArrayList<>();
					List<String> kAllSku = mInventory.getSkuKeys();
					NFreeLog.i("NFreeSDK", "GetSkuList Count => " + kAllSku.size());
					for (int i = 0; i < kAllSku.size(); i++) {
						SkuDetails pkSkuDetail = mInventory.getSkuDetails(kAllSku.get(i));
						if (pkSkuDetail != null) {
							NFreeSkuItem pkItem = new NFreeSkuItem(pkSkuDetail);
							pkItem.SetProductKey(GetProductKeyByCode(pkSkuDetail.getSku()));
							kList.add(pkItem);
						}
					}
					mCallbackGetSkuList.onCallback(NFreeResult.SUCCESS, kList);
					mCallbackGetSkuList = null;
				}
				NFreeLog.d("myLog", "Query inventory was successful.");
			}
		}
	};

	/**
	 * Two-step purchase: the server's inapp/register issues a TID, and that TID becomes the
	 * developer payload of the store flow.
	 */
	@Override
	public void BuyItem(String szKey, final DelegateBuyItem callback) {
		NFreeLog.d("NFreeSDK", "BuyItem Key => " + szKey);
		NFreeResult result = CheckLoginAndInitialized();
		if (result != NFreeResult.SUCCESS) {
			if (callback != null) callback.onCallback(result, null);
			return;
		}

		if (!mSkuItems.containsKey(szKey)) {
			if (callback != null) callback.onCallback(NFreeResult.IAP_NOT_EXIST_ITEM, null);
			return;
		}

		final String szProductID = mSkuItems.get(szKey);
		NFreeLog.d("NFreeSDK", "BuyItem Key[" + szKey + "] ID[" + szProductID + "]");
		HttpUtil.DoRequest(new String[]{
				NFreeConfig.GetAPIServer() + "inapp/register",
				"StoreType&" + NFreeIAPStoreType.GooglePlay.get(),
				"PlayerID&" + NFreeSession.GetInstance().GetPlayerID(),
				"ProductID&" + szProductID}, new HttpUtil.DelegateHttpResult() {
			@Override
			public void onHttpResult(NFreeResult result, String strResult) {
				if (result != NFreeResult.SUCCESS) {
					if (callback != null) callback.onCallback(result, null);
					return;
				}
				String TID = "";
				try {
					JSONObject obj = new JSONObject(strResult);
					TID = obj.getString("TID");
				} catch (Exception _e) {
					if (callback != null) callback.onCallback(NFreeResult.JSON_PARSING_FAIL, null);
					return;
				}
				// Stored just before launching, because the purchase listener reads this field
				// instead of the local callback.
				mCallbackBuyItem = callback;
				mHelper.launchPurchaseFlow(mActivity, szProductID, REQUEST_CODE, mPurchaseFinishedListener, TID);
                NFreeLog.d("NFreeSDK", "BuyItem => Code : " + szProductID + ", TID : " + TID);
			}
		});
	}

	/**
	 * Skips server registration. The caller supplies a TID issued earlier.
	 */
	@Override
	public void BuyItemWithTID(String szKey, String tid, final DelegateBuyItem callback) {
		NFreeResult result = CheckLoginAndInitialized();
		if (result != NFreeResult.SUCCESS) {
			if (callback != null) callback.onCallback(result, null);
			return;
		}

		if (!mSkuItems.containsKey(szKey)) {
			if (callback != null) callback.onCallback(NFreeResult.IAP_NOT_EXIST_ITEM, null);
			return;
		}

		final String szProductID = mSkuItems.get(szKey);
		mCallbackBuyItem = callback;
		mHelper.launchPurchaseFlow(mActivity, szProductID, REQUEST_CODE, mPurchaseFinishedListener, tid);
        NFreeLog.d("NFreeSDK", "BuyItem => Code : " + szProductID + ", TID : " + tid);
	}

	/**
	 * Replays owned purchases to inapp/buy one at a time. Each reply, whatever its result,
	 * advances the index and recurses. With two items, two requests go out in turn, then callback
	 * gets SUCCESS and the whole list.
	 */
	void CallbackRemainTransactionAfterRegisterBuy(final List<NFreePurchaseItem> kList, final DelegateGetRemainTransaction callback) {
		if (mRemainTransactionIndex >= kList.size()) {
			if (callback != null) {
				callback.onCallback(NFreeResult.SUCCESS, kList);
			}
			return;
		}

		final NFreePurchaseItem pkItem = kList.get(mRemainTransactionIndex);
		HttpUtil.DoRequest(new String[]{
				NFreeConfig.GetAPIServer() + "inapp/buy",
				"StoreType&" + NFreeIAPStoreType.GooglePlay.get(),
				"PlayerID&" + NFreeSession.GetInstance().GetPlayerID(),
				"TID&" + pkItem.GetTID(),
				"ProductID&" + pkItem.GetProductID(),
				"Token&" + pkItem.GetToken()
		}, new HttpUtil.DelegateHttpResult() {
			@Override
			public void onHttpResult(NFreeResult result, String strResult) {
				mRemainTransactionIndex++;
				CallbackRemainTransactionAfterRegisterBuy(kList, callback);
			}
		});
	}

	/**
	 * The IAP flag is checked before the session, so an uninitialised IAP reports
	 * IAP_NOT_INITIALIZED even without a session.
	 */
	NFreeResult CheckLoginAndInitialized() {
		if (!mInitialized) return NFreeResult.IAP_NOT_INITIALIZED;
		if (!NFreeSession.IsCreated()) return NFreeResult.NOT_INITIALIZED;
		return NFreeResult.SUCCESS;
	}

	@Override
	public void ConsumeItem(String szTransactionID, boolean useServer, final DelegateConsumeItem callback) {
		NFreeResult result = CheckLoginAndInitialized();
		if (result != NFreeResult.SUCCESS) {
			if (callback != null) callback.onCallback(result);
			return;
		}

		// Only purchases in the cached inventory can be consumed. These come from the last query
		// or a purchase made in this run.
		final Purchase kPurchase = GetPurchaseByTID(szTransactionID);
		if (kPurchase == null) {
			if (callback != null) callback.onCallback(NFreeResult.IAP_NOT_EXIST_PURCHASE);
			return;
		}

		// Stored before any server round trip, because mConsumeFinishedListener reads the field
		// and not the local callback.
		mCallbackConsumeItem = callback;
		if (useServer) {
			HttpUtil.DoRequest(new String[]{
					NFreeConfig.GetAPIServer() + "inapp/consume",
					"StoreType&" + NFreeIAPStoreType.GooglePlay.get(),
					"TID&" + kPurchase.getTID()
			}, new HttpUtil.DelegateHttpResult() {
				@Override
				public void onHttpResult(NFreeResult result, String web) {
					// An already-consumed answer from the server still lets the store-side consume
					// go ahead.
					if (result == NFreeResult.SUCCESS || result == NFreeResult.API_IAP_ALREADY_CONSUME) {
						mHelper.consumeAsync(kPurchase, mConsumeFinishedListener);
					} else {
						if (callback != null) callback.onCallback(result);
					}
				}
			});
		} else {
			mHelper.consumeAsync(kPurchase, mConsumeFinishedListener);
		}
	}

	@Override
	public void CreateIAP(Activity activity, String Key, final DelegateCreateIAP callback) {
		// The flag is set before setup finishes, so a repeat call reports SUCCESS even while the
		// first setup is pending or after it failed.
		if (mInitialized) {
			if (callback != null) callback.onCallback(NFreeResult.SUCCESS);
			return;
		}

		// Set early so the GetSkuList call inside the setup callback passes its initialised check.
		mInitialized = true;
		mActivity = activity;
		// This binding runs apart from IabHelper. In the shown code mService is read only by
		// Release.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		mActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        NFreeLog.i("NFreeSDK", "CreateIAP for Google Key => " + Key);
		mHelper = new IabHelper(mActivity, Key);
		mHelper.enableDebugLogging(USE_DEBUGLOG);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					NFreeLog.e("NFreeSDK", "NFreeIAPForGoogle Failed to initialize : " + result.getMessage());
					if (callback != null) callback.onCallback(NFreeResult.IAP_ERROR_UNKNOWN);
					return;
				}
				// Creation reports its result only after the SKU list and inventory have loaded,
				// and it passes on that load's result.
				GetSkuList(new DelegateGetSkuList() {
					@Override
					public void onCallback(NFreeResult result, List<NFreeSkuItem> kList) {
						if (callback != null) callback.onCallback(result);
					}
				});
			}
		});
	}

	/**
	 * Builds a JSON string with the response code and, when a purchase is given, its order ID,
	 * SKU, raw JSON and signature. Returns an empty string on JSONException.
	 */
	protected String GetConsumeResult(Purchase kPurchaseData, IabResult result) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("Result", result.getResponse());
			if (kPurchaseData != null) {
				obj.put("OrderId", kPurchaseData.getOrderId());
				obj.put("Sku", kPurchaseData.getSku());
				obj.put("purchaseData", kPurchaseData.getOriginalJson());
				obj.put("signature", kPurchaseData.getSignature());
                NFreeLog.d("myLog", "OrderId" + kPurchaseData.getOrderId());
                NFreeLog.d("myLog", "Sku" + kPurchaseData.getSku());
                NFreeLog.d("myLog", "purchaseData" + kPurchaseData.getOriginalJson());
                NFreeLog.d("myLog", "signature" + kPurchaseData.getSignature());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}

		return obj.toString();
	}

	/**
	 * Linear reverse lookup that returns the first key whose code matches, or "" if none does.
	 * When two keys share a code, HashMap iteration order decides which is returned.
	 */
	String GetProductKeyByCode(String code) {
		if (mSkuItems != null) {
			for (String key : mSkuItems.keySet()) {
				if (mSkuItems.get(key).compareTo(code) == 0) return key;
			}
		}
		return "";
	}

	Purchase GetPurchaseByProductID(String productID) {
		if (mInventory == null) return null;
		return mInventory.getPurchase(productID);
	}

	Purchase GetPurchaseByTID(String szTransactionID) {
		if (mInventory == null) return null;
		return mInventory.getPurchaseByTID(szTransactionID);
	}

	/**
	 * Builds the list from the cached inventory's owned "inapp" SKUs, not a fresh query, and
	 * re-reports each to the server before returning it. A null callback does nothing and sends no
	 * requests.
	 */
	@Override
	public void GetRemainTransaction(final DelegateGetRemainTransaction callback) {
		if (callback == null) return;

		if (!mInitialized || mInventory == null) {
			callback.onCallback(NFreeResult.IAP_NOT_INITIALIZED, new ArrayList<NFreePurchaseItem>());
			return;
		}

		List<NFreePurchaseItem> kList = new ArrayList<>();

		final List<String> allOwnedSkus = mInventory.getAllOwnedSkus("inapp");
		for (int i = 0; i < allOwnedSkus.size(); i++) {
			Purchase purchase = mInventory.getPurchase(allOwnedSkus.get(i));
			if (purchase != null) {
				kList.add(new NFreePurchaseItem(purchase));
			}
		}
		// With nothing owned, SUCCESS is returned at once and no server call is made.
		if (kList.isEmpty()) {
			if (callback != null) callback.onCallback(NFreeResult.SUCCESS, kList);
			return;
		}

		// Reset here because CallbackRemainTransactionAfterRegisterBuy reads and advances this
		// shared field.
		mRemainTransactionIndex = 0;
		CallbackRemainTransactionAfterRegisterBuy(kList, callback);
	}

	/**
	 * Fetches the server's SKU list, then asks the store for those codes. Success reaches the
	 * caller through mGotInventoryListener, not this method.
	 */
	@Override
	public void GetSkuList(final DelegateGetSkuList callback) {
		if (callback == null) return;

		if (!mInitialized) {
			callback.onCallback(NFreeResult.IAP_NOT_INITIALIZED, new ArrayList<NFreeSkuItem>());
			return;
		}

		HttpUtil.DoRequest(new String[]{
				NFreeConfig.GetAPIServer() + "inapp/skulist",
				"StoreType&" + NFreeIAPStoreType.GooglePlay.get()
		}, new HttpUtil.DelegateHttpResult() {
			@Override
			public void onHttpResult(NFreeResult result, String strResult) {
                NFreeLog.d("NFreeSDK", "ReqGetSkuList Result => Result[" + result + "]");
				if (result != NFreeResult.SUCCESS) {
					if (callback != null) callback.onCallback(result, new ArrayList<NFreeSkuItem>());
					return;
				}
				try {
					JSONObject obj = new JSONObject(strResult);
					JSONArray kSkuItems = new JSONArray(obj.getString("SkuList"));

					// Cleared before parsing, so a parse error partway leaves the map partly
					// filled and JSON_PARSING_FAIL is reported with a null list.
					mSkuItems.clear();
					List<String> kAllSku = new ArrayList<>();
					for (int i = 0; i < kSkuItems.length(); i++) {
						JSONObject itemObj = kSkuItems.getJSONObject(i);
						// Entries without Key are skipped. An entry with Key but no StoreCode
						// throws and ends in the catch below.
						if (!itemObj.has("Key")) continue;
						String szKey = itemObj.getString("Key");
						String szCode = itemObj.getString("StoreCode");
						kAllSku.add(szCode);
						mSkuItems.put(szKey, szCode);
					}

                    NFreeLog.d("NFreeSDK", "GetSkuList Success Count => " + mSkuItems.size());
					// Held in the field because mGotInventoryListener delivers the result and
					// clears it.
					mCallbackGetSkuList = callback;
					mHelper.queryInventoryAsync(true, kAllSku, mGotInventoryListener);
				} catch (Exception e) {
					if (callback != null) callback.onCallback(NFreeResult.JSON_PARSING_FAIL, null);
				}
			}
		});
	}

	/**
	 * Returns false before setup. Other request codes return true without reaching mHelper, and
	 * matching codes return whatever the helper returns.
	 */
	@Override
	public boolean OnActivityResult(int requestCode, int resultCode, Intent data) {
		if (mHelper == null || !mInitialized) return false;
		if (requestCode != REQUEST_CODE) return true;
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Unbinds only while the service is connected. mHelper, mInventory and mInitialized are left
	 * as they are.
	 */
	@Override
	public void Release() {
		if (mService != null) {
			if (mActivity != null) {
				if (mServiceConn != null) {
					mActivity.unbindService(mServiceConn);
				}
			}
		}
	}

	/**
	 * Asks the server's inapp/verify about the TID and passes back its result with an item built
	 * from the cached purchase.
	 */
	@Override
	public void VerifyItem(String szTransactionID, final DelegateVerifyItem callback) {
		NFreeResult result = CheckLoginAndInitialized();
		if (result != NFreeResult.SUCCESS) {
			if (callback != null) callback.onCallback(result, null);
			return;
		}

		final Purchase kPurchase = GetPurchaseByTID(szTransactionID);
		if (kPurchase == null) {
			if (callback != null) callback.onCallback(NFreeResult.IAP_NOT_EXIST_PURCHASE, null);
			return;
		}

		final NFreePurchaseItem kPurchaseItem = new NFreePurchaseItem(kPurchase);
		HttpUtil.DoRequest(new String[]{
				NFreeConfig.GetAPIServer() + "inapp/verify",
				"StoreType&" + NFreeIAPStoreType.GooglePlay.get(),
				"TID&" + kPurchase.getTID()
		}, new HttpUtil.DelegateHttpResult() {
			@Override
			public void onHttpResult(NFreeResult result, String web) {
                NFreeLog.d("NFreeSDK", "ReqVerifyItem Result => Result[" + result + "]");
				if (callback != null) {
					callback.onCallback(result, kPurchaseItem);
				}
			}
		});
	}

	/**
	 * Passes any non-null purchase while a session exists. The payload is not compared with a TID
	 * here.
	 */
	boolean verifyDeveloperPayload(Purchase purchase) {
		if (purchase == null) return false;
		if (!NFreeSession.IsCreated()) return false;
		return true;
	}
}
