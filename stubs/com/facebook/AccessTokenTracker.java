// Stand-in for the Facebook SDK's AccessTokenTracker: it starts tracking when made and hears of
// each change of the current token.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker
{
	private static final List<AccessTokenTracker> sTrackers = new ArrayList<AccessTokenTracker>();

	public AccessTokenTracker()
	{
		sTrackers.add(this);
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	static void notifyChanged(AccessToken oldToken, AccessToken newToken)
	{
		for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(sTrackers))
			tracker.onCurrentAccessTokenChanged(oldToken, newToken);
	}
}
