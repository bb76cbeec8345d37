// Stand-in for the Play Store's billing service (a billing service: not rebuilt here). It answers
// unpaid: billing is supported, it gives the details of the SKUs in the listing it is given, this
// device owns no purchase, it completes no payment (a buy intent is refused with
// BILLING_UNAVAILABLE) and refuses to consume a token it does not know (ITEM_NOT_OWNED).
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayStoreStandIn extends IInAppBillingService.Stub
{
	public static final int RESULT_OK = 0;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	/** SKU to its details JSON (productId, type, price, title, description), as the listing gives it. */
	private final Map<String, String> mListing = new LinkedHashMap<String, String>();
	/** Purchase token to {purchase data JSON, signature}; empty in this unpaid store. */
	protected final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

	public PlayStoreStandIn(List<JSONObject> listing)
	{
		for (JSONObject details : listing)
			mListing.put(details.optString("productId"), details.toString());
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		for (int i = 0; skus != null && i < skus.size(); i++)
		{
			if (mListing.containsKey(skus.get(i)))
				details.add(mListing.get(skus.get(i)));
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", mListing.containsKey(sku) ? RESULT_BILLING_UNAVAILABLE : RESULT_ITEM_UNAVAILABLE);
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : mOwned.values())
		{
			try
			{
				skus.add(new JSONObject(purchase[0]).optString("productId"));
			}
			catch (Exception e)
			{
				skus.add("");
			}
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return mOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}
}
