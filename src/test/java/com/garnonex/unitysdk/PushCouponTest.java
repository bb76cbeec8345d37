/*
 * Checks the push and coupon bridge calls of NFreeUnityPlayerActivity under Robolectric. A local
 * notification is followed from the alarm the call schedules, through the broadcast that alarm
 * fires and the LocalPushIntentService that broadcast starts, to the notification that service
 * posts. Received GCM messages take the same path to GCMIntentService through deliver. Push
 * settings, push sending and coupon calls go to the test server and are checked by their
 * '$'-separated callback strings. The coupon view test drives the dialog's WebView and its close
 * controls.
 */
package com.garnonex.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.garnonex.sdk.push.GCMIntentService;
import com.garnonex.sdk.push.LocalPushIntentService;
import com.garnonex.sdk.support.NFreeCouponView;
import com.garnonex.sdk.support.NFreeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

public class PushCouponTest extends BridgeTestBase
{
	Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Posted notifications are read back through Robolectric's shadow of this manager.
	 */
	NotificationManager notifications()
	{
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void localNotificationIsScheduledShownAndCancelled()
	{
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		long before = System.currentTimeMillis();
		// Arguments are notification id 5, a delay of 3600 seconds and a URL-encoded title and
		// message; the call returns code 1, which is later passed to cancel.
		int code = NFreeUnityPlayerActivity.nfree_setLocalNotification(5, 3600, "Gold%20is%20ready", "Come+back", "", true);
		assertEquals(1, code);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// The alarm must fall 3600 seconds ahead, with up to ten seconds of slack for the time the
		// call took.
		assertTrue(alarm.getTriggerAtMs() >= before + 3600 * 1000L && alarm.getTriggerAtMs() < before + 3610 * 1000L);

		// The alarm fires: its broadcast reaches the receiver, which starts the service.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		// A copy of the PendingIntent's saved intent is broadcast, standing in for the alarm going
		// off.
		app().sendBroadcast(new Intent(fired));
		settle();
		// The receiver only starts the service; the test builds it and runs handleIntent itself on
		// the started intent.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(LocalPushIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(LocalPushIntentService.class, started).create().handleIntent();
		// The service must have released its wake lock once the notification was posted.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		Notification shown = shadowOf(notifications()).getNotification(5);
		assertEquals("Gold is ready", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
		// The last argument was true, and a vibrate pattern is set; the GCM test below with vib
		// false finds none.
		assertNotNull(shown.vibrate);

		// A second notification gets code 2 and its own alarm, so two are scheduled.
		assertEquals(2, NFreeUnityPlayerActivity.nfree_setLocalNotification(6, 60, "t", "m", "", false));
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
		// The second one fires too; tapping each notification opens the game with its own push.
		app().sendBroadcast(new Intent(shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent()));
		settle();
		Robolectric.buildIntentService(LocalPushIntentService.class, shadowOf(app()).getNextStartedService()).create().handleIntent();
		// Each notification's content intent keeps its own push id, 6 and 5, so tapping one opens
		// the game with that push.
		assertEquals(6, shadowOf(shadowOf(notifications()).getNotification(6).contentIntent).getSavedIntent().getIntExtra("nfree_push_id", 0));
		assertEquals(5, shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("nfree_push_id", 0));
		// Cancelling code 1 removes only its alarm.
		assertTrue(NFreeUnityPlayerActivity.nfree_cancelLocalNotification(code));
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		// The one left is the 60-second alarm: adding 500 before dividing rounds the milliseconds
		// to the nearest second.
		assertEquals(60, (shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() - before + 500) / 1000);
	}

	Intent gcmMessage(String title)
	{
		// A GCM receive broadcast in the app's category; a null title leaves the title extra out
		// entirely.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.playonline.cow");
		if (title != null)
			message.putExtra("nfree_push_title", title);
		// The message is URL-encoded as in local notifications, and vib is the string "false".
		return message.putExtra("nfree_push_msg", "Your%20castle").putExtra("nfree_push_snd", "").putExtra("nfree_push_vib", "false");
	}

	/**
	 * Sends the broadcast, checks that the receiver started GCMIntentService, then runs that
	 * service on the intent it was started with.
	 */
	void deliver(Intent broadcast)
	{
		app().sendBroadcast(broadcast);
		settle();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
	}

	@Test
	public void receivedPushIsShownAndOthersAreNot()
	{
		deliver(gcmMessage("Attack"));
		// Received pushes are posted under notification id 0.
		Notification shown = shadowOf(notifications()).getNotification(0);
		assertEquals("Attack", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your castle", shown.extras.getString(Notification.EXTRA_TEXT));
		assertNull(shown.vibrate);
		// A later push opens the game with its own data.
		deliver(gcmMessage("Retreat"));
		// The later push reuses id 0, and its content intent carries the new title.
		assertEquals("Retreat", shadowOf(shadowOf(notifications()).getNotification(0).contentIntent).getSavedIntent().getStringExtra("nfree_push_title"));
		notifications().cancelAll();

		// A push with no title and one marked deleted_messages both post nothing.
		deliver(gcmMessage(null));
		deliver(gcmMessage("Deleted").putExtra("message_type", "deleted_messages"));
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void pushSettingAndSend()
	{
		NFreeUnityPlayerActivity.nfree_session_loginSession(1);
		await("nfree_login_session_callback");
		// Push is reported as on before any setting, then off after it was set to false.
		NFreeUnityPlayerActivity.nfree_getUsePushNotification(2, false);
		assertEquals("2$0$true$", await("nfree_get_use_push_callback"));
		NFreeUnityPlayerActivity.nfree_setUsePushNotification(3, false);
		assertEquals("3$0$", await("nfree_set_use_push_callback"));
		NFreeUnityPlayerActivity.nfree_getUsePushNotification(4, true);
		assertEquals("4$0$false$", await("nfree_get_use_push_callback"));

		String playerID = NFreeUnityPlayerActivity.nfree_session_getPlayerID();
		NFreeUnityPlayerActivity.nfree_sendPushNotification(5, playerID, 9, "Help", "Come+now", "", true);
		assertEquals("5$0$", await("nfree_send_gcm_callback"));
		// The server records the push as player:title:message, the message still in its encoded
		// form.
		assertEquals(playerID + ":Help:Come+now", server.sentPushes.get(0));
		NFreeUnityPlayerActivity.nfree_sendPushNotification(6, "NOBODY", 9, "Help", "x", "", true);
		// An unknown target player yields result 10007.
		assertEquals("6$10007$", await("nfree_send_gcm_callback"));
	}

	@Test
	public void couponsRemainVerifyAndConsume()
	{
		NFreeUnityPlayerActivity.nfree_get_coupon_remain_transaction(1, false);
		// A count of coupons, then each as key, mailbox index, consumed flag and length-prefixed
		// message; with false nothing is consumed and the fields stay at their defaults.
		assertEquals("1$0$2$1001$0$false$0$$1002$0$false$0$$", await("nfree_get_coupon_remain_transaction_callback"));
		NFreeUnityPlayerActivity.nfree_verify_coupon(2, 1001);
		assertEquals("2$0$1001$7$false$8$100 gems$", await("nfree_verify_coupon_callback"));
		NFreeUnityPlayerActivity.nfree_consume_coupon(3, 1001);
		// Consuming fills in mailbox index 7, the flag true and the message.
		assertEquals("3$0$1001$7$true$8$100 gems$", await("nfree_consume_coupon_callback"));
		NFreeUnityPlayerActivity.nfree_consume_coupon(4, 1001);
		// Consuming the same coupon again answers 10011 with default fields.
		assertEquals("4$10011$1001$0$false$0$$", await("nfree_consume_coupon_callback"));
		NFreeUnityPlayerActivity.nfree_verify_coupon(5, 4242);
		// An unknown coupon key answers 10010.
		assertEquals("5$10010$4242$0$false$0$$", await("nfree_verify_coupon_callback"));

		NFreeUnityPlayerActivity.nfree_get_coupon_remain_transaction(6, true);
		// With true the remaining coupons are consumed; 1001 was already used above, so only 1002
		// is listed, and the next call finds none.
		assertEquals("6$0$1$1002$8$true$7$A sword$", await("nfree_get_coupon_remain_transaction_callback"));
		NFreeUnityPlayerActivity.nfree_get_coupon_remain_transaction(7, true);
		assertEquals("7$0$0$", await("nfree_get_coupon_remain_transaction_callback"));
	}

	@Test
	public void twoConsumeAllBatchesAtOnceEachGoThroughTheirList()
	{
		NFreeUnityPlayerActivity.nfree_get_coupon_remain_transaction(1, true);
		NFreeUnityPlayerActivity.nfree_get_coupon_remain_transaction(2, true);
		// Waits up to about five seconds, in 10 ms steps, until the server has seen both remain
		// requests, so both batches are in flight together.
		for (int i = 0; i < 500 && server.requests.size() < 2; i++)
			sleep(10);
		String first = await("nfree_get_coupon_remain_transaction_callback");
		String second = await("nfree_get_coupon_remain_transaction_callback");
		// Each callback keeps to its own list: the first shows both coupons consumed, the second
		// lists the same keys with default fields.
		assertEquals("1$0$2$1001$7$true$8$100 gems$1002$8$true$7$A sword$", first);
		assertEquals("2$0$2$1001$0$false$0$$1002$0$false$0$$", second);
	}

	@Test
	public void consumeAllGoesOnPastAFailedCoupon() throws Exception
	{
		// The fake server answers in turn: a list of three entries, a failed consume, then a
		// successful one returning mailbox index 3 and ok.
		com.sun.net.httpserver.HttpServer fake = startFakeServer("{\"Result\":0,\"CouponList\":[{\"KEY\":1},{\"NOKEY\":0},{\"KEY\":2}]}",
				"{\"Result\":10010}", "{\"Result\":0,\"MailBoxIndex\":3,\"Message\":\"ok\"}");
		try
		{
			NFreeUnityPlayerActivity.nfree_get_coupon_remain_transaction(1, true);
			// The entry without KEY is left out; coupon 1 failed and keeps defaults, while coupon
			// 2 shows mailbox 3 and the ok message, so the batch went on past the failure.
			assertEquals("1$0$2$1$0$false$0$$2$3$true$2$ok$", await("nfree_get_coupon_remain_transaction_callback"));
		}
		finally
		{
			fake.stop(0);
		}
	}

	@Test
	public void couponViewOpensOnThePlayersPageAndClosingFetchesTheCoupons()
	{
		NFreeUnityPlayerActivity.nfree_show_coupon(1, "Coupons", false);
		settle();
		NFreeCouponView view = (NFreeCouponView) ShadowDialog.getLatestDialog();
		WebView web = view.findViewById(NFreeUtils.GetResourceID("id", "nfree_baseview_webview"));
		// The WebView loads the coupon page with the current player id as its query.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/nfree/v01/webView/coupon?PlayerID=" + NFreeUnityPlayerActivity.nfree_session_getPlayerID()));
		((Button) view.findViewById(NFreeUtils.GetResourceID("id", "nfree_baseview_close"))).performClick();
		assertEquals("1$0$2$1001$0$false$0$$1002$0$false$0$$", await("nfree_show_coupon_callback"));

		// Back closes it as well.
		NFreeUnityPlayerActivity.nfree_show_coupon(2, "Coupons", false);
		settle();
		view = (NFreeCouponView) ShadowDialog.getLatestDialog();
		view.onBackPressed();
		assertFalse(view.isShowing());
		assertTrue(await("nfree_show_coupon_callback").startsWith("2$0$2$"));
	}
}
