// Stand-in for Google+ sign-in (a service that can't run here): the person and account name of
// the Google account on the device, for a connected client.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus
{
	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	public static final class People
	{
		public Person getCurrentPerson(GoogleApiClient client)
		{
			if (!client.isConnected() || GoogleApiClient.getDevicePersonId() == null)
				return null;
			return new Person(GoogleApiClient.getDevicePersonId());
		}
	}

	public static final class Account
	{
		public String getAccountName(GoogleApiClient client)
		{
			return client.isConnected() ? GoogleApiClient.getDeviceAccountName() : null;
		}

		public void clearDefaultAccount(GoogleApiClient client)
		{
		}
	}
}
