package com.garnonex.sdk.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garnonex.sdk.NFreeResult;
import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.utils.NFreeLog;
import com.garnonex.sdk.utils.PlayerPrefs;

import java.io.IOException;

/**
 * <pre>
 *     NFreeGCM for push
 * </pre>
 *
 **/
public class NFreeGCM
{
	/**
	 * CreateGCM Deligate Function
	 *
     */
    public interface DeligateCreateGCM
    {
		/**
		 * Callback for CreateGCM
		 *
		 * @param result    The result passed by an NFreeResult enumeration
		 * @param appToken    The reigstered android gcm token form google play service
		 */
		void onCallbackCreateGCM(NFreeResult result, String appToken);
    }

    private DeligateCreateGCM mCallback = null;
	private String mAppToken = "";
	private GoogleCloudMessaging mGCM;
	private String mSenderID;

	/**
	 * Version code of the installed package. A saved registration is reused only when this matches
	 * the version it was saved under.
	 */
	static int GetAppVersion(final Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

    /**
     * Holder idiom: the single instance is created on first call, and class initialisation makes
     * that thread-safe.
     */
    public static NFreeGCM GetInstance()
    {
        return NFreeGCMHolder.Instance;
    }

	/**
	 * Create a GCM for push
	 *
	 * @param callback    The deligate for the result
	 */
	public void CreateGCM(final DeligateCreateGCM callback)
	{
		// A token already held in memory is returned at once, with no prefs read and no GCM call.
		if(mAppToken.length() > 0) {
			callback.onCallbackCreateGCM(NFreeResult.SUCCESS, mAppToken);
		} else {
			// Kept so the background registration can report to it later. A later call replaces
			// it.
			mCallback = callback;

			ApplicationInfo appInfo = null;
			try {
				appInfo = NFreeSession.GetApplicationContext().getPackageManager().getApplicationInfo(NFreeSession.GetApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (appInfo == null) {
				callback.onCallbackCreateGCM(NFreeResult.UNKNOWN, "");
				return;
			}

			// The sender ID comes from the manifest meta-data key com.garnonex.sdk.sender_id. Without
			// it no registration is attempted.
			mSenderID = appInfo.metaData != null ? appInfo.metaData.getString("com.garnonex.sdk.sender_id") : null;
			if(mSenderID == null || mSenderID.isEmpty()) {
				StringBuffer sb = new StringBuffer();
				sb.append("sender_id is null\n");
				sb.append("please check your AndroidManifest.xml\n");
				sb.append("<meta-data\n");
				sb.append("android:name=\"com.garnonex.sdk.sender_id\"\n");
				sb.append("android:value=\"@string/sender_id\"/>\n");
				NFreeLog.e("NFreeSDK", sb.toString());

				callback.onCallbackCreateGCM(NFreeResult.UNKNOWN, "");
				return;
			}

			mGCM = GoogleCloudMessaging.getInstance(NFreeSession.GetApplicationContext());
			// A token saved under the same app version is reused. Otherwise registration runs in
			// the background.
			mAppToken = GetRegistrationID(NFreeSession.GetContext());

			if (mAppToken.isEmpty()) {
				RegisterInBackground();
			} else if (mCallback != null) {
				// mCallback was set just above, so this branch always runs when a saved token was
				// found.
				callback.onCallbackCreateGCM(NFreeResult.SUCCESS, mAppToken);
			}
		}
	}

	public String GetAppToken()
	{
		return mAppToken;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * If result is empty, the application has to register.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	String GetRegistrationID(final Context context)
	{
		String registrationID = PlayerPrefs.GetString("nfree_gcm_app_token", "");

		if (registrationID.isEmpty())
			registrationID = "";
		else {
			// The Integer.MIN_VALUE default stands for "no saved version", so such a token is
			// treated as stale.
			int regestredVersion = PlayerPrefs.GetInt("nfree_gcm_app_version", Integer.MIN_VALUE);
			int currentVersion = GetAppVersion(context);
			// A registration saved by another app version is not reused.
			if (regestredVersion != currentVersion) {
				registrationID = "";
			}
		}

		return registrationID;
	}

	/**
	 * register() blocks, so it runs on an AsyncTask. Callbacks are invoked on that worker thread,
	 * not the main thread.
	 */
	void RegisterInBackground()
	{
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				String msg = "";
				try {
					if(mGCM == null)
						mGCM = GoogleCloudMessaging.getInstance(NFreeSession.GetApplicationContext());
					mAppToken = mGCM.register(mSenderID);
					msg = "Device registered, registration ID => " + mAppToken;
					// Persist the regID - no need to register again.
					SaveRegistrationID(NFreeSession.GetApplicationContext(), mAppToken);
					if(mCallback != null) {
						mCallback.onCallbackCreateGCM(NFreeResult.SUCCESS, mAppToken);
					}
				}catch(IOException ex){
					// mAppToken is still "" here, because registration only starts when no token
					// was found.
					if(mCallback != null) {
						mCallback.onCallbackCreateGCM(NFreeResult.UNKNOWN, mAppToken);
					}
				}

				return msg;
			}

			@Override
			protected void onPostExecute(final String result)
			{
			}
		}.execute(null, null, null);
	}

	/**
	 * Saves the token together with the current version code, so GetRegistrationID discards it
	 * after an app update.
	 */
	void SaveRegistrationID(final Context context, final String regID)
	{
		int appVersion = GetAppVersion(context);
		PlayerPrefs.SetString("nfree_gcm_app_token", regID);
		PlayerPrefs.SetInt("nfree_gcm_app_version", appVersion);
	}

    private static class NFreeGCMHolder
    {
        static final NFreeGCM Instance = new NFreeGCM();
    }
}
