// Stand-in for the Facebook SDK's Graph request. It answers /me, /me/friends and /me/apprequests
// from the account on the device (FacebookSdk.setDeviceAccount) for a current, unexpired token of
// that account, else with an error; the answer is posted to the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unlike the SDK's request, which runs over the network on a background task and returns a
 * GraphRequestAsyncTask, executeAsync here builds the answer at once on the calling thread and
 * returns nothing. Only the callback is posted to the main thread.
 */
public class GraphRequest
{
	public interface Callback
	{
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback
	{
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private AccessToken mToken;
	private final String mGraphPath;
	private Bundle mParameters;
	private final Callback mCallback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		mToken = accessToken;
		mGraphPath = graphPath;
		mParameters = parameters != null ? parameters : new Bundle();
		mCallback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback)
	{
		return new GraphRequest(accessToken, "/me", null, HttpMethod.GET, new Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				if (callback != null)
					callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public void setParameters(Bundle parameters)
	{
		mParameters = parameters;
	}

	public void setAccessToken(AccessToken accessToken)
	{
		mToken = accessToken;
	}

	public void executeAsync()
	{
		final GraphResponse response = execute();
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mCallback != null)
					mCallback.onCompleted(response);
			}
		});
	}

	GraphResponse execute()
	{
		JSONObject account = FacebookSdk.getDeviceAccount();
		if (!FacebookSdk.isInitialized())
			return new GraphResponse(null, new FacebookRequestError("The SDK has not been initialized"));
		if (mToken == null || mToken.isExpired())
			return new GraphResponse(null, new FacebookRequestError("An active access token must be used"));
		if (account == null || !account.optString("id").equals(mToken.getUserId()))
			return new GraphResponse(null, new FacebookRequestError("Error validating access token"));

		try
		{
			JSONObject result = new JSONObject();
			if ("/me".equals(mGraphPath))
			{
				String fields = mParameters.getString("fields", "id,name");
				for (String field : fields.split(","))
				{
					if (account.has(field))
						result.put(field, account.get(field));
				}
			}
			else if ("/me/friends".equals(mGraphPath) || "/me/apprequests".equals(mGraphPath))
			{
				JSONArray all = account.optJSONArray(mGraphPath.substring(4));
				JSONArray data = new JSONArray();
				int limit = Integer.parseInt(mParameters.getString("limit", "25"));
				for (int i = 0; all != null && i < all.length() && i < limit; i++)
					data.put(all.get(i));
				result.put("data", data);
			}
			else
			{
				return new GraphResponse(null, new FacebookRequestError("Unknown path " + mGraphPath));
			}
			return new GraphResponse(result, null);
		}
		catch (Exception e)
		{
			return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
		}
	}
}
