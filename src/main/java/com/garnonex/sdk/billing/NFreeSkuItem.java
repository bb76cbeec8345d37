package com.garnonex.sdk.billing;

import com.garnonex.sdk.utils.iap.SkuDetails;

/**
 * <pre>
 *     NFreeSkuItem object
 * </pre>
 *
 **/
public class NFreeSkuItem
{
	private String mDescription;
	private String mItemType;
	private String mJsonRawData;
	private String mPrice;
	private String mProductID;
	private String mProductKey;
	private String mTitle;
	private String mType;

	/**
	 * SkuDetails carries no product key, so mProductKey stays null until SetProductKey is called.
	 */
	NFreeSkuItem(final SkuDetails skuDetails) {
    	mItemType = skuDetails.getItemType();
    	mProductID = skuDetails.getSku();
    	mType = skuDetails.getType();
    	mPrice = skuDetails.getPrice();
    	mTitle =skuDetails.getTitle();
    	mDescription = skuDetails.getDescription();
    	mJsonRawData = skuDetails.getRawData();
	}

	/**
	 * Every field, including the product key, is stored exactly as given, null included.
	 */
	NFreeSkuItem(final String itemType, final String productKey,
				 final String productID, final String type,
				 final String price, final String title,
				 final String description, final String jsonRawData)
	{
		mItemType = itemType;
		mProductKey = productKey;
		mProductID = productID;
		mType = type;
		mPrice = price;
		mTitle = title;
		mDescription = description;
		mJsonRawData = jsonRawData;
	}

	/**
	 * Get Description
	 *
	 * @return The Description
	 */
	public String GetDesc() {
		return mDescription;
    }

	/**
	 * Get ItemType
	 *
	 * @return The ItemType
	 */
	public String GetItemType() {
        return mItemType;
    }

	/**
	 * Get Price
	 *
	 * @return The Price
	 */
	public String GetPrice() {
        return mPrice;
    }

	/**
	 * Get ProductID
	 *
	 * @return The ProductID
	 */
	public String GetProductID() {
        return mProductID;
    }

	/**
	 * Get ProductKey
	 *
	 * @return The ProductKey
	 */
	public String GetProductKey() {
		return mProductKey;
	}

	/**
	 * Get RawData for sku info
	 *
	 * @return The RawData
	 */
	public String GetRawData() {
        return mJsonRawData;
    }

	/**
	 * Get Title
	 *
	 * @return The Title
	 */
	public String GetTitle() {
        return mTitle;
    }

	/**
	 * Get Type
	 *
	 * @return The Type
	 */
	public String GetType() {
        return mType;
    }

	/**
	 * Set productKey
	 *
	 * @param key    The productKey
	 */
	public void SetProductKey(final String key) {
		mProductKey = key;
	}

	/**
	 * Capital-T ToString does not override Object.toString, so string concatenation and logging of
	 * this object still use the default form. Null fields print as "null".
	 */
	public String ToString()
	{
		StringBuilder sbItem = new StringBuilder();

		sbItem.append("[NFreSkuItem] ");
		sbItem.append("Key(" + mProductKey + "), ");
		sbItem.append("ID(" + mProductID + "), ");
		sbItem.append("Type(" + mType + "), ");
		sbItem.append("Price(" + mPrice + "), ");
		sbItem.append("Title(" + mTitle + "), ");
		sbItem.append("Desc(" + mDescription + "), ");
		sbItem.append("RawData(" + mJsonRawData + ")");

		return sbItem.toString();
	}
}
