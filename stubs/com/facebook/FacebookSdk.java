// Stand-in for the Facebook SDK (a sign-in service that can't run here). The account signed in
// to Facebook on this device is put here by the host side (the example or a test) with
// setDeviceAccount: {"id","name","email","friends":[{"id","name"}],"apprequests":[{"from":{"id","name"}}]}.
package com.facebook;

import android.content.Context;

import org.json.JSONObject;

public final class FacebookSdk
{
	private static Context sContext;
	private static JSONObject sDeviceAccount;

	public static void sdkInitialize(Context context)
	{
		sContext = context;
	}

	/** The one member beyond the called ones: the host side signs an account in on the device, or null for none. */
	public static void setDeviceAccount(JSONObject account)
	{
		sDeviceAccount = account;
	}

	public static JSONObject getDeviceAccount()
	{
		return sDeviceAccount;
	}

	static boolean isInitialized()
	{
		return sContext != null;
	}
}
