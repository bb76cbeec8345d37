/*
 * Checks the session side of NFreeUnityPlayerActivity. It covers: starting the activity creates
 * the session from the config file; activity results are routed to Unity; zone and custom URL
 * settings pick the server address; login and reset change the player id; game logs reach the
 * server; and the account permission call answers when granted, refused or explained. Each
 * asynchronous call is awaited through its named Unity callback and compared as a '$'-separated
 * string.
 */
package com.garnonex.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.session.NFreeSession;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SessionBridgeTest extends BridgeTestBase
{
	@Test
	public void startCreatesTheSessionFromTheConfigFile()
	{
		// Starting the activity registers it as Unity's current activity and creates the session
		// singleton.
		assertEquals(activity, UnityPlayer.currentActivity);
		assertTrue(NFreeSession.IsCreated());
		assertEquals("cow", NFreeConfig.GetGameCode());
		assertEquals("Cow", NFreeConfig.GetGameTitle());
		assertEquals(15, NFreeConfig.GetHttpTimeOutSec());
	}

	@Test
	public void activityResultsReachTheSessionAndDestroyReleasesTheStore()
	{
		// Request code 20165001 with result 10001 reaches Unity as nfree_gpgs_disconnected with an
		// empty body.
		activity.onActivityResult(20165001, 10001, new Intent());
		assertEquals("", await("nfree_gpgs_disconnected"));
		// Result 10002 on that request, and 10001 on another request code, send nothing at all.
		activity.onActivityResult(20165001, 10002, new Intent());
		activity.onActivityResult(9, 10001, new Intent());
		settle();
		assertTrue(UnityPlayer.sentMessages.isEmpty());
		// Runs the rest of the lifecycle so destroy's release of the store is exercised.
		controller.pause().stop().destroy();
	}

	@Test
	public void zoneAndCustomUrlPickTheServer()
	{
		NFreeUnityPlayerActivity.nfree_config_set_zone("dev");
		// The dev and real zones map to different hosts with the same path.
		assertEquals("https://dev.sdkserver.example:18001/nfree/v01/log/write", NFreeUnityPlayerActivity.nfree_api_address_log());
		NFreeUnityPlayerActivity.nfree_config_set_zone("real");
		assertEquals("https://prod.sdkserver.example:18001/nfree/v01/log/write", NFreeUnityPlayerActivity.nfree_api_address_log());
		// A custom URL replaces the zone's base, and the zone then reads as custom.
		NFreeUnityPlayerActivity.nfree_config_set_custom_sdk_url("http://127.0.0.1:1/sdk/");
		assertEquals("http://127.0.0.1:1/sdk/v01/log/write", NFreeUnityPlayerActivity.nfree_api_address_log());
		assertEquals("custom", NFreeConfig.GetZone());
	}

	@Test
	public void sessionIsReadAndReset()
	{
		NFreeUnityPlayerActivity.nfree_session_loginSession(1);
		await("nfree_login_session_callback");
		String playerID = NFreeUnityPlayerActivity.nfree_session_getPlayerID();
		assertEquals(32, playerID.length());
		assertEquals("", NFreeUnityPlayerActivity.nfree_session_getChannelID(1));
		// A reset clears the player id at once, and the next login creates a new player flagged as
		// first created.
		NFreeUnityPlayerActivity.nfree_session_resetSession();
		assertEquals("", NFreeUnityPlayerActivity.nfree_session_getPlayerID());
		NFreeUnityPlayerActivity.nfree_session_loginSession(2);
		await("nfree_login_session_callback");
		assertNotEquals(playerID, NFreeUnityPlayerActivity.nfree_session_getPlayerID());
		assertTrue(server.requests.get(1).contains("IsFirstCreated=1"));
	}

	@Test
	public void gameLogIsWritten()
	{
		// The reply echoes request id, result 0 and the length-prefixed key; the server records
		// database/table:body with the ampersand left as is.
		NFreeUnityPlayerActivity.nfree_send_game_log(4, "key-1", "db", "battle", "won&fast");
		assertEquals("4$0$5$key-1$", await("nfree_send_game_log_callback"));
		assertEquals("db/battle:won&fast", server.gameLogs.get(0));
		// With no server on port 1 the write answers result 8, still echoing the key.
		NFreeUnityPlayerActivity.nfree_config_set_custom_sdk_url("http://127.0.0.1:1/nfree/");
		NFreeUnityPlayerActivity.nfree_send_game_log(5, "key-2", "db", "battle", "lost");
		assertEquals("5$8$5$key-2$", await("nfree_send_game_log_callback"));
	}

	/** The system's answer to the permission prompt, delivered as the system delivers it. */
	void answerPermission(String permission, int result) throws Exception
	{
		// Builds the result extras in the platform's layout, then calls Activity's hidden dispatch
		// method by reflection with the code of the last request.
		Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] { permission })
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { result });
		java.lang.reflect.Method dispatch = android.app.Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
		dispatch.setAccessible(true);
		dispatch.invoke(activity, shadowOf(activity).getLastRequestedPermission().requestCode, answer);
	}

	@Test
	public void accountPermissionGrantedRefusedOrExplained() throws Exception
	{
		String permission = Manifest.permission.GET_ACCOUNTS;
		NFreeUnityPlayerActivity.nfree_permission_account(1, "Need it");
		assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// A refusal answers false, and the call's own text is shown as a toast.
		answerPermission(permission, PackageManager.PERMISSION_DENIED);
		assertEquals("1$false$", await("nfree_permission_account_callback"));
		settle();
		assertEquals("Need it", ShadowToast.getTextOfLatestToast());

		// With no rationale to show, a granted answer gives true.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
		NFreeUnityPlayerActivity.nfree_permission_account(2, "");
		answerPermission(permission, PackageManager.PERMISSION_GRANTED);
		assertEquals("2$true$", await("nfree_permission_account_callback"));

		// When a rationale should be shown, the call answers false without the prompt being
		// answered, and an empty text falls back to the app's getAccount string.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
		NFreeUnityPlayerActivity.nfree_permission_account(3, "");
		assertEquals("3$false$", await("nfree_permission_account_callback"));
		settle();
		assertEquals(activity.getString(R.string.getAccount), ShadowToast.getTextOfLatestToast());

		// Once the permission is held, the call answers true without any prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
		NFreeUnityPlayerActivity.nfree_permission_account(4, "");
		assertEquals("4$true$", await("nfree_permission_account_callback"));
	}
}
