/*
 * Turns an incoming GCM message into a status-bar notification. onHandleIntent passes the extras
 * to SendNotification only for non-empty regular messages, then releases the receiver's wake lock.
 * SendNotification reads the nfree_push_* values, URL-decodes title and message, and posts a
 * notification that opens the launch activity with those extras, keyed by the push id.
 */
package com.garnonex.sdk.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garnonex.sdk.R;
import com.garnonex.sdk.utils.NFreeLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * <pre>
 *     GCMIntentService for service
 * </pre>
 *
 **/
public class GCMIntentService extends IntentService
{
	private NotificationManager mNotificationManager;

	public GCMIntentService() {
		super("");
	}

	public GCMIntentService(final String name) {
		super(name);
	}

	void SendNotification(final Bundle data)
	{
		String title = data.getString("nfree_push_title");
		String msg = data.getString("nfree_push_msg");
		String sound = data.getString("nfree_push_snd");
		String vibration = data.getString("nfree_push_vib");
		int push_id = data.getInt("nfree_push_id");

		// Pushes with an empty or missing title or message, or with no sound or vibration key, are
		// dropped; an empty sound name still passes.
		if(title == null || title.length() == 0 || msg == null || msg.length() == 0 || sound == null || vibration == null) {
			return;
		}

		NFreeLog.d("NFreeSDK", "NFreePush : GCM Notification received extras => " + data.toString());

		mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

		String packageName = getPackageName();
		PackageManager pm = getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
		if(launchIntent == null) {
			stopSelf();
			return;
		}

		// With CLEAR_TOP and SINGLE_TOP, a running launch activity is reused and receives this
		// intent instead of a new instance being stacked.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		launchIntent.putExtras(data);
		// The push id as request code keeps one pending intent per notification, and
		// FLAG_UPDATE_CURRENT gives it this push's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), push_id, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder b = null;
		try {
			b = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.push_icon)
					.setContentTitle(URLDecoder.decode(title, "UTF-8"))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(URLDecoder.decode(msg, "UTF-8")))
					.setContentText(URLDecoder.decode(msg, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Only the exact string "true" enables vibration; the pattern waits 0 ms, then vibrates
		// for 1000 ms.
		if(vibration.compareTo("true") == 0)
			b.setVibrate(new long[]{ 0, 1000 });

		b.setContentIntent(pendingIntent);

		Resources res = getResources();
		// The sound value names a raw resource in the app, e.g. "coin" finds raw/coin; an unknown
		// name yields 0.
		int nID = res.getIdentifier(sound, "raw", getPackageName());

		// Falls back to a raw resource named "default"; when that is missing too, no sound is set.
		if(nID <= 0)
			nID = res.getIdentifier("default", "raw", getPackageName());

		if (nID > 0)
			b.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + nID));

		// Reusing a push id replaces the notification shown earlier under that id.
		mNotificationManager.notify(push_id, b.build());
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
// The getMessageType() intent parameter must be the intent you received
// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// Only regular GCM messages are shown as notifications.
		if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			SendNotification(extras);
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMBroadcastReceiver.completeWakefulIntent(intent);

	}
}
