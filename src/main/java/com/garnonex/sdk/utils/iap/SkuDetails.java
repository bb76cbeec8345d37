/*
 * Keeps a product's details JSON as the store sent it, along with a parsed copy that the getters
 * read.
 */
package com.garnonex.sdk.utils.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store lists them.
 */
public class SkuDetails
{
	private String mItemType;
	private String mRawData;
	private JSONObject mJson;

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException
	{
		mItemType = itemType;
		mRawData = jsonSkuDetails;
		// Parsing happens in the constructor, so invalid JSON throws JSONException here.
		// querySkuDetails lets that propagate, and queryInventoryAsync reports it as a failed
		// refresh.
		mJson = new JSONObject(jsonSkuDetails);
	}

	public String getItemType() { return mItemType; }
	/**
	 * optString returns an empty string, not null, for a missing key.
	 */
	public String getSku() { return mJson.optString("productId"); }
	public String getType() { return mJson.optString("type"); }
	public String getPrice() { return mJson.optString("price"); }
	public String getTitle() { return mJson.optString("title"); }
	public String getDescription() { return mJson.optString("description"); }
	public String getRawData() { return mRawData; }
}
