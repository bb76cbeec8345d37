// Stand-in for Google Cloud Messaging (a messaging service that can't run here).
// register() hands out a registration token for the sender, one per device install and sender;
// getMessageType() reads the message_type extra of a received message broadcast.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging
{
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static final Map<String, String> sTokens = new HashMap<String, String>();
	private final Context mContext;

	private GoogleCloudMessaging(Context context)
	{
		mContext = context;
	}

	public static GoogleCloudMessaging getInstance(Context context)
	{
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException
	{
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty())
			throw new IOException("INVALID_SENDER");

		String key = mContext.getPackageName() + "/" + senderIds[0];
		synchronized (sTokens)
		{
			String token = sTokens.get(key);
			if (token == null)
			{
				token = senderIds[0] + ":" + UUID.randomUUID().toString().replace("-", "");
				sTokens.put(key, token);
			}
			return token;
		}
	}

	public String getMessageType(Intent intent)
	{
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
