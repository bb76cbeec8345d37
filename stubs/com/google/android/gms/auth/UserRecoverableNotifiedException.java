// Stand-in for Google Play services' user-recoverable auth exception.
package com.google.android.gms.auth;

public class UserRecoverableNotifiedException extends GoogleAuthException
{
	public UserRecoverableNotifiedException(String message)
	{
		super(message);
	}
}
