// Stand-in for the Facebook SDK's access token. Setting a different current token tells every
// AccessTokenTracker of the change; setting the same one tells none.
package com.facebook;

import java.util.Date;

public class AccessToken
{
	private static AccessToken sCurrent;

	private final String mUserId;
	private final Date mExpires;

	public AccessToken(String userId, Date expires)
	{
		mUserId = userId;
		mExpires = expires;
	}

	public static AccessToken getCurrentAccessToken()
	{
		return sCurrent;
	}

	public static void setCurrentAccessToken(AccessToken token)
	{
		AccessToken old = sCurrent;
		if (old == token)
			return;
		sCurrent = token;
		AccessTokenTracker.notifyChanged(old, token);
	}

	public String getUserId()
	{
		return mUserId;
	}

	public boolean isExpired()
	{
		return new Date().after(mExpires);
	}

	@Override
	public String toString()
	{
		return "{AccessToken user:" + mUserId + "}";
	}
}
