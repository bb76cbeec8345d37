package com.garnonex.unitysdk;

import com.facebook.FacebookSdk;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The example: does Unity's part and no more. BridgeTestBase launches NFreeUnityPlayerActivity
 * under Robolectric (with the signing certificate a device gives the app), starts the SDK server
 * stand-in on a free loopback port, calls nfree_session_createSession and then
 * nfree_config_set_custom_sdk_url with the stand-in's address. Every UnitySendMessage is printed.
 * Run it with: mvn -q test -Dtest=UnityExample
 */
public class UnityExample extends BridgeTestBase
{
	@Test
	public void run() throws Exception
	{
		System.out.println("log address: " + NFreeUnityPlayerActivity.nfree_api_address_log());

		NFreeUnityPlayerActivity.nfree_session_loginSession(1);
		await("nfree_login_session_callback");
		System.out.println("player: " + NFreeUnityPlayerActivity.nfree_session_getPlayerID());

		// A Facebook account is signed in on this device; the player connects it and binds it.
		FacebookSdk.setDeviceAccount(new JSONObject("{\"id\":\"10001\",\"name\":\"Kim\",\"email\":\"kim@example.org\"}"));
		NFreeUnityPlayerActivity.nfree_channel_connectChannel(2, 1);
		settle();
		activity.onActivityResult(64206, android.app.Activity.RESULT_OK, new android.content.Intent());
		await("nfree_connect_channel_callback");
		NFreeUnityPlayerActivity.nfree_channel_selectChannel(3, 1, 1, "10001", NFreeUnityPlayerActivity.nfree_session_getPlayerID());
		await("nfree_select_channel_callback");
		NFreeUnityPlayerActivity.nfree_facebook_request_my_profile(4);
		await("nfree_facebook_request_my_profile_callback");

		NFreeUnityPlayerActivity.nfree_get_coupon_remain_transaction(5, true);
		await("nfree_get_coupon_remain_transaction_callback");
		NFreeUnityPlayerActivity.nfree_send_game_log(6, "first-battle", "game", "battle", "won");
		await("nfree_send_game_log_callback");
		NFreeUnityPlayerActivity.nfree_iap_buy_item(7, "gem100");
		await("nfree_iap_buy_item_callback");
	}
}
