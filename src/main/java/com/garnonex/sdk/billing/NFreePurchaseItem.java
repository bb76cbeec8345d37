package com.garnonex.sdk.billing;

import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.utils.iap.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     NFreePurchaseItem object
 * </pre>
 *
 **/
public class NFreePurchaseItem
{
	private String mPlayerID = "";
    private String mPackageName = "";
    private String mProductID = "";
    private long mPurchaseTime = 0;
    private int mPurchaseState = 0;
    private String mTID = "";
    private String mToken = "";
    private String mOriginalJson = "";
    private String mSignature = "";
    private String mOrderID;

    public NFreePurchaseItem() {}

    /**
     * Built from a billing-library Purchase. The player ID comes from the current session when
     * this runs, not from the purchase.
     */
    NFreePurchaseItem(final Purchase purchase) {
        this.mPlayerID = NFreeSession.GetInstance().GetPlayerID();
        this.mOrderID = purchase.getOrderId();
        this.mOriginalJson = purchase.getOriginalJson();
        this.mPackageName = purchase.getPackageName();
        this.mProductID = purchase.getSku();
        this.mPurchaseTime = purchase.getPurchaseTime();
        this.mPurchaseState = purchase.getPurchaseState();
        this.mTID = purchase.getTID();
        this.mToken = purchase.getToken();
        this.mSignature = purchase.getSignature();
    }

    /**
     * Parses the purchase JSON as received from the store and throws JSONException if it is not a
     * JSON object. Missing keys become "" or 0 through the opt getters instead of failing.
     */
    NFreePurchaseItem(final String playerID, final String originalJson, final String signature) throws JSONException {
        mPlayerID = playerID;
        mOriginalJson = originalJson;
        JSONObject jo = new JSONObject(mOriginalJson);

        mOrderID = jo.optString("orderId");
        mPackageName = jo.optString("packageName");
        mProductID = jo.optString("productId");
        mPurchaseTime = jo.optLong("purchaseTime");
        mPurchaseState = jo.optInt("purchaseState");
        // The developer payload is kept as the TID.
        mTID = jo.optString("developerPayload");
        // Prefers "token" and falls back to "purchaseToken". If neither key exists the token is
        // "".
        mToken = jo.optString("token", jo.optString("purchaseToken"));
        mSignature = signature;
    }

	/**
	 * Get OrderID
	 *
	 * @return The OrderID
	 */
    public String GetOrderID()
    {
        return mOrderID;
    }

	/**
	 * Get Origianl Json String for Product Info received from Market
	 *
	 * @return The Origianl Json String
	 */
    public String GetOriginalJson()
    {
        return mOriginalJson;
    }

    /**
     * Get PackageName
     *
     * @return The PackageName
     */
    public String GetPackageName()
    {
        return mPackageName;
    }

	/**
	 * Get PlayerID
	 *
	 * @return The PlayerID
	 */
    public String GetPlayerID()
    {
        return mPlayerID;
    }

    /**
     * Get ProductID
     *
     * @return The ProductID
     */
    public String GetProductID()
    {
        return mProductID;
    }

	/**
	 * Get Purchase State
	 *
	 * @return The Purchase State
	 */
    public int GetPurchaseState()
    {
        return mPurchaseState;
    }

	/**
	 * Get Purchase Time
	 *
	 * @return The Purchase Time
	 */
    public long GetPurchaseTime()
    {
        return mPurchaseTime;
    }

	/**
	 * Get Signature
	 *
	 * @return The Signature
	 */
    public String GetSignature()
    {
        return mSignature;
    }

	/**
	 * Get TID
	 *
	 * @return The TID
	 */
    public String GetTID()
    {
        return mTID;
    }

	/**
	 * Get Consume Token
	 *
	 * @return The Consume Token
	 */
    public String GetToken()
    {
        return mToken;
    }

    /**
     * Prints only the raw JSON, so the signature and player ID are not included.
     */
    @Override
    public String toString() { return "NFreePurchaseItem : " + mOriginalJson; }
}
