/*
 * A full-screen, translucent dialog that shows only the progress bar from a layout found by
 * resource name. NFreeDialog.ShowProcess creates one, keeps it and toggles it with show and hide.
 */
package com.garnonex.sdk.support;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.garnonex.sdk.session.NFreeSession;

public class NFreeProgressBar extends Dialog {
	private ProgressBar 		mProgressBar;

	public NFreeProgressBar() {
		super(NFreeSession.GetActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		setContentView(NFreeUtils.GetResourceID("layout", "nfree_progressbar_view"));
		mProgressBar = findViewById(NFreeUtils.GetResourceID("id", "nfree_progressbar_view"));
		// onCreate runs on the first show only. Later show calls reuse this view, so the bar stays
		// visible across hide and show.
		mProgressBar.setVisibility(View.VISIBLE);
	}
}
