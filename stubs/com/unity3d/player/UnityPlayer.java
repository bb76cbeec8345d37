// Stand-in for the Unity engine's UnityPlayer: the current activity, and UnitySendMessage, which
// prints each message on one line and keeps it so that the example and the tests can read it.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer
{
	public static Activity currentActivity;

	/** Every message sent so far, as "object.method(payload)". */
	public static final List<String> sentMessages = new ArrayList<String>();

	public static void UnitySendMessage(String object, String method, String message)
	{
		String line = object + "." + method + "(" + message + ")";
		synchronized (sentMessages)
		{
			sentMessages.add(line);
		}
		System.out.println("UnitySendMessage " + line);
	}
}
