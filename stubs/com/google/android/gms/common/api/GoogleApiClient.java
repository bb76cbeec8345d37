// Stand-in for Google Play services' GoogleApiClient (a sign-in service that can't run here).
// The Google account on the device is put here by the host side with setDeviceAccount. connect()
// reports, posted to the main thread, onConnected when an account is on the device, else
// onConnectionFailed with a ConnectionResult that has no resolution.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	private static String sPersonId;
	private static String sAccountName;

	/** The one member beyond the called ones: the host side puts a Google account on the device, or nulls for none. */
	public static void setDeviceAccount(String personId, String accountName)
	{
		sPersonId = personId;
		sAccountName = accountName;
	}

	public static String getDeviceAccountName()
	{
		return sAccountName;
	}

	public static String getDevicePersonId()
	{
		return sPersonId;
	}

	private final List<ConnectionCallbacks> mCallbacks;
	private final List<OnConnectionFailedListener> mFailedListeners;
	private boolean mConnected = false;

	private GoogleApiClient(Builder builder)
	{
		mCallbacks = builder.mCallbacks;
		mFailedListeners = builder.mFailedListeners;
	}

	public void connect()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mConnected)
					return;
				if (sPersonId != null && sAccountName != null)
				{
					mConnected = true;
					for (ConnectionCallbacks callback : mCallbacks)
						callback.onConnected(null);
				}
				else
				{
					for (OnConnectionFailedListener listener : mFailedListeners)
						listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
				}
			}
		});
	}

	public void disconnect()
	{
		mConnected = false;
	}

	public void reconnect()
	{
		disconnect();
		connect();
	}

	public boolean isConnected()
	{
		return mConnected;
	}

	public static final class Builder
	{
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context)
		{
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			mCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			mFailedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api api)
		{
			return this;
		}

		public Builder addScope(Scope scope)
		{
			return this;
		}

		public Builder setViewForPopups(View view)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(this);
		}
	}
}
