/*
 * Shows a notification when a scheduled local-push alarm fires. onHandleIntent passes the
 * delivered extras to SendNotification and then releases the wake lock taken by
 * LocalPushBroadcastReceiver. SendNotification reads the nfree_push_* values, URL-decodes title
 * and message, and posts a notification that reopens the launch activity with those extras, keyed
 * by the push id.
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

import com.garnonex.sdk.R;
import com.garnonex.sdk.utils.NFreeLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * <pre>
 *     LocalPushIntentService for service
 * </pre>
 *
 **/
public class LocalPushIntentService extends IntentService
{
	private NotificationManager mNotificationManager;

    public LocalPushIntentService() {
        super("");
    }

    public LocalPushIntentService(final String name) {
        super(name);
    }

	void SendNotification(final Bundle data)
	{
		String title = data.getString("nfree_push_title");
		String msg = data.getString("nfree_push_msg");
		String sound = data.getString("nfree_push_snd");
		String vibration = data.getString("nfree_push_vib");
		// A missing id reads as 0, which then serves as both notification id and request code.
		int push_id = data.getInt("nfree_push_id");

		NFreeLog.d("NFreeSDK", "NFreePush : Local Notification received extras => " + data.toString());

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		String packageName = getPackageName();
		PackageManager pm = getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
		// Without a launcher activity there is nothing to open, so the service stops and posts
		// nothing.
		if(launchIntent == null) {
			stopSelf();
			return;
		}

		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		launchIntent.putExtras(data);
		// The push id as request code keeps one pending intent per notification, and
		// FLAG_UPDATE_CURRENT gives it this push's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), push_id, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = null;
        try {
            // Title and message are decoded as URL-encoded UTF-8; for example "Hi+there%21"
            // becomes "Hi there!". The big-text style shows the whole message when expanded.
            b = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.push_icon)
                    .setContentTitle(URLDecoder.decode(title, "UTF-8"))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(URLDecoder.decode(msg, "UTF-8")))
                    .setContentText(URLDecoder.decode(msg, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Only the exact string "true" turns vibration on, as a 0 ms delay then 1000 ms of
        // vibration.
        if(vibration.compareTo("true") == 0)
			b.setVibrate(new long[]{ 0, 1000 });

		b.setContentIntent(pendingIntent);

		// An empty sound name, or one with no matching raw resource, leaves the notification
		// without a custom sound; there is no default fallback here.
		if(sound.length() > 0) {
			Resources res = getResources();
			int nID = res.getIdentifier(sound, "raw", getPackageName());
            if(nID > 0)
                b.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + nID));
		}

        mNotificationManager.notify(push_id, b.build());
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		SendNotification(intent.getExtras());
		// Release the wake lock that LocalPushBroadcastReceiver took.
		LocalPushBroadcastReceiver.completeWakefulIntent(intent);
	}
}
