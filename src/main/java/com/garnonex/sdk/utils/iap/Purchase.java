package com.garnonex.sdk.utils.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its JSON, read with the same key names as
 * NFreePurchaseItem, and the store's signature of that JSON. The developer payload is the TID.
 */
public class Purchase
{
	private String mItemType;
	private String mOriginalJson;
	private String mSignature;
	private JSONObject mJson;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException
	{
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mJson = new JSONObject(jsonPurchaseInfo);
	}

	public String getItemType() { return mItemType; }
	public String getSku() { return mJson.optString("productId"); }
	public String getOrderId() { return mJson.optString("orderId"); }
	public String getPackageName() { return mJson.optString("packageName"); }
	public long getPurchaseTime() { return mJson.optLong("purchaseTime"); }
	public int getPurchaseState() { return mJson.optInt("purchaseState"); }
	public String getTID() { return mJson.optString("developerPayload"); }
	public String getToken() { return mJson.optString("token", mJson.optString("purchaseToken")); }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }

	@Override
	public String toString()
	{
		return "Purchase(type:" + mItemType + "): " + mOriginalJson;
	}
}
