package com.garnonex.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.garnonex.sdk.session.NFreeFacebook;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;
import org.junit.Test;

public class LoginChannelTest extends BridgeTestBase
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

	@Test
	public void loginSignsInWithTheGcmToken()
	{
		assertEquals("1$0$0$", login());
		String playerID = NFreeUnityPlayerActivity.nfree_session_getPlayerID();
		assertEquals(32, playerID.length());
		assertTrue(server.requests.get(0).contains("IsFirstCreated=1"));
		assertTrue(server.requests.get(0).contains("AppToken=104729104729%3A"));
		assertTrue(NFreeUnityPlayerActivity.nfree_session_getGameToken().length() > 0);
	}

	@Test
	public void connectFacebookNewThenUpdateBindsIt() throws Exception
	{
		FacebookSdk.setDeviceAccount(facebookAccount("fb-1"));
		login();
		String playerID = NFreeUnityPlayerActivity.nfree_session_getPlayerID();

		assertEquals("2$13$3$1$1$4$fb-1$" + playerID.length() + "$" + playerID + "$1$3$4$fb-1$0$$1$0$4$fb-1$" + playerID.length() + "$" + playerID + "$",
				connectFacebook());
		assertEquals("fb-1", NFreeUnityPlayerActivity.nfree_session_getChannelID(1));

		NFreeUnityPlayerActivity.nfree_channel_selectChannel(3, 1, 1, "fb-1", playerID);
		assertEquals("3$0$1$1$4$fb-1$" + playerID.length() + "$" + playerID + "$", await("nfree_select_channel_callback"));

		// Connected again, the channel is this player's own.
		assertTrue(connectFacebook().startsWith("2$0$4$1$2$4$fb-1$"));
	}

	@Test
	public void connectGoogleAndLoadAnotherPlayersChannel() throws Exception
	{
		GoogleApiClient.setDeviceAccount("g-77", "kim@gmail.example");
		login();
		String first = NFreeUnityPlayerActivity.nfree_session_getPlayerID();
		NFreeUnityPlayerActivity.nfree_channel_connectChannel(2, 3);
		assertTrue(await("nfree_connect_channel_callback").startsWith("2$13$3$"));
		NFreeUnityPlayerActivity.nfree_channel_selectChannel(3, 3, 1, "g-77", first);
		assertTrue(await("nfree_select_channel_callback").startsWith("3$0$"));

		// A new device player finds the channel used and loads its owner.
		NFreeUnityPlayerActivity.nfree_session_resetSession();
		login();
		String second = NFreeUnityPlayerActivity.nfree_session_getPlayerID();
		assertNotEquals(first, second);
		NFreeUnityPlayerActivity.nfree_channel_connectChannel(4, 3);
		String options = await("nfree_connect_channel_callback");
		assertTrue(options, options.startsWith("4$12$4$3$2$4$g-77$32$" + first + "$"));
		NFreeUnityPlayerActivity.nfree_channel_selectChannel(5, 3, 2, "g-77", first);
		assertTrue(await("nfree_select_channel_callback").startsWith("5$0$"));
		assertEquals(first, NFreeUnityPlayerActivity.nfree_session_getPlayerID());
	}
}
