/*
 * Drives the login and channel bridge calls of NFreeUnityPlayerActivity against the test server
 * and device accounts, using helpers inherited from ChannelTestBase, and checks the '$'-separated
 * string each call hands back through its callback. The tests follow the order the bridge needs:
 * log in first, then connect a channel, which returns options, then select one of those options to
 * bind, load, reset or log out. The session singleton, the saved prefs and the server's recorded
 * requests carry state from one step to the next. Later asserts therefore rest on what earlier
 * steps left behind.
 */
package com.garnonex.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.garnonex.sdk.session.NFreeChannel;
import com.garnonex.sdk.session.NFreeChannelOption;
import com.garnonex.sdk.session.NFreeChannelOptionType;
import com.garnonex.sdk.session.NFreeGooglePlus;
import com.garnonex.sdk.session.NFreeSession;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;

public class LoginChannelTest extends ChannelTestBase
{
	@Test
	public void loginSignsInWithTheGcmToken()
	{
		// The reply is request id 1, result 0 and a count of 0 restored channels, since this
		// device has no channels saved yet.
		assertEquals("1$0$0$", login());
		String playerID = NFreeUnityPlayerActivity.nfree_session_getPlayerID();
		// Player ids are 32 characters, which other tests rely on when they build expected strings
		// with a fixed 32 length prefix.
		assertEquals(32, playerID.length());
		// The first recorded request is the sign-in, and a device that never logged in marks it as
		// first created.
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

		// The connect reply is request id, result 13, then three options, each as channel type,
		// option type, length-prefixed channel id and length-prefixed player id; the option of
		// type 3 carries an empty player id, written 0$$.
		assertEquals("2$13$3$1$1$4$fb-1$" + playerID.length() + "$" + playerID + "$1$3$4$fb-1$0$$1$0$4$fb-1$" + playerID.length() + "$" + playerID + "$",
				connectFacebook());
		assertEquals("fb-1", NFreeUnityPlayerActivity.nfree_session_getChannelID(1));

		// Selecting option type 1 with the current player id binds fb-1 to this player, and the
		// select reply echoes the chosen option back.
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
		// An unbound Google id gets the same reply shape as an unbound Facebook id: result 13 with
		// three options.
		assertTrue(await("nfree_connect_channel_callback").startsWith("2$13$3$"));
		NFreeUnityPlayerActivity.nfree_channel_selectChannel(3, 3, 1, "g-77", first);
		assertTrue(await("nfree_select_channel_callback").startsWith("3$0$"));

		// A new device player finds the channel used and loads its owner.
		NFreeUnityPlayerActivity.nfree_session_resetSession();
		// The reset cleared the player, so this login signs in a new device player with a
		// different id.
		login();
		String second = NFreeUnityPlayerActivity.nfree_session_getPlayerID();
		assertNotEquals(first, second);
		NFreeUnityPlayerActivity.nfree_channel_connectChannel(4, 3);
		String options = await("nfree_connect_channel_callback");
		// The first player is named as the channel's owner in an option of type 2; passing options
		// as the message prints the whole string if the prefix does not match.
		assertTrue(options, options.startsWith("4$12$4$3$2$4$g-77$32$" + first + "$"));
		NFreeUnityPlayerActivity.nfree_channel_selectChannel(5, 3, 2, "g-77", first);
		assertTrue(await("nfree_select_channel_callback").startsWith("5$0$"));
		// Selecting type 2 moved the session over to the owner's player id.
		assertEquals(first, NFreeUnityPlayerActivity.nfree_session_getPlayerID());
	}

	@Test
	public void newOptionMakesAFreshPlayerAndCancelLogsOut() throws Exception
	{
		FacebookSdk.setDeviceAccount(facebookAccount("fb-1"));
		login();
		String first = NFreeUnityPlayerActivity.nfree_session_getPlayerID();
		connectFacebook();
		// Option type 3 with an empty player id makes a fresh player, and the reply echoes that
		// empty id.
		NFreeUnityPlayerActivity.nfree_channel_selectChannel(3, 1, 3, "fb-1", "");
		assertEquals("3$0$1$3$4$fb-1$0$$", await("nfree_select_channel_callback"));
		String fresh = NFreeUnityPlayerActivity.nfree_session_getPlayerID();
		assertNotEquals(first, fresh);
		// Reset kept the chosen channel logged in, and it is now the fresh player's.
		assertEquals("fb-1", NFreeUnityPlayerActivity.nfree_session_getChannelID(1));
		assertTrue(connectFacebook().startsWith("2$0$"));

		// Option type 0 logs the channel out, so its id then reads back as empty.
		NFreeUnityPlayerActivity.nfree_channel_selectChannel(4, 1, 0, "fb-1", fresh);
		assertTrue(await("nfree_select_channel_callback").startsWith("4$0$"));
		assertEquals("", NFreeUnityPlayerActivity.nfree_session_getChannelID(1));
	}

	@Test
	public void disconnectUnbindsTheChannel() throws Exception
	{
		// playerID is the player fb-1 is bound to, as the expected disconnect reply below shows.
		String playerID = bindFacebook("fb-1");
		NFreeUnityPlayerActivity.nfree_channel_disconnectChannel(5, 1);
		// After channel type 1 and 0 the reply carries an empty channel id, then the player's
		// length-prefixed id.
		assertEquals("5$0$1$0$0$$32$" + playerID + "$", await("nfree_disconnect_channel_callback"));
		// The last request the server recorded must be the unbind, naming both channel type and
		// id.
		assertTrue(server.requests.get(server.requests.size() - 1).contains("channel/disconnect?ChannelType=1&ChannelID=fb-1"));
		// Not connected any more: Facebook refuses the second one.
		NFreeUnityPlayerActivity.nfree_channel_disconnectChannel(6, 1);
		assertTrue(await("nfree_disconnect_channel_callback").startsWith("6$1002$"));
		// The server no longer knows the channel.
		assertTrue(connectFacebook().startsWith("2$13$"));
	}

	@Test
	public void channelCallsWithoutACallbackFinishQuietly() throws Exception
	{
		String playerID = bindFacebook("fb-1");
		// A null callback checks that disconnect completes with no listener; settle lets that work
		// finish before the channel id is read.
		NFreeSession.GetInstance().DisconnectChannel(NFreeChannel.Facebook, null);
		settle();
		assertEquals("", NFreeUnityPlayerActivity.nfree_session_getChannelID(1));
		// Pointing the SDK at port 1 on the loopback means the select request cannot reach a
		// server, with no callback to report the failure.
		NFreeUnityPlayerActivity.nfree_config_set_custom_sdk_url("http://127.0.0.1:1/nfree/");
		NFreeSession.GetInstance().SelectChannel(new NFreeChannelOption(NFreeChannel.Facebook, NFreeChannelOptionType.LoadChannelConnection, "fb-1", playerID), null);
		GoogleApiClient.setDeviceAccount("g-77", "kim@gmail.example");
		NFreeSession.GetInstance().ConnectChannel(NFreeChannel.GooglePlus, null);
		// Settled twice so the queued select and the Google connect have both run before the
		// client's state is checked.
		settle();
		settle();
		assertTrue(NFreeGooglePlus.GetInstance().IsConnected());
	}

	@Test
	public void unknownChannelAndNoSessionYet() throws Exception
	{
		NFreeUnityPlayerActivity.nfree_channel_connectChannel(7, 5);
		// Channel type 5 is not one the bridge handles, so it answers with result 99999999 and an
		// option count of 0.
		assertEquals("7$99999999$0$", await("nfree_connect_channel_callback"));
		NFreeUnityPlayerActivity.nfree_channel_disconnectChannel(8, 2);
		assertTrue(await("nfree_disconnect_channel_callback").startsWith("8$99999999$"));
		// Clearing the session's activity by reflection makes the next connect answer result 2.
		setField(com.garnonex.sdk.session.NFreeSession.GetInstance(), "mActivity", null);
		NFreeUnityPlayerActivity.nfree_channel_connectChannel(9, 1);
		assertEquals("9$2$0$", await("nfree_connect_channel_callback"));
	}

	@Test
	public void autoLoginReconnectsSavedChannelsAndDropsAChangedId() throws Exception
	{
		GoogleApiClient.setDeviceAccount("g-77", "kim@gmail.example");
		String playerID = bindFacebook("fb-1");
		NFreeUnityPlayerActivity.nfree_channel_connectChannel(4, 3);
		await("nfree_connect_channel_callback");
		NFreeUnityPlayerActivity.nfree_channel_selectChannel(5, 3, 1, "g-77", playerID);
		await("nfree_select_channel_callback");

		// The next start: the Facebook token is still current, Play services reconnects.
		assertEquals("1$0$2$1$4$fb-1$3$4$g-77$", login());
		assertEquals("fb-1", NFreeUnityPlayerActivity.nfree_session_getChannelID(1));
		assertEquals("g-77", NFreeUnityPlayerActivity.nfree_session_getChannelID(3));

		// Another Google account on the device: its id is not the saved one, so it is dropped.
		GoogleApiClient.setDeviceAccount("g-99", "park@gmail.example");
		login();
		// Only the Google channel is dropped; the Facebook one keeps its saved id.
		assertEquals("", NFreeUnityPlayerActivity.nfree_session_getChannelID(3));
		assertEquals("fb-1", NFreeUnityPlayerActivity.nfree_session_getChannelID(1));
	}

	@Test
	public void autoLoginWithoutATokenLogsInAndKeepsTheSavedFacebookChannel() throws Exception
	{
		bindFacebook("fb-1");
		// With no current Facebook token the login goes through the login screen, which
		// answerFacebookLogin answers with RESULT_OK.
		AccessToken.setCurrentAccessToken(null);
		NFreeUnityPlayerActivity.nfree_session_loginSession(1);
		answerFacebookLogin(Activity.RESULT_OK);
		await("nfree_login_session_callback");
		assertEquals("fb-1", NFreeUnityPlayerActivity.nfree_session_getChannelID(1));
	}

	@Test
	public void aSavedChannelWithAnotherIdIsReportedModified() throws Exception
	{
		String playerID = bindFacebook("fb-1");
		FacebookSdk.setDeviceAccount(facebookAccount("fb-2"));
		// fb-2 differs from the bound fb-1, so the connect reply carries result 11 and three
		// options.
		assertTrue(connectFacebook().startsWith("2$11$3$"));
	}

	@Test
	public void signInTakesTheServersPlayerIdAndClearsFirstExecute() throws Exception
	{
		// The device starts with a uuid the server has not seen and the first-execute flag already
		// cleared.
		com.garnonex.sdk.utils.PlayerPrefs.SetString("nfree_uuid", "UNKNOWNTOSERVER");
		com.garnonex.sdk.utils.PlayerPrefs.SetInt("nfree_firstExecute", 0);
		login();
		String playerID = NFreeUnityPlayerActivity.nfree_session_getPlayerID();
		assertNotEquals("UNKNOWNTOSERVER", playerID);
		login();
		assertEquals(playerID, NFreeUnityPlayerActivity.nfree_session_getPlayerID());
		// The second sign-in sends IsFirstCreated=0, and the player id from the first sign-in was
		// kept.
		assertTrue(server.requests.get(1).contains("IsFirstCreated=0"));
	}

	@Test
	public void aBodyWithoutThePlayerIdIsAParsingFailure() throws Exception
	{
		// A body holding only Result, with no player id, makes the login answer result 6 with no
		// channels.
		com.sun.net.httpserver.HttpServer bad = startFakeServer("{\"Result\":0}");
		try
		{
			assertEquals("1$6$0$", login());
		}
		finally
		{
			bad.stop(0);
		}
	}
}
