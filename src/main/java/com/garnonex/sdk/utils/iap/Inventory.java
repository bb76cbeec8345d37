package com.garnonex.sdk.utils.iap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a query of the store found: product details and owned purchases, each by SKU.
 */
public class Inventory
{
	private Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
	private Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku)
	{
		return mSkuMap.get(sku);
	}

	public List<String> getSkuKeys()
	{
		return new ArrayList<String>(mSkuMap.keySet());
	}

	public Purchase getPurchase(String sku)
	{
		return mPurchaseMap.get(sku);
	}

	/**
	 * Null when no owned purchase carries this TID as its developer payload.
	 */
	public Purchase getPurchaseByTID(String tid)
	{
		for (Purchase purchase : mPurchaseMap.values())
		{
			if (purchase.getTID().equals(tid))
				return purchase;
		}
		return null;
	}

	public List<String> getAllOwnedSkus(String itemType)
	{
		List<String> skus = new ArrayList<String>();
		for (Purchase purchase : mPurchaseMap.values())
		{
			if (purchase.getItemType().equals(itemType))
				skus.add(purchase.getSku());
		}
		return skus;
	}

	public void addPurchase(Purchase purchase)
	{
		mPurchaseMap.put(purchase.getSku(), purchase);
	}

	public void erasePurchase(String sku)
	{
		mPurchaseMap.remove(sku);
	}

	void addSkuDetails(SkuDetails details)
	{
		mSkuMap.put(details.getSku(), details);
	}
}
