/*
 * Defines the contract that every store backend implements, along with the callback interfaces
 * through which each asynchronous result is returned. mInitialized starts false and is read
 * through IsInitialized; being protected, it can be changed only by subclasses or this package.
 */
package com.garnonex.sdk.billing;

import android.app.Activity;
import android.content.Intent;

import com.garnonex.sdk.NFreeResult;

import java.util.List;

public abstract class NFreeIAPBase 
{
	public interface DelegateCreateIAP
	{
		public void onCallback(NFreeResult eResult);
	}

	public interface DelegateStatusIAP
	{
		public void onCallback(NFreeResult eResult);
	}

	/**
	 * When no backend exists, NFreeIAP calls this with a null purchase item, so implementations
	 * must allow for null.
	 */
	public interface DelegateVerifyItem
	{
		public void onCallback(NFreeResult eResult, NFreePurchaseItem purchaseItem);
	}

	/**
	 * NFreeIAP also passes a null purchase item here when no backend has been created.
	 */
	public interface DelegateBuyItem
	{
		public void onCallback(NFreeResult result, NFreePurchaseItem purchaseItem);
	}

	public interface DelegateConsumeItem
	{
		public void onCallback(NFreeResult result);
	}

	/**
	 * When no backend exists, this receives an empty list, never null.
	 */
	public interface DelegateGetSkuList
	{
		public void onCallback(NFreeResult result, List<NFreeSkuItem> skuList);
	}

	public interface DelegateGetRemainTransaction
	{
		public void onCallback(NFreeResult result, List<NFreePurchaseItem> purchaseList);
	}

	/**
	 * NFreeIAP.OnActivityResult forwards activity results to the backend only while this is true.
	 */
	protected boolean mInitialized;

	public NFreeIAPBase()
	{
		mInitialized = false;
	}

	public abstract void Release();
	public abstract void CreateIAP(Activity activity, String szKey, final DelegateCreateIAP callback);
	public abstract void VerifyItem(final String szTID, final DelegateVerifyItem callback);
	public abstract void BuyItem(final String szProductKey, final DelegateBuyItem callback);
	public abstract void BuyItemWithTID(final String szProductKey, final String szTID, final DelegateBuyItem callback);
	public abstract void ConsumeItem(final String szTID, boolean bReportToServer, final DelegateConsumeItem callback);
	public abstract void GetSkuList(final DelegateGetSkuList callback);
	public abstract void GetRemainTransaction(final DelegateGetRemainTransaction callback);
	/**
	 * NFreeIAP ignores the value returned here.
	 */
	public abstract boolean OnActivityResult(int requestCode, int resultCode, Intent data);
	
	public boolean IsInitialized()
	{
		return mInitialized;
	}
}
