// Stand-in for the Facebook SDK's share dialog (see FacebookDialogStandIn).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends FacebookDialogStandIn
{
	public ShareDialog(Activity activity)
	{
		super(activity);
	}

	public static boolean canShow(Class<?> contentType)
	{
		// Always true here; the SDK checks whether this content type can be shown.
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback)
	{
		register(callbackManager, new CallbackManager.ResultHandler()
		{
			@Override
			public void onActivityResult(int resultCode, Intent data)
			{
				if (resultCode == Activity.RESULT_OK)
					callback.onSuccess(new Sharer.Result());
				else
					callback.onCancel();
			}
		});
	}

	public void show(ShareLinkContent content)
	{
		start("com.facebook.SHARE", String.valueOf(content.getContentUrl()));
	}
}
