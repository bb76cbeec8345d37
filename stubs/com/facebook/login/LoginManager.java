// Stand-in for the Facebook SDK's LoginManager. logInWithReadPermissions starts the login screen
// for result (request code 64206); the host answers through the activity's onActivityResult:
// RESULT_OK signs in the account on the device (a current token), RESULT_CANCELED cancels.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.Date;

/**
 * Unlike the SDK, login here makes no network call: a RESULT_OK answer creates a token for the
 * device account's id that expires after one hour. logOut only clears the current token, not the
 * profile.
 */
public class LoginManager
{
	public static final int LOGIN_REQUEST_CODE = 64206;
	private static final LoginManager sInstance = new LoginManager();

	public static LoginManager getInstance()
	{
		return sInstance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
	{
		((CallbackManager.Impl) callbackManager).register(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler()
		{
			@Override
			public void onActivityResult(int resultCode, Intent data)
			{
				if (resultCode == Activity.RESULT_CANCELED)
				{
					callback.onCancel();
					return;
				}
				String userId = FacebookSdk.getDeviceAccount() != null ? FacebookSdk.getDeviceAccount().optString("id", null) : null;
				if (resultCode != Activity.RESULT_OK || userId == null)
				{
					callback.onError(new FacebookException("Login failed"));
					return;
				}
				AccessToken token = new AccessToken(userId, new Date(System.currentTimeMillis() + 3600 * 1000L));
				AccessToken.setCurrentAccessToken(token);
				callback.onSuccess(new LoginResult(token));
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		Intent intent = new Intent("com.facebook.LOGIN");
		intent.putExtra("permissions", permissions.toArray(new String[0]));
		activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

	public void logOut()
	{
		AccessToken.setCurrentAccessToken(null);
	}
}
