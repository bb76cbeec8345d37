/*
 * Defines what each social login channel provides: connect and disconnect calls whose results
 * arrive later through DelegateConnect and DelegateDisconnect, identity queries for channel ID and
 * email, and a hook that receives activity results so a channel can finish its own sign-in
 * screens.
 */
package com.garnonex.sdk.session;

import android.content.Intent;

import com.garnonex.sdk.NFreeResult;

public abstract class NFreeSocial {
	//--------------
	// Public Protocol
	//--------------
	abstract public void onActivityResult(int requestCode, int resultCode, Intent data);
	
	//--------------
	// Public Protocol
	//--------------
	abstract public void ConnectToChannel(boolean isBackground, DelegateConnect callback);
	abstract public void DisconnectFromChannel(DelegateDisconnect callback);
	abstract public void DoDisconnect();
	abstract public String GetChannelID();
	abstract public String GetEmail();
	abstract public boolean IsConnected();
	
	// ------------------
	// [Public Interface]
	// ------------------
	public interface DelegateConnect {
		public void onCallbackConnect(NFreeResult result);
	}
	
	public interface DelegateDisconnect {
		public void onCallbackDisconnect(NFreeResult result);
	}
}
