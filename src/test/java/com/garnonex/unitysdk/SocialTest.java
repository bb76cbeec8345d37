/*
 * Checks the Facebook and Play Games bridge calls of NFreeUnityPlayerActivity. Facebook requests
 * are tried before any login, then after bindFacebook, with bindElsewhere registering a second
 * player's Facebook id on the server so friend and inviter lists have an entry. Invite and post
 * open a screen for result and answer once onActivityResult reaches the activity. Play Games
 * sign-in enables scores, achievements and their screens, and sign-out turns them off again.
 */
package com.garnonex.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.garnonex.sdk.session.NFreeFacebook;
import com.garnonex.sdk.session.NFreeGooglePlus;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;

public class SocialTest extends ChannelTestBase
{
	/** Another player of the game has bound a Facebook id, as the server knows it. */
	void bindElsewhere(String facebookID) throws Exception
	{
		// Calls the server's connect endpoint directly, outside the SDK, so the session's own
		// channel state is untouched.
		String api = com.garnonex.sdk.NFreeConfig.GetAPIServer();
		HttpURLConnection conn = (HttpURLConnection) new URL(api + "channel/connect?ChannelType=1&ChannelID=" + facebookID + "&PlayerID=OTHERPLAYER").openConnection();
		assertEquals(200, conn.getResponseCode());
		conn.disconnect();
	}

	@Test
	public void facebookCallsBeforeLoginAnswerNotConnected()
	{
		NFreeUnityPlayerActivity.nfree_facebook_request_my_profile(1);
		// Before login each Facebook call answers 1006; the list calls also add a count of 0.
		assertEquals("1$1006$", await("nfree_facebook_request_my_profile_callback"));
		NFreeUnityPlayerActivity.nfree_facebook_request_game_friends(2);
		assertEquals("2$1006$0$", await("nfree_facebook_request_game_friends_callback"));
		NFreeUnityPlayerActivity.nfree_facebook_request_inviters(3);
		assertEquals("3$1006$0$", await("nfree_facebook_request_inviters_callback"));
		NFreeUnityPlayerActivity.nfree_facebook_request_invite_friends(4, "http://img", "http://app");
		assertEquals("4$1006$", await("nfree_facebook_request_invite_friends_callback"));
	}

	@Test
	public void profileFriendsAndInviters() throws Exception
	{
		bindFacebook("fb-1");
		bindElsewhere("fb-friend");
		String playerID = NFreeUnityPlayerActivity.nfree_session_getPlayerID();
		NFreeUnityPlayerActivity.nfree_facebook_request_my_profile(5);
		// The profile is the player id, the Facebook id and the name, each length-prefixed.
		assertEquals("5$0$32$" + playerID + "$4$fb-1$3$Kim$", await("nfree_facebook_request_my_profile_callback"));
		NFreeUnityPlayerActivity.nfree_facebook_request_game_friends(6);
		// Friend and inviter lists give a count, then the other player's id, Facebook id and name.
		assertEquals("6$0$1$11$OTHERPLAYER$9$fb-friend$3$Lee$", await("nfree_facebook_request_game_friends_callback"));
		NFreeUnityPlayerActivity.nfree_facebook_request_inviters(7);
		assertEquals("7$0$1$11$OTHERPLAYER$9$fb-friend$3$Lee$", await("nfree_facebook_request_inviters_callback"));
	}

	@Test
	public void inviteAndPostAnswerThroughTheirScreens() throws Exception
	{
		bindFacebook("fb-1");
		NFreeUnityPlayerActivity.nfree_facebook_request_invite_friends(8, "http://img", "http://app");
		ShadowActivity.IntentForResult invite = shadowOf(activity).getNextStartedActivityForResult();
		// The invite screen is opened under the Facebook request code, and a RESULT_OK answer
		// yields result 0.
		assertEquals(NFreeFacebook.RC_FACEBOOK_CALLBACK, invite.requestCode);
		activity.onActivityResult(invite.requestCode, Activity.RESULT_OK, new Intent());
		assertEquals("8$0$", await("nfree_facebook_request_invite_friends_callback"));

		NFreeUnityPlayerActivity.nfree_facebook_post_status_update(9, "Title", "Caption", "http://img", "http://link");
		ShadowActivity.IntentForResult post = shadowOf(activity).getNextStartedActivityForResult();
		// Posting opens the share screen, and cancelling it answers 14.
		assertEquals("com.facebook.SHARE", post.intent.getAction());
		activity.onActivityResult(post.requestCode, Activity.RESULT_CANCELED, new Intent());
		assertEquals("9$14$", await("nfree_facebook_post_status_update_callback"));
	}

	@Test
	public void refusedOrCancelledLogins() throws Exception
	{
		FacebookSdk.setDeviceAccount(facebookAccount("fb-1"));
		login();
		NFreeUnityPlayerActivity.nfree_channel_connectChannel(2, 1);
		answerFacebookLogin(Activity.RESULT_CANCELED);
		// A cancelled Facebook login answers 14 with no options.
		assertEquals("2$14$0$", await("nfree_connect_channel_callback"));

		// No Google account on the device.
		NFreeUnityPlayerActivity.nfree_channel_connectChannel(3, 3);
		// With no Google account set on the device, both connect and sign-in answer 2002.
		assertEquals("3$2002$0$", await("nfree_connect_channel_callback"));
		NFreeUnityPlayerActivity.nfree_gpgs_signin(4);
		assertEquals("4$2002$", await("nfree_gpgs_sign_in_callback"));
	}

	@Test
	public void playGamesSignInScoresAchievementsAndScreens()
	{
		// Before sign-in, reporting a score and opening the achievement screen are refused.
		assertFalse(NFreeUnityPlayerActivity.nfree_gpgs_report_score("board", 10));
		assertFalse(NFreeUnityPlayerActivity.nfree_gpgs_show_achievement_ui());
		GoogleApiClient.setDeviceAccount("g-77", "kim@gmail.example");
		NFreeUnityPlayerActivity.nfree_gpgs_signin(1);
		assertEquals("1$0$", await("nfree_gpgs_sign_in_callback"));

		assertTrue(NFreeUnityPlayerActivity.nfree_gpgs_report_score("board", 1200));
		// The submitted score is read back from the stub's record under the leaderboard id.
		assertEquals(Long.valueOf(1200), Games.Leaderboards.submittedScores.get("board"));
		assertTrue(NFreeUnityPlayerActivity.nfree_gpgs_report_achievement("first-win", 100));
		assertTrue(Games.Achievements.unlocked.contains("first-win"));
		assertTrue(NFreeUnityPlayerActivity.nfree_gpgs_show_leaderboard_ui("board"));
		assertEquals(NFreeGooglePlus.RC_LEADERBOARD, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		assertTrue(NFreeUnityPlayerActivity.nfree_gpgs_show_achievement_ui());
		assertEquals(NFreeGooglePlus.RC_ACHIEVEMENT, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		// The achievements screen reports that Play Games needs a reconnect.
		activity.onActivityResult(NFreeGooglePlus.RC_ACHIEVEMENT, 10001, new Intent());
		// Result 10001 from the achievements screen is reported as nfree_gpgs_disconnected with an
		// empty body.
		assertEquals("", await("nfree_gpgs_disconnected"));

		NFreeUnityPlayerActivity.nfree_gpgs_signout();
		// After sign-out achievements are refused, and a second sign-out must pass without
		// failing.
		assertFalse(NFreeUnityPlayerActivity.nfree_gpgs_report_achievement("second-win", 100));
		NFreeUnityPlayerActivity.nfree_gpgs_signout();
	}
}
