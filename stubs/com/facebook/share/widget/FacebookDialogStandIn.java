// Part of the Facebook SDK stand-in: what the share and invite dialogs have in common. show()
// starts the dialog's screen for result with request code 64213; the result that comes back
// through the activity's onActivityResult reaches the registered callback (RESULT_OK success,
// anything else cancel).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;

abstract class FacebookDialogStandIn
{
	static final int DIALOG_REQUEST_CODE = 64213;

	private final Activity mActivity;
	private CallbackManager.Impl mCallbackManager;
	private CallbackManager.ResultHandler mHandler;

	FacebookDialogStandIn(Activity activity)
	{
		mActivity = activity;
	}

	void register(CallbackManager callbackManager, CallbackManager.ResultHandler handler)
	{
		mCallbackManager = (CallbackManager.Impl) callbackManager;
		mHandler = handler;
	}

	void start(String action, String url)
	{
		if (mCallbackManager != null)
			mCallbackManager.register(DIALOG_REQUEST_CODE, mHandler);
		Intent intent = new Intent(action);
		intent.putExtra("url", url);
		mActivity.startActivityForResult(intent, DIALOG_REQUEST_CODE);
	}
}
