// Stand-in for Google Play services' GoogleAuthUtil (a sign-in service that can't run here):
// issues OAuth tokens for the Google account on the device; clearing one has nothing to forget.
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil
{
	public static String getTokenWithNotification(Context context, String accountName, String scope, Bundle extras)
			throws IOException, UserRecoverableNotifiedException, GoogleAuthException
	{
		if (accountName == null || !accountName.equals(GoogleApiClient.getDeviceAccountName()))
			throw new GoogleAuthException("BadUsername");
		return "ya29." + UUID.randomUUID().toString().replace("-", "");
	}

	public static void clearToken(Context context, String token) throws GoogleAuthException, IOException
	{
	}
}
