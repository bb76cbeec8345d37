// Stand-in for the Facebook SDK's Graph response.
package com.facebook;

import org.json.JSONObject;

/**
 * Keeps only the result object and the error, not the request or the raw reply.
 */
public class GraphResponse
{
	private final JSONObject mObject;
	private final FacebookRequestError mError;

	GraphResponse(JSONObject object, FacebookRequestError error)
	{
		mObject = object;
		mError = error;
	}

	public JSONObject getJSONObject()
	{
		return mObject;
	}

	public FacebookRequestError getError()
	{
		return mError;
	}

	@Override
	public String toString()
	{
		return "{Response: " + (mError != null ? mError : mObject) + "}";
	}
}
