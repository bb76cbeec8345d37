/*
 * Receives the alarm broadcast set up for a local push and hands it to LocalPushIntentService
 * under a wake lock.
 */
package com.garnonex.sdk.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class LocalPushBroadcastReceiver extends WakefulBroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // setComponent returns the received intent itself, so the service gets its extras.
        Intent serviceIntent = intent.setComponent(new ComponentName(context.getPackageName(), LocalPushIntentService.class.getName()));

        startWakefulService(context, serviceIntent);

        setResultCode(Activity.RESULT_OK);
    }
}
