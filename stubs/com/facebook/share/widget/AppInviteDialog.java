// Stand-in for the Facebook SDK's app invite dialog (see FacebookDialogStandIn).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogStandIn
{
	public static class Result
	{
	}

	public AppInviteDialog(Activity activity)
	{
		super(activity);
	}

	public static boolean canShow()
	{
		// Always true here; the SDK's canShow checks whether the device can show the dialog.
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback)
	{
		register(callbackManager, new CallbackManager.ResultHandler()
		{
			@Override
			public void onActivityResult(int resultCode, Intent data)
			{
				if (resultCode == Activity.RESULT_OK)
					callback.onSuccess(new Result());
				else
					callback.onCancel();
			}
		});
	}

	public void show(AppInviteContent content)
	{
		start("com.facebook.APP_INVITE", content.getApplinkUrl());
	}
}
