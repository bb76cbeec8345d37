package com.garnonex.sdk.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.NFreeResult;
import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.utils.HttpUtil;
import com.garnonex.sdk.utils.NFreeLog;
import com.garnonex.sdk.utils.PlayerPrefs;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * <pre>
 *     NFreePush for push
 * </pre>
 *
 **/
public class NFreePush
{
	/**
	 * GetUsePush Deligate Function
	 *
     */
    public interface DeligateGetPush
    {
		/**
		 * Callback for GetUsePush
		 *
		 * @param result    The result passed by an NFreeResult enumeration
		 * @param use    The yes or no for using push
		 */
		void onCallbackPush(NFreeResult result, boolean use);
    }

	/**
	 * SetUsePush/SendGCM Deligate Function
	 *
     */
    public interface DeligatePush
    {
		/**
		 * Callback for SetUsePush/SendGCM
		 *
		 * @param result    The result passed by an NFreeResult enumeration
		 */
		void onCallbackPush(NFreeResult result);
    }

	/**
	 * Rebuilds the intent used when scheduling. PendingIntent matching ignores extras, so the bare
	 * intent with the same request code finds the alarm. FLAG_NO_CREATE makes an unknown code
	 * report false instead of creating a pending intent.
	 */
	public static boolean CancelLocalPush(final int reqCode)
	{
		AlarmManager alarmManager = (AlarmManager) NFreeSession.GetApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(NFreeSession.GetContext(), LocalPushBroadcastReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(NFreeSession.GetApplicationContext(), reqCode, intent, PendingIntent.FLAG_NO_CREATE);
		if (alarmIntent != null) {
			alarmManager.cancel(alarmIntent);
			NFreeLog.d("NFreeSDK", "CancelLocalPush => " + reqCode);
			return true;
		}
		return false;
	}

	/**
	 * Get UsePush
	 *
	 * @param callback    The deligate after GetUsePush
	 */
	public static void GetUsePush(final DeligateGetPush callback)
	{
		// Element 0 is the URL and each later element is a "name&value" pair. This uses the same
		// push/set endpoint as SetUsePush but sends no "Use" pair. The response must be JSON with
		// a boolean "Use".
		HttpUtil.DoRequest(new String[]{NFreeConfig.GetAPIServer() + "push/set", "AppToken" + "&" + NFreeGCM.GetInstance().GetAppToken()},
			new HttpUtil.DelegateHttpResult()
			{
				@Override
				public void onHttpResult(final NFreeResult result, final String res)
				{
					if(result != NFreeResult.SUCCESS)
					{
						if(callback != null)
							callback.onCallbackPush(result, false);
					}
					else
					{
						try
						{
							JSONObject jObject = new JSONObject(res);
							// A missing or non-boolean "Use" goes to the catch and is reported as
							// JSON_PARSING_FAIL with false.
							boolean use = jObject.getBoolean("Use");

							if(callback != null)
								callback.onCallbackPush(result, use);
						}
						catch(Exception e)
						{
							if(callback != null)
								callback.onCallbackPush(NFreeResult.JSON_PARSING_FAIL, false);
							NFreeLog.d("NFreeSDK", "ReqGetUsePush Failed => Result[" + NFreeResult.JSON_PARSING_FAIL + "]");
						}
					}
				}
			});
	}

	/**
	 * Send GCM
	 *
	 * @param targetPlayerID    The target Player ID that you want to send
	 * @param id   The user private id for displaying in the status bar.
	 * 			   Its value can be changed when receiving a new push.
	 * @param title    The title of push notification body
	 * @param msg    The message of push notification body
	 * @param sound    The name of sound file
	 * @param vibration    The vibration on/off
	 * @param callback    The deligate for the result
	 */
	public static void SendGCM(final String targetPlayerID, final int id, final String title, final String msg, final String sound, final boolean vibration, final DeligatePush callback)
	{
		// The keys must match those GCMIntentService reads, and it drops a push whose title or
		// message is empty.
		String[] param = new String[7];
		param[0] = NFreeConfig.GetAPIServer() + "push/send";
		param[1] = "PlayerID" + "&" + targetPlayerID;
		param[2] = "nfree_push_title" + "&" + title;
		param[3] = "nfree_push_msg" + "&" + msg;
		param[4] = "nfree_push_snd" + "&" + sound;
		// The receiver enables vibration only for the exact string "true".
		param[5] = "nfree_push_vib" + "&" + (vibration ? "true" : "false");
		param[6] = "nfree_push_id" + "&" + id;

		NFreeLog.d("NFreeSDK", "ReqSendGCM => URL[" + param[0] + " PlayerID[" + targetPlayerID + "]");

		HttpUtil.DoRequest(param, new HttpUtil.DelegateHttpResult()
		{
			@Override
			public void onHttpResult(final NFreeResult result, final String res)
			{
				if(callback != null)
					callback.onCallbackPush(result);
			}
		});
	}

	/**
	 * interval is in seconds from now; 3600 fires one hour later. RTC_WAKEUP wakes the device. The
	 * returned request code is what CancelLocalPush needs.
	 */
	public static int SendLocalPush(final int interval, final int id, final String title, final String msg, final String sound, final boolean vibration)
    {
        AlarmManager alarmManager = (AlarmManager) NFreeSession.GetApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(NFreeSession.GetContext(), LocalPushBroadcastReceiver.class);
        intent.removeExtra("nfree_push_title");
        intent.removeExtra("nfree_push_msg");
        intent.removeExtra("nfree_push_snd");
        intent.removeExtra("nfree_push_vib");
        intent.removeExtra("nfree_push_id");
		intent.putExtra("nfree_push_title", title);
		intent.putExtra("nfree_push_msg", msg);
		intent.putExtra("nfree_push_snd", sound);
		// Stored as a string because LocalPushIntentService reads it with getString.
		intent.putExtra("nfree_push_vib", vibration ? "true" : "false");
		// Stored as an int to match getInt on the receiving side, where it becomes the
		// notification ID.
		intent.putExtra("nfree_push_id", id);

		// Each scheduled push takes a new request code from the persisted counter. Because
		// matching ignores extras, a reused code would share one PendingIntent and the new alarm
		// would replace the old one.
		int requestID = PlayerPrefs.IncrementInt("nfree_local_push_id", 1);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(NFreeSession.GetApplicationContext(), requestID, intent, 0);
        Calendar cmTime = Calendar.getInstance();
        cmTime.setTime(new Date());
        cmTime.add(Calendar.SECOND, interval);
        alarmManager.set(AlarmManager.RTC_WAKEUP, cmTime.getTimeInMillis(), alarmIntent);

        NFreeLog.d("NFreeSDK", "SetLocalPush extras[" + intent.getExtras().toString() + "]");

		return requestID;
    }

	/**
	 * Set UsePush
	 *
	 * @param use  The value for using push
	 * @param callback    The deligate for the result
	 */
	public static void SetUsePush(final boolean use, final DeligatePush callback)
	{
		String[] param = new String[3];
		param[0] = NFreeConfig.GetAPIServer() + "push/set";
		// Sends the current token, which is "" until CreateGCM has produced one.
		param[1] = "AppToken" + "&" + NFreeGCM.GetInstance().GetAppToken();
		param[2] = "Use" + "&" + use;

		NFreeLog.d("NFreeSDK", "ReqSetUsePush => AppToken[" + NFreeGCM.GetInstance().GetAppToken() + "] Use[" + use + "]");

		HttpUtil.DoRequest(param, new HttpUtil.DelegateHttpResult()
		{
			@Override
			public void onHttpResult(final NFreeResult result, final String res)
			{
				if(callback != null)
					callback.onCallbackPush(result);
			}
		});
	}
}
