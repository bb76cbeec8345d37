package com.garnonex.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garnonex.sdk.session.NFreeFacebook;

import org.json.JSONObject;

/**
 * Logs in and connects Facebook as the game does, the host side answering the login screen.
 */
public abstract class ChannelTestBase extends BridgeTestBase
{
	static JSONObject facebookAccount(String id) throws Exception
	{
		return new JSONObject("{\"id\":\"" + id + "\",\"name\":\"Kim\",\"email\":\"kim@example.org\","
				+ "\"friends\":[{\"id\":\"fb-friend\",\"name\":\"Lee\"},{\"id\":\"fb-stranger\",\"name\":\"Park\"}],"
				+ "\"apprequests\":[{\"from\":{\"id\":\"fb-friend\",\"name\":\"Lee\"}}]}");
	}

	String login()
	{
		NFreeUnityPlayerActivity.nfree_session_loginSession(1);
		return await("nfree_login_session_callback");
	}

	/** Answers the Facebook login screen that the SDK started for result. */
	void answerFacebookLogin(int resultCode)
	{
		settle();
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.LOGIN", started.getAction());
		activity.onActivityResult(NFreeFacebook.RC_FACEBOOK, resultCode, new Intent());
	}

	String connectFacebook() throws Exception
	{
		NFreeUnityPlayerActivity.nfree_channel_connectChannel(2, 1);
		answerFacebookLogin(Activity.RESULT_OK);
		return await("nfree_connect_channel_callback");
	}


	/** Logs in with this Facebook account on the device, connects it and binds it to the player. */
	String bindFacebook(String facebookID) throws Exception
	{
		com.facebook.FacebookSdk.setDeviceAccount(facebookAccount(facebookID));
		login();
		String playerID = NFreeUnityPlayerActivity.nfree_session_getPlayerID();
		connectFacebook();
		NFreeUnityPlayerActivity.nfree_channel_selectChannel(3, 1, 1, facebookID, playerID);
		await("nfree_select_channel_callback");
		return playerID;
	}
}
