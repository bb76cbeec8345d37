/*
 * Signs the user in to Google through one shared GoogleApiClient carrying the Plus and Games APIs,
 * and turns its callbacks into one DelegateConnect result. ConnectToChannel or SignIn builds and
 * connects the client. A failure that has a resolution opens Google's resolution screen, whose
 * result comes back through onActivityResult and retries connect(). onConnected reads the current
 * person and hands off to GetAccessToken, which on the thread pool fetches the account name and an
 * OAuth token and only then sets the connected flag, channel ID and email. Only one callback is
 * pending at a time, so a new attempt replaces an older one, and the Games helpers refuse to run
 * until IsConnected is true.
 */
package com.garnonex.sdk.session;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableNotifiedException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.garnonex.sdk.NFreeResult;
import com.garnonex.sdk.utils.NFreeLog;
import com.garnonex.sdk.utils.NFreeThreadPool;

import java.io.IOException;

/**
 * Single instance reached through GetInstance; the holder class creates it the first time
 * GetInstance is called.
 */
public class NFreeGooglePlus extends NFreeSocial implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	//--------------
	// Request Codes
	//--------------
	public final static int RC_SIGN_IN		= 9001;
	/**
	 * Request code passed to startResolutionForResult in onConnectionFailed; onActivityResult
	 * treats it the same as RC_SIGN_IN.
	 */
	public final static int RC_GOOGLE_PLUS	= 20161124;
	/**
	 * Used when opening the Games UIs; onActivityResult ignores results that carry these codes.
	 */
	public final static int RC_LEADERBOARD  = 20165001;
	public final static int RC_ACHIEVEMENT  = 20165002;
	
	//--------------
	// Singleton
	//--------------
	public static NFreeGooglePlus GetInstance() { return NFreeGooglePlusHolder.Instance; }
	
	//--------------------
	// private class
	//--------------------
	private static class NFreeGooglePlusHolder { static final NFreeGooglePlus Instance = new NFreeGooglePlus(); }
	
	//--------------------------------
	// private members
	//--------------------------------
	private GoogleApiClient mGoogleAPIClient;
	/**
	 * Holds the hint from the latest onConnected call; null until the first connection.
	 */
	private Bundle mConnectionHint;
	/**
	 * Empty until GetAccessToken succeeds; DisconnectFromChannel sets it to null, so code reading
	 * it must accept null as well as empty.
	 */
	private String mAccessToken = "";
	private String mChannelID = "";
	private String mEmail = "";
	/**
	 * Only GetAccessToken sets this to true, after a token arrives, so a connected GoogleApiClient
	 * alone does not make IsConnected true.
	 */
	private boolean mIsConnected = false;
	/**
	 * Callback for the connect attempt in progress. onConnected and the terminal paths in
	 * onActivityResult, onConnectionFailed and connect() set it back to null.
	 */
	private DelegateConnect mCallbackConnect = null;
	private boolean mIsAutoConnect = false;
	
	//---------------------
	// Public Members
	//---------------------
	public Bundle GetConnectionHint() { return mConnectionHint; }
	public GoogleApiClient GetGooglePlusClient() { return mGoogleAPIClient; }
	
	//---------------------
	// private Methods
	//---------------------
	private void ClearToken(final Activity activity) {
		// clearToken blocks on the network, so it runs on the pool. It revokes the token held when
		// the task is queued, and blanks the field only if no newer token has replaced it since.
		final String token = mAccessToken;
		NFreeThreadPool.GetInstance().GetThreadPool().execute(new Runnable() {
			public void run() {
				try {
					GoogleAuthUtil.clearToken(activity, token);
					if (TextUtils.equals(token, mAccessToken))
						mAccessToken = "";
				} catch (UserRecoverableNotifiedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GoogleAuthException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Runs on the pool because both calls block. getAccountName needs the connected client.
	 * getTokenWithNotification asks for the plus.login and plus.me scopes and, when the user must
	 * act, raises a notification instead of returning a token. The callback is then invoked from
	 * the pool thread, not the UI thread.
	 */
	private void GetAccessToken(final Activity activity, final String szUserID, final DelegateConnect callback) {
		NFreeThreadPool.GetInstance().GetThreadPool().execute(new Runnable() {
			public void run() {
				String accountName = "";
				String token = null;
				try {
					accountName = Plus.AccountApi.getAccountName(mGoogleAPIClient);
					
					// A null account name is reported as PERMISSION, and the token request is
					// skipped.
					if (accountName == null) {
						if (callback != null) {
							NFreeLog.d("NFreeSDK", "NFreeGooglePlus : callback => " + NFreeResult.PERMISSION);
							callback.onCallbackConnect(NFreeResult.PERMISSION);
						}
						return;
					}
					
					NFreeLog.d("NFreeSDK", "GoogleAccountName is => " + accountName);
					
					token = GoogleAuthUtil.getTokenWithNotification(activity, 
						accountName, "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me", null);
					
					NFreeLog.d("NFreeSDK", "NFreeGooglePlus : ChannelToken received");
				} catch (UserRecoverableNotifiedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GoogleAuthException e) {
					e.printStackTrace();
				}
				
				// Each caught exception leaves token null, so every failure in the try block
				// except a null account name ends here as GOOGLEPLUS_ACCESSTOKEN.
				if (token == null || token.isEmpty()) {
					if (callback != null) {
						NFreeLog.d("NFreeSDK", "NFreeGooglePlus : callback => " + NFreeResult.GOOGLEPLUS_ACCESSTOKEN);
						callback.onCallbackConnect(NFreeResult.GOOGLEPLUS_ACCESSTOKEN);
					}
				} else {
					// State changes only on success: the channel ID is the Plus person ID from
					// onConnected and the email is the account name.
					mAccessToken = token;
					mIsConnected = true;
					mChannelID = szUserID;
					mEmail = accountName;
					
					if (callback != null) {
						NFreeLog.d("NFreeSDK", "NFreeGooglePlus : callback => " + NFreeResult.SUCCESS);
						callback.onCallbackConnect(NFreeResult.SUCCESS);
					}
				}
			}
		});
	}
	
	//-------------
	// Public Methods
	//-------------
	@Override
	public void ConnectToChannel(boolean isBackground, DelegateConnect callback) {
		NFreeLog.d("NFreeSDK", "NFreeGooglePlus.ConnectToChannel AutoConnect => " + isBackground);
		
		// Cleared first so that IsConnected is false and GetChannelID returns "" until the new
		// attempt obtains a token.
		this.mIsConnected = false;
		this.mChannelID = "";
		this.mEmail = "";
		this.mIsAutoConnect = isBackground;
		this.mCallbackConnect = callback;
		
		// Drops any earlier client so the new one is built with this object's callbacks and the
		// current activity's view.
		if (mGoogleAPIClient != null) {
			this.mGoogleAPIClient.disconnect();
			this.mGoogleAPIClient = null;
		}
		
		// Built on the application context; popups are anchored to the current activity's content
		// view, so an activity must be available here.
		this.mGoogleAPIClient = new GoogleApiClient.Builder(NFreeSession.GetApplicationContext())
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
			.addApi(Games.API).addScope(Games.SCOPE_GAMES)
			.setViewForPopups(NFreeSession.GetActivity().findViewById(android.R.id.content))
			.build();
			
		// The outcome arrives later through onConnected or onConnectionFailed.
		mGoogleAPIClient.connect();
	}
	
	@Override
	public void DisconnectFromChannel(DelegateDisconnect callback) {
		// Both branches report SUCCESS, so the callback cannot tell whether a live connection was
		// closed.
		if (mGoogleAPIClient != null && mGoogleAPIClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleAPIClient);
			mGoogleAPIClient.disconnect();
			
			mIsConnected = false;
			mChannelID = "";
			mEmail = "";
			// ClearToken reads mAccessToken when it is called, so it must run before the field is
			// set to null on the next line.
			ClearToken(NFreeSession.GetActivity());
			mAccessToken = null;
			
			if (callback != null) {
				callback.onCallbackDisconnect(NFreeResult.SUCCESS);
			}
		} else {
			NFreeLog.d("NFreeSDK", "GooglePlus not connected");
			
			if (callback != null) {
				callback.onCallbackDisconnect(NFreeResult.SUCCESS);
			}
		}
	}
	
	@Override
	public void DoDisconnect() {
		// Only the flag is reset here; channel ID and email stay as they were, but GetChannelID
		// still returns "" because it checks the flag.
		mIsConnected = false;
		
		if (mGoogleAPIClient != null && mGoogleAPIClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleAPIClient);
			
			if (mGoogleAPIClient != null) {
				Games.signOut(mGoogleAPIClient);
			}
			
			mGoogleAPIClient.disconnect();
			
			Activity activity = NFreeSession.GetActivity();
			if (activity != null) {
				ClearToken(activity);
			}
		}
	}
	
	@Override
	public String GetChannelID() {
		if (!mIsConnected) {
			return "";
		}
		return mChannelID;
	}
	
	/**
	 * Not gated on mIsConnected, so after DoDisconnect or SignOut it still returns the last email
	 * until ConnectToChannel clears it.
	 */
	@Override
	public String GetEmail() { return mEmail; }
	
	@Override
	public boolean IsConnected() {
		return mIsConnected;
	}
	
	/**
	 * Does nothing when no client exists. Any later onConnected usually runs with no pending
	 * callback, so it refreshes the token and state without reporting.
	 */
	public void Reconnect() {
		if (mGoogleAPIClient != null) {
			mGoogleAPIClient.reconnect();
		}
	}
	
	/**
	 * The percentage is only logged; unlock is called regardless of its value. Returning true
	 * means the request was sent, not that it succeeded.
	 */
	public boolean ReportAchievement(String achievementId, int percentage) {
		if (!IsConnected()) {
			return false;
		}
		
		NFreeLog.i("NFreeSDK", "ReportAchievement ID[" + achievementId + "] Percentage[" + percentage + "]");
		Games.Achievements.unlock(mGoogleAPIClient, achievementId);
		return true;
	}
	
	public boolean ReportScore(String leaderboardId, int score) {
		if (!IsConnected()) {
			return false;
		}
		
		NFreeLog.i("NFreeSDK", "ReportScore ID[" + leaderboardId + "] Score[" + score + "]");
		// The pending result is not awaited, so true only means the score was submitted.
		Games.Leaderboards.submitScoreImmediate(mGoogleAPIClient, leaderboardId, score);
		return true;
	}
	
	public boolean ShowAchievementUI() {
		if (!IsConnected()) {
			return false;
		}
		
		Activity activity = NFreeSession.GetActivity();
		activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleAPIClient), RC_ACHIEVEMENT);
		return true;
	}
	
	public boolean ShowLeaderBoardUI(String leaderboardId) {
		if (!IsConnected()) {
			return false;
		}
		
		Activity activity = NFreeSession.GetActivity();
		activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
			mGoogleAPIClient, leaderboardId), RC_LEADERBOARD);
		return true;
	}
	
	/**
	 * @param callback Callback function which is called after SignIn.
	 */
	public void SignIn(DelegateConnect callback) {
		NFreeLog.d("NFreeSDK", "SignIn 1");
		
		// The first branch reuses an existing disconnected client or builds one, then connects.
		// The else branch answers SUCCESS at once without fetching a token, so mIsConnected is not
		// changed there.
		if (mGoogleAPIClient == null || !mGoogleAPIClient.isConnected()) {
			NFreeLog.d("NFreeSDK", "SignIn 2");
			this.mCallbackConnect = callback;
			
			if (mGoogleAPIClient == null) {
				// Unlike ConnectToChannel, this client has no popup view set.
				mGoogleAPIClient = new GoogleApiClient.Builder(NFreeSession.GetApplicationContext())
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
					.addApi(Games.API).addScope(Games.SCOPE_GAMES)
					.build();
			}
			
			NFreeLog.d("NFreeSDK", "SignIn 3");
			if (mGoogleAPIClient.isConnected()) {
				if (callback != null) {
					callback.onCallbackConnect(NFreeResult.SUCCESS);
				}
			} else {
				NFreeLog.d("NFreeSDK", "SignIn 4");
				mGoogleAPIClient.connect();
			}
		} else {
			if (callback != null) {
				callback.onCallbackConnect(NFreeResult.SUCCESS);
			}
		}
	}
	
	/**
	 * Keeps the client object so SignIn or Reconnect can use it again; Games.signOut is sent only
	 * while connected.
	 */
	public void SignOut() {
		mIsConnected = false;
		
		if (mGoogleAPIClient != null && mGoogleAPIClient.isConnected()) {
			Games.signOut(mGoogleAPIClient);
		}
		
		if (mGoogleAPIClient != null) {
			mGoogleAPIClient.disconnect();
		}
	}
	
	/**
	 * Called after the resolution screen returns. It expects mGoogleAPIClient to be non-null. If
	 * the client is already connected it reports SUCCESS directly, without GetAccessToken;
	 * otherwise the result arrives through onConnected or onConnectionFailed.
	 */
	void connect() {
		if (mGoogleAPIClient.isConnected()) {
			if (mCallbackConnect != null) {
				mCallbackConnect.onCallbackConnect(NFreeResult.SUCCESS);
			}
			mCallbackConnect = null;
		} else {
			mGoogleAPIClient.connect();
		}
	}
	
	//-------------------
	// Public Interface
	//-------------------
	public interface DelegateDisconnectGooglePlus {
		public void onCallbackDisconnected(NFreeResult result);
	}
	
	//----------------------------------
	// NFreeSocial Interfaces
	//----------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		NFreeLog.v("NFreeSDK", "NFreeGooglePlus.OnActivityResult. " + "requestCode : " + requestCode + ", resultCode : " + resultCode);
		
		// RC_LEADERBOARD, RC_ACHIEVEMENT and other request codes fall through with no action.
		if (requestCode == RC_GOOGLE_PLUS || requestCode == RC_SIGN_IN) {
			// RESULT_OK and RESULT_RECONNECT_REQUIRED both retry through connect() and keep the
			// pending callback.
			if (resultCode == Activity.RESULT_OK) {
				connect();
			} else if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				connect();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				NFreeLog.d("NFreeSDK", "Try googlePlus login, but user canceled.");
				if (mCallbackConnect != null) {
					mCallbackConnect.onCallbackConnect(NFreeResult.USER_CANCELED);
				}
				mCallbackConnect = null;
			} else {
				// Any other result code is logged with reference text and reported as
				// GOOGLEPLUS_DOMAIN.
				NFreeLog.e("NFreeSDK", new StringBuffer()
					.append("see https://developer.android.com/reference/com/google/android/gms/games/GamesActivityResultCodes.html")
					.append("\n\n")
					.append("RESULT_APP_MISCONFIGURED(10004 (0x00002714))")
					.append("\n")
					.append("Result code sent back to the calling Activity when the game is not properly configured to access the Games service. Developers should check the logs for more details.")
					.append("\n")
					.append("RESULT_LICENSE_FAILED(10003 (0x00002713))")
					.append("\n")
					.append("Result code sent back to the calling Activity when the game is not licensed to the user.")
					.append("\n")
					.append("RESULT_NETWORK_FAILURE(10006 (0x00002716))")
					.append("\n")
					.append("Result code sent back to the calling Activity when the server request resulted in a network error.")
					.append("\n")
					.append("RESULT_RECONNECT_REQUIRED(10001 (0x00002711))")
					.append("\n")
					.append("Result code sent back to the calling Activity when a reconnect is required.")
					.append("\n\n")
					.append("The GoogleApiClient is in an inconsistent state and must reconnect to the service to resolve the issue. Further calls to the service using the current connection are unlikely to succeed.")
					.append("\n")
					.append("RESULT_SIGN_IN_FAILED(10002 (0x00002712))")
					.append("\n")
					.append("Result code sent back to the calling Activity when the server request resulted in a network error.")
					.toString());
				
				if (mCallbackConnect != null) {
					mCallbackConnect.onCallbackConnect(NFreeResult.GOOGLEPLUS_DOMAIN);
				}
				mCallbackConnect = null;
			}
		}
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		NFreeLog.d("NFreeSDK", "GooglePlus connected");
		mConnectionHint = connectionHint;
		
		// When getCurrentPerson returns null, no token is fetched and the attempt ends as
		// GOOGLEPLUS_ERROR.
		Person pUser = Plus.PeopleApi.getCurrentPerson(mGoogleAPIClient);
		if (pUser != null) {
			String szUserID = pUser.getId();
			// The callback is handed over and cleared, so a later reconnect does not report again.
			GetAccessToken(NFreeSession.GetActivity(), szUserID, mCallbackConnect);
			mCallbackConnect = null;
		} else if (mCallbackConnect != null) {
			mCallbackConnect.onCallbackConnect(NFreeResult.GOOGLEPLUS_ERROR);
			mCallbackConnect = null;
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A resolvable failure opens the resolution screen and keeps mCallbackConnect pending for
		// onActivityResult. If the intent cannot be sent, it connects again with the same
		// callback.
		if (result.hasResolution()) {
			NFreeLog.d("NFreeSDK", "GooglePlus result : " + result);
			
			try {
				result.startResolutionForResult(NFreeSession.GetActivity(), RC_GOOGLE_PLUS);
				NFreeLog.d("NFreeSDK", "startResolutionForResult : " + result);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
				NFreeLog.e("NFreeSDK", "NFreeGooglePlus.onConnectionFailed => " + e.getMessage());
				mGoogleAPIClient.connect();
			}
		} else {
			// An unresolvable failure ends the attempt as GOOGLEPLUS_CONNECTION and drops the
			// callback.
			NFreeLog.e("NFreeSDK", "NFreeGooglePlus.onConnectionFailed => " + result.getErrorCode());
			
			if (mCallbackConnect != null) {
				mCallbackConnect.onCallbackConnect(NFreeResult.GOOGLEPLUS_CONNECTION);
			}
			mCallbackConnect = null;
		}
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects without a callback; the next onConnected refreshes the token and state
		// without reporting.
		if (mGoogleAPIClient != null) {
			mGoogleAPIClient.connect();
		}
	}
}
