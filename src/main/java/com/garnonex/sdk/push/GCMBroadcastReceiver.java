package com.garnonex.sdk.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Hands the GCM message, extras included, to GCMIntentService under a wake lock, which
        // GCMIntentService releases with completeWakefulIntent.
        Intent serviceIntent = intent.setComponent(new ComponentName(context.getPackageName(), GCMIntentService.class.getName()));

        startWakefulService(context, serviceIntent);

        setResultCode(Activity.RESULT_OK);
    }
}
