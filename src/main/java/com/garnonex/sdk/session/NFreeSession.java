/*
 * Keeps one process-wide login session for an SDK, linking a persisted player ID to Facebook and
 * GooglePlus accounts through an API server. CreateSession must run first to store the activity
 * and load config. LoginSession then obtains a GCM registration and signs in with the stored
 * player ID. Sign-in rebuilds mChannelList from the server's reply and can go on to reconnect each
 * linked channel one at a time. ConnectChannel connects a social account, asks the server who owns
 * it and returns NFreeChannelOption choices, and SelectChannel carries out the chosen option. The
 * methods share mChannelList, mAutoLoginCurChannelIndex and the PlayerPrefs keys "nfree_uuid" and
 * "nfree_firstExecute".
 */
package com.garnonex.sdk.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.NFreeResult;
import com.garnonex.sdk.push.NFreeGCM;
import com.garnonex.sdk.utils.HttpUtil;
import com.garnonex.sdk.utils.NFreeLog;
import com.garnonex.sdk.utils.PlayerPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class NFreeSession {

	/**
	 * On any failure the channel list argument is null; on success it is the session's own
	 * mChannelList, not a copy.
	 */
	public interface DelegateLoginSession {
		void onCallbackLoginSession(NFreeResult result, List<NFreeChannelInfo> channelList);
	}

	/**
	 * channelList holds the choices built by InquiryChannelUser and is null when connecting or the
	 * inquiry fails.
	 */
	public interface DelegateConnectChannel {
		void onCallbackConnectChannel(NFreeResult result, List<NFreeChannelOption> channelList);
	}

	public interface DelegateSelectChannel {
		void onCallbackSelectChannel(NFreeResult result);
	}


	/**
	 * Pairs a channel with the account ID the server has linked for it; the outer class rewrites
	 * channelID directly in UpdateChannelID.
	 */
	public static class NFreeChannelInfo {
		private NFreeChannel channel;
		private String channelID;

		public NFreeChannelInfo(NFreeChannel channel, String channelID) {
			this.channel = channel;
			this.channelID = channelID;
		}

		public NFreeChannel GetChannel() {
			return channel;
		}

		public int GetChannelNumber() {
			return NFreeChannel.GetChannelNumber(channel);
		}

		public String GetChannelID() {
			return channelID;
		}
	}


	/**
	 * Set only after a sign-in reply parses; it is null before the first successful sign-in.
	 */
	private String									mGameToken;
	/**
	 * Holds at most one entry per channel, because UpdateChannelID overwrites an existing entry
	 * instead of adding another; it is cleared at the start of every sign-in.
	 */
	private List<NFreeChannelInfo>					mChannelList			= new ArrayList<NFreeChannelInfo>();
	/**
	 * Cursor for the auto-login chain; it is reset to 0 before each pass and advanced by exactly
	 * one per visited channel number.
	 */
	private int										mAutoLoginCurChannelIndex = 0;
	/**
	 * A non-null value is what IsCreated treats as initialized; it is written only by
	 * CreateSession.
	 */
	private Activity 								mActivity;

	/**
	 * The nested holder class is initialized on the first GetInstance call, so the singleton is
	 * built lazily and once under the JVM's class-initialization rules.
	 */
	private static class NFreeSessionHolder {
		static final NFreeSession Instance = new NFreeSession();
	}

	public static NFreeSession GetInstance() {
		return NFreeSessionHolder.Instance;
	}

	public static boolean IsCreated() {
		if(GetInstance() != null && GetInstance().mActivity != null)
			return true;
		return false;
	}

	/**
	 * Repeat calls return true without changes, so a later activity never replaces the first one.
	 * Returns false only when activity is null, in which case config and Facebook setup are
	 * skipped.
	 */
	public static boolean CreateSession(Activity activity) {
		if (IsCreated())
			return true;

		if (GetInstance() != null && activity != null) {
			GetInstance().mActivity = activity;

			NFreeConfig.GetInstance().LoadConfig(activity);
			NFreeConfig.GetInstance().print();
			NFreeLog.d("NFreeSDK", "NFreeSDK Initialized");

			NFreeFacebook.GetInstance().Initialize();

			return true;
		} else {
			NFreeLog.e("NFreeSDK","Activity is null. init fail");
			return false;
		}
	}

	/**
	 * Returns null and logs an error until CreateSession has stored an activity.
	 */
	public static Activity GetActivity() {
		if(NFreeSessionHolder.Instance != null && GetInstance().mActivity != null)
			return NFreeSessionHolder.Instance.mActivity;
		else {
			NFreeLog.e("NFreeSDK", "Activity is null. GetActivity fail");
			return null;
		}
	}

	/**
	 * Gives the activity's base context rather than the application context; null before
	 * CreateSession.
	 */
	public static Context GetContext() {
		if (NFreeSessionHolder.Instance != null && GetInstance().mActivity != null)
			return NFreeSessionHolder.Instance.mActivity.getBaseContext();
		else {
			NFreeLog.e("NFreeSDK", "Activity is null. GetApplicationContext fail");
			return null;
		}
	}

	/**
	 * Null before CreateSession; otherwise the application context of the stored activity.
	 */
	public static Context GetApplicationContext() {
		if (NFreeSessionHolder.Instance != null && GetInstance().mActivity != null)
			return NFreeSessionHolder.Instance.mActivity.getApplicationContext();
		else {
			NFreeLog.e("NFreeSDK", "Activity is null. GetApplicationContext fail");
			return null;
		}
	}

	/**
	 * Checks the server's saved ID against the ID the social object currently reports. Any channel
	 * other than Facebook or GooglePlus yields false.
	 */
	private boolean CheckValidChannelID(NFreeChannel channel, String playerID) {
		if (channel == NFreeChannel.Facebook) {
			if (playerID.compareTo(NFreeFacebook.GetInstance().GetChannelID()) == 0)
				return true;
		} else if(channel == NFreeChannel.GooglePlus) {
			if (playerID.compareTo(NFreeGooglePlus.GetInstance().GetChannelID()) == 0)
				return true;
		}
		return false;
	}


	/**
	 * Returns an empty string until MakePlayerID or a server reply has stored an ID.
	 */
	public String GetPlayerID() {
		return PlayerPrefs.GetString("nfree_uuid", "");
	}

	/**
	 * Reads the live ID from the social object, unlike GetSavedChannelID; unsupported channels
	 * give "".
	 */
	public String GetChannelID(NFreeChannel channel) {
		NFreeSocial social = GetSocialInstance(channel);
		if (social == null)
			return "";

		return social.GetChannelID();
	}

	/**
	 * Reflects the server's view as of the last sign-in or update; "" when the channel has no
	 * entry.
	 */
	public String GetSavedChannelID(NFreeChannel channel) {
		if(GetInstance().mChannelList == null)
			return "";
		
		for(NFreeChannelInfo ci:GetInstance().mChannelList) {
			if (ci.channel == channel)
				return ci.GetChannelID();
		}
		
		return "";
	}

	/**
	 * Only Facebook and GooglePlus map to a social object; null tells callers the channel is
	 * unsupported.
	 */
	private NFreeSocial GetSocialInstance(NFreeChannel channel) {
		NFreeSocial social = null;
		
		if (channel == NFreeChannel.Facebook)
			social = NFreeFacebook.GetInstance();
		else if (channel == NFreeChannel.GooglePlus)
			social = NFreeGooglePlus.GetInstance();
		
		return social;
	}

	public String GetGameToken() {
		return mGameToken;
	}

	/**
	 * Creates and stores an ID only when none is saved. Example: UUID
	 * "123e4567-e89b-12d3-a456-426614174000" becomes "123E4567E89B12D3A456426614174000". The final
	 * normalization also applies to a stored value, but the normalized form is not written back.
	 */
	String MakePlayerID() {
		String playerID = PlayerPrefs.GetString("nfree_uuid", "");
		if (playerID == null || playerID.isEmpty()) {
			UUID uuid = UUID.randomUUID();
			playerID = uuid.toString();
			playerID = playerID.replaceAll("-", "").toUpperCase();
			
			PlayerPrefs.SetString("nfree_uuid", playerID);
		}
		
		return playerID.replaceAll("-", "").toUpperCase();
	}

	private void ClearChannelInfo() {
		mChannelList.clear();
	}


	/**
	 * Clearing "nfree_uuid" makes the next MakePlayerID generate a fresh ID, and
	 * "nfree_firstExecute" = 1 tells the next sign-in the player is new. Every listed channel with
	 * a social object is disconnected.
	 */
	public static void ResetSession() {
		PlayerPrefs.SetInt("nfree_firstExecute", 1);
		PlayerPrefs.SetString("nfree_uuid", "");
		
		for (NFreeChannelInfo ci:GetInstance().mChannelList) {
			NFreeSocial social = GetInstance().GetSocialInstance(ci.channel);
			if (social != null)
				social.DoDisconnect();
		}
		GetInstance().mChannelList.clear();
	}
	
	/**
	 * Same reset as ResetSession, except eChannel stays connected so its live account can be
	 * attached to the fresh player.
	 */
	public static void ResetSessionForNewConnection(NFreeChannel eChannel) {
		PlayerPrefs.SetInt("nfree_firstExecute", 1);
		PlayerPrefs.SetString("nfree_uuid", "");
		
		for (NFreeChannelInfo ci:GetInstance().mChannelList) {
			NFreeSocial social;
			if (ci.GetChannel() != eChannel) {
				social = GetInstance().GetSocialInstance(ci.channel);
				if (social != null)
					social.DoDisconnect();
			}
		}
		GetInstance().mChannelList.clear();
	}

	/**
	 * AppleGameCenter is never stored. An existing entry is overwritten even with "", so clearing
	 * leaves an entry with an empty ID. A new entry is added only for a non-empty ID, e.g. ("",
	 * GooglePlus) with no entry changes nothing.
	 */
	private void UpdateChannelID(NFreeChannel channel, String channelID) {
		if (channel == NFreeChannel.AppleGameCenter)
			return;
			
		for(NFreeChannelInfo ci:mChannelList) {
			if (ci.GetChannel() == channel) {
				ci.channelID = channelID;
				return;
			}
		}
		
		if(channelID.isEmpty() == false) {
			NFreeChannelInfo ci = new NFreeChannelInfo(channel, channelID);
			mChannelList.add(ci);
		}
	}

	/**
	 * The GCM registration must succeed before sign-in, because SignInSession sends the app token;
	 * regId itself is not used here.
	 */
	public void LoginSession(final DelegateLoginSession callback) {
		NFreeGCM.GetInstance().CreateGCM(new NFreeGCM.DeligateCreateGCM() {
			@Override
			public void onCallbackCreateGCM(NFreeResult result, String regId) {
				if (NFreeResult.SUCCESS != result) {
					if (callback != null)
						callback.onCallbackLoginSession(result, null);
				} else {
					NFreeSession.GetInstance().SignInSession(true, callback);
				}
			}
		});


	}

	/**
	 * The channel list is cleared before the request, so it stays empty if the request or parsing
	 * fails. With bAutoLogin the callback fires only after DoChannelAutoLogin visits every channel
	 * number.
	 */
	public void SignInSession(boolean bAutoLogin, final DelegateLoginSession callback) {
		final int firstExecute = PlayerPrefs.GetInt("nfree_firstExecute", 1);
		final String szPID = MakePlayerID();
		final String appToken = NFreeGCM.GetInstance().GetAppToken();

		NFreeLog.d("NFreeSDK", "ReqLogin => PlayerID[" + szPID + "]");

		ClearChannelInfo();

		// First entry is the URL; each later entry joins a parameter name and its value with "&".
		HttpUtil.DoRequest(new String[] {
				NFreeConfig.GetAPIServer() + "session/signIn",
				"PlayerID&" + szPID,
				"IsFirstCreated&" + firstExecute,
				"AppToken&" + appToken,
				"OSType&0" }, new HttpUtil.DelegateHttpResult() {
			@Override
			public void onHttpResult(NFreeResult result, String data) {
				NFreeLog.d("NFreeSDK", "ReqSignIn => Result[" + result + "]");
				if (result != NFreeResult.SUCCESS) {
					if (callback != null)
						callback.onCallbackLoginSession(result, null);
					return;
				}

				try{
					JSONObject json = new JSONObject(data);
					String resultPlayerID = json.getString("PlayerID");
					// The server's PlayerID wins; it replaces the local one whenever they differ.
					if (szPID.compareTo(resultPlayerID) != 0)
						PlayerPrefs.SetString("nfree_uuid", resultPlayerID);
					
					mGameToken = json.getString("GameToken");

					String channelinfo = json.getString("ChannelInfo");
					JSONArray jsonChannels = new JSONArray(channelinfo);

					for (int index = 0; index < jsonChannels.length(); index++) {
						JSONObject jsonChannelInfo = jsonChannels.getJSONObject(index);
						// Entries without ChannelNum are skipped, but an entry with ChannelNum and
						// no ChannelID throws and ends as JSON_PARSING_FAIL.
						if (jsonChannelInfo.has("ChannelNum") == false)
							continue;

						int channelNum = jsonChannelInfo.getInt("ChannelNum");
						String channelID = jsonChannelInfo.getString("ChannelID");
						UpdateChannelID(NFreeChannel.FromInteger(channelNum), channelID);
					}

					// Reached only after the whole reply parsed, so a failed sign-in keeps
					// reporting the player as first-created.
					PlayerPrefs.SetInt("nfree_firstExecute", 0);

					if(bAutoLogin) {
						mAutoLoginCurChannelIndex = 0;
						DoChannelAutoLogin(callback);
					} else {
						if(callback != null)
							callback.onCallbackLoginSession(result, mChannelList);
					}
				} catch(Exception e) {
					// mGameToken and "nfree_uuid" may already have been updated from the reply
					// when this failure is reported.
					if(callback != null)
						callback.onCallbackLoginSession(NFreeResult.JSON_PARSING_FAIL, null);
					return;
				}
			}
		});
	}

	/**
	 * Visits channel numbers from 0 up to, but not including, MaxChannel's number. Each step
	 * recurses either directly or from the connect callback, so steps never overlap. The chain
	 * always ends with SUCCESS, whatever individual channels returned.
	 */
	private void DoChannelAutoLogin(final DelegateLoginSession callback) {
		NFreeLog.d("NFreeSDK", "DoChannelAutoLogin => " + mAutoLoginCurChannelIndex);

		if (mAutoLoginCurChannelIndex >= NFreeChannel.MaxChannel.GetChannelNumber()) {
			if(callback != null)
				callback.onCallbackLoginSession(NFreeResult.SUCCESS, mChannelList);
			return;
		}

		final NFreeChannel channel =  NFreeChannel.FromInteger(mAutoLoginCurChannelIndex);
		final NFreeChannelInfo kChannelInfo = GetChannelInfo(channel);
		final NFreeSocial kSocial = GetSocialInstance(channel);
		if(kSocial == null) {
			// Unsupported channel: an existing entry gets an empty ID, and a missing one stays
			// missing.
			UpdateChannelID(channel, "");
			mAutoLoginCurChannelIndex++;
			DoChannelAutoLogin(callback);
		} else if (kChannelInfo != null) {
			// Runs only for a channel the server reported as linked; true is the flag this chain
			// passes, while interactive connects pass false.
			kSocial.ConnectToChannel(true, new NFreeSocial.DelegateConnect() {
				@Override
				public void onCallbackConnect(NFreeResult result) {
					if (result == NFreeResult.SUCCESS) {
						// When the connected account differs from the server's saved ID, the local
						// connection is dropped but the saved entry is kept.
						if (CheckValidChannelID(kChannelInfo.channel, kChannelInfo.channelID) == false) {
							kSocial.DoDisconnect();
							NFreeLog.d("NFreeSDK", "Connected Completed => " + kChannelInfo.channel.toString());
							mAutoLoginCurChannelIndex++;
							DoChannelAutoLogin(callback);
						} else {
							NFreeLog.d("NFreeSDK", "Connected Completed => " + kChannelInfo.channel.toString());
							mAutoLoginCurChannelIndex++;
							DoChannelAutoLogin(callback);
						}
					} else {
						kSocial.DoDisconnect();
						NFreeLog.d("NFreeSDK", "Connected Completed => " + kChannelInfo.channel.toString());
						mAutoLoginCurChannelIndex++;
						DoChannelAutoLogin(callback);
					}
				}
			});
		} else {
			// Supported channel the server has not linked: any local connection is dropped so it
			// cannot stand unlinked.
			kSocial.DoDisconnect();
			mAutoLoginCurChannelIndex++;
			DoChannelAutoLogin(callback);
		}
	}

	private NFreeChannelInfo GetChannelInfo(NFreeChannel channel) {
		for(NFreeChannelInfo info:mChannelList) {
			if(info.GetChannel() == channel)
				return info;
		}
		return null;
	}
	
	/**
	 * Fails with NOT_INITIALIZED when CreateSession has not stored an activity.
	 */
	public void ConnectChannel(final NFreeChannel eChannel, final DelegateConnectChannel callback) {
		if (!IsCreated()) {
			if(callback != null)
				callback.onCallbackConnectChannel(NFreeResult.NOT_INITIALIZED, null);
			return;
		}
		
		// Only Facebook and GooglePlus can be connected. Any other channel reports UNKNOWN.
		switch (eChannel) {
		case Facebook: FacebookChannelLogin(callback);	break;
		case GooglePlus: GooglePlusChannelLogin(callback); break;
		default:{
			if(callback != null)
				callback.onCallbackConnectChannel(NFreeResult.UNKNOWN, null);
		}
		}
	}
	
	/**
	 * The server is told only after the local disconnect succeeds, and the saved ID is cleared
	 * only after the server accepts. A server failure leaves the channel locally disconnected with
	 * its saved ID unchanged.
	 */
	public void DisconnectChannel(final NFreeChannel eChannel, final DelegateSelectChannel callback) {
		NFreeSocial social = GetSocialInstance(eChannel);
		if (social == null) {
			if(callback != null)
				callback.onCallbackSelectChannel(NFreeResult.UNKNOWN);
			return;
		}

		// Captured before disconnecting, so the server request names the account that was linked.
		final String szPrevChannelID = social.GetChannelID();
		
		social.DisconnectFromChannel(new NFreeSocial.DelegateDisconnect() {
			@Override
			public void onCallbackDisconnect(NFreeResult result) {
				if (result != NFreeResult.SUCCESS) {
					if(callback != null)
						callback.onCallbackSelectChannel(result);
					return;
				}

				NFreeLog.d("NFreeSDK", "DisconnectChannel => Channel[" + eChannel  + "]");
				
				HttpUtil.DoRequest(new String[] {
						NFreeConfig.GetAPIServer() + "channel/disconnect",
						"ChannelType&" + eChannel.GetChannelNumber(),
						"ChannelID&" + szPrevChannelID,
						"PlayerID&" + GetPlayerID()
					},new HttpUtil.DelegateHttpResult() {
						@Override
						public void onHttpResult(NFreeResult result, String data) {
							if (result == NFreeResult.SUCCESS)
								UpdateChannelID(eChannel, "");
							if(callback != null)
								callback.onCallbackSelectChannel(result);
						}
					});
			}
		});
	}
	
	/**
	 * Connects Facebook, then asks the server who owns the resulting ID; a connect failure is
	 * passed on with a null list.
	 */
	void FacebookChannelLogin(final DelegateConnectChannel callback) {
		NFreeFacebook.GetInstance().ConnectToChannel(false, new NFreeSocial.DelegateConnect() {
			@Override
			public void onCallbackConnect(NFreeResult result) {
				if (result != NFreeResult.SUCCESS) {
					if(callback != null)
						callback.onCallbackConnectChannel(result, null);
					return;
				}

				InquiryChannelUser(NFreeChannel.Facebook,
						NFreeFacebook.GetInstance().GetChannelID(), callback);
			}
		});
	}
	
	/**
	 * Local logout only: no server request, and mChannelList is unchanged.
	 */
	void FacebookChannelLogout(final DelegateSelectChannel callback) {
		NFreeFacebook.GetInstance().DisconnectFromChannel(new NFreeSocial.DelegateDisconnect() {
			@Override
			public void onCallbackDisconnect(NFreeResult result) {
				if(callback != null)
					callback.onCallbackSelectChannel(result);
			}
		});
	}

	/**
	 * Same flow as FacebookChannelLogin, for GooglePlus.
	 */
	void GooglePlusChannelLogin(final DelegateConnectChannel callback) {
		NFreeGooglePlus.GetInstance().ConnectToChannel(false, new NFreeSocial.DelegateConnect() {
			@Override
			public void onCallbackConnect(NFreeResult result) {
				if (result != NFreeResult.SUCCESS) {
					if (callback != null)
						callback.onCallbackConnectChannel(result, null);
					return;
				}

				InquiryChannelUser(NFreeChannel.GooglePlus,
						NFreeGooglePlus.GetInstance().GetChannelID(), callback);
			}
		});
	}

	/**
	 * Local logout only, like FacebookChannelLogout.
	 */
	void GooglePlusChannelLogout(final DelegateSelectChannel callback) {
		NFreeGooglePlus.GetInstance().DisconnectFromChannel(new NFreeSocial.DelegateDisconnect() {
			@Override
			public void onCallbackDisconnect(NFreeResult result) {
				if (callback != null)
					callback.onCallbackSelectChannel(result);
			}
		});
	}

	/**
	 * Only SUCCESS and API_FAILED_INQUIRY_CHANNEL continue. Both branches read PlayerID from the
	 * reply, so a reply without it ends in JSON_PARSING_FAIL.
	 */
	void InquiryChannelUser(final NFreeChannel eChannel, final String szChannelID, final DelegateConnectChannel cb) {
		NFreeLog.d("NFreeSDK", "ReqInquiryChannelUser => ChannelType[" + eChannel + "] ChannelID[" + szChannelID + "]");


		HttpUtil.DoRequest(new String[] {
				NFreeConfig.GetAPIServer() + "channel/inquiry",
				"ChannelType&" + eChannel.GetChannelNumber(),
				"ChannelID&" + szChannelID,
			}, new HttpUtil.DelegateHttpResult() {
				@Override
				public void onHttpResult(NFreeResult result, String data) {
					NFreeLog.d("NFreeSDK", "ReqInquiryChannelUser Result => Result[" + result + "]");
					String PlayerID;
					
					if (result != NFreeResult.SUCCESS && result != NFreeResult.API_FAILED_INQUIRY_CHANNEL) {
						if(cb != null)
							cb.onCallbackConnectChannel(result, null);
						return;
					}
					
					try {
						JSONObject json = new JSONObject(data);
						PlayerID = json.getString("PlayerID");

						// Here prevPlayerID holds the saved channel ID, not a player ID. The
						// result is CONNECT_CHANNEL_NEW_CHANNELID unless a saved ID exists and
						// differs from szChannelID. Example: saved "X", connected "Y" gives
						// CONNECT_CHANNEL_INFORMATION_MODIFIED.
						if (result == NFreeResult.API_FAILED_INQUIRY_CHANNEL) {
							NFreeResult procResult = NFreeResult.CONNECT_CHANNEL_NEW_CHANNELID;
							String currentPlayerID = NFreeSession.GetInstance().GetPlayerID();
							String prevPlayerID = NFreeSession.GetInstance().GetSavedChannelID(eChannel);
							if (prevPlayerID.length() > 0 &&
									prevPlayerID.equals(szChannelID) == false)
								procResult = NFreeResult.CONNECT_CHANNEL_INFORMATION_MODIFIED;
							// Three choices, all for the live channel ID: attach it to the current
							// player, attach it to a brand-new player, or cancel.
							List<NFreeChannelOption> channelList = new ArrayList<NFreeChannelOption>();

							NFreeChannelOption co = new NFreeChannelOption();
							co.Set(eChannel, NFreeChannelOptionType.UpdateChannelConnection, szChannelID, currentPlayerID);
							channelList.add(co);

							co = new NFreeChannelOption();
							co.Set(eChannel, NFreeChannelOptionType.NewChannelConnection, szChannelID, "");
							channelList.add(co);

							co = new NFreeChannelOption();
							co.Set(eChannel, NFreeChannelOptionType.Cancel, szChannelID, currentPlayerID);
							channelList.add(co);

							if(cb != null)
								cb.onCallbackConnectChannel(procResult, channelList);
						} else {
							String currentPlayerID = NFreeSession.GetInstance().GetPlayerID();
							String prevPlayerID = NFreeSession.GetInstance().GetSavedChannelID(eChannel);
							NFreeResult procResult;
							List<NFreeChannelOption> channelList = new ArrayList<NFreeChannelOption>();

							// A differing saved ID takes precedence. Otherwise the owner matching
							// the current player gives SUCCESS and records the ID; any other owner
							// leaves CONNECT_CHANNEL_USED_CHANNELID. Example: current "A1", owner
							// "A1", saved "" gives SUCCESS.
							procResult = NFreeResult.CONNECT_CHANNEL_USED_CHANNELID;
							if (prevPlayerID.length() > 0 &&
									prevPlayerID.equals(szChannelID) == false) {
								procResult = NFreeResult.CONNECT_CHANNEL_INFORMATION_MODIFIED;
							} else if (currentPlayerID.compareTo(PlayerID) == 0) {
								procResult = NFreeResult.SUCCESS;
								UpdateChannelID(eChannel, szChannelID);
							}

							NFreeChannelOption co = new NFreeChannelOption();
							// Load carries the owning player from the reply, Update the current
							// player, and New an empty player ID.
							co.Set(eChannel, NFreeChannelOptionType.LoadChannelConnection, szChannelID, PlayerID);
							channelList.add(co);

							co = new NFreeChannelOption();
							co.Set(eChannel, NFreeChannelOptionType.UpdateChannelConnection, szChannelID, currentPlayerID);
							channelList.add(co);

							co = new NFreeChannelOption();
							co.Set(eChannel, NFreeChannelOptionType.NewChannelConnection, szChannelID, "");
							channelList.add(co);

							co = new NFreeChannelOption();
							co.Set(eChannel, NFreeChannelOptionType.Cancel, szChannelID, currentPlayerID);
							channelList.add(co);

							if(cb != null)
								cb.onCallbackConnectChannel(procResult, channelList);
						}
					} catch (Exception e) {
						if(cb != null)
							cb.onCallbackConnectChannel(NFreeResult.JSON_PARSING_FAIL, null);
						NFreeLog.d("NFreeSDK", "ReqInquiryChannelUser Failed => Result[" + NFreeResult.JSON_PARSING_FAIL + "]");
					}
				}
			});
	}
	
	/**
	 * NewChannelConnection resets the local player while keeping this channel. It signs in without
	 * auto-login, which creates a fresh ID, then recurses as an UpdateChannelConnection for that
	 * ID. The sign-in result is not checked before recursing.
	 */
	public void SelectChannel(final NFreeChannelOption channelOption, final DelegateSelectChannel cb) {
		String szURL = "";
		
		if (channelOption.GetType() == NFreeChannelOptionType.NewChannelConnection) {
			ResetSessionForNewConnection(channelOption.GetChannel());
			
			SignInSession(false, new DelegateLoginSession() {

				@Override
				public void onCallbackLoginSession(NFreeResult result, List<NFreeChannelInfo> channelList) {
					String channelID = NFreeSession.this.GetChannelID(channelOption.GetChannel());
					
					NFreeChannelOption updateOption = new NFreeChannelOption(
							channelOption.GetChannel(),
							NFreeChannelOptionType.UpdateChannelConnection,
							channelID,
							NFreeSession.this.GetPlayerID());
					NFreeSession.this.SelectChannel(updateOption, cb);
				}
				
			});
			return;
		}
		
		// Load and Update share the request below and differ only in endpoint; Cancel only logs
		// the channel out locally and makes no server call.
		if (channelOption.GetType() == NFreeChannelOptionType.LoadChannelConnection) {
			szURL = NFreeConfig.GetAPIServer() + "channel/load";
		} else if (channelOption.GetType() == NFreeChannelOptionType.UpdateChannelConnection) {
			szURL = NFreeConfig.GetAPIServer() + "channel/connect";
		} else if (channelOption.GetType() == NFreeChannelOptionType.Cancel) {
			switch (channelOption.GetChannel()) {
			case Facebook: FacebookChannelLogout(cb); break;
			case GooglePlus: GooglePlusChannelLogout(cb); break;
			default:{
				if(cb != null)
					cb.onCallbackSelectChannel(NFreeResult.UNKNOWN);
			}
			}
			return;
		}
		
		// Email falls back to "" for unsupported channels or when the social object has none.
		String email = "";
		NFreeSocial social = GetSocialInstance(channelOption.GetChannel());
		if (social != null)
			email = social.GetEmail();
		if(email == null)
			email = "";
		
		
		NFreeLog.d("NFreeSDK", "ReqSelectChannel => Channel[" + channelOption.GetChannel() + "] Type[" + channelOption.GetType() + "] ChannelID[" + channelOption.GetChannelID() + "]");
		
		HttpUtil.DoRequest(new String[] {
				szURL,
				"ChannelType&" + channelOption.GetChannel().GetChannelNumber(),
				"ChannelID&" + channelOption.GetChannelID(),
				"PlayerID&" + GetPlayerID(),
				"Email&" + email}, new HttpUtil.DelegateHttpResult() {
					@Override
					public void onHttpResult(NFreeResult result, String data) {
						if (result != NFreeResult.SUCCESS) {
							if(cb != null)
								cb.onCallbackSelectChannel(result);
							return;
						}
					
						try {
							JSONObject json = new JSONObject(data);
							String resultPlayerID = json.getString("PlayerID");
							// Stored for every accepted option, so a Load switches this device to
							// the owning player.
							PlayerPrefs.SetString("nfree_uuid", resultPlayerID);
							
							UpdateChannelID(channelOption.GetChannel(), channelOption.GetChannelID());
							
							// After a Load, other channels would belong to the previous player, so
							// they are disconnected and their saved IDs cleared.
							if (channelOption.GetType() == NFreeChannelOptionType.LoadChannelConnection)
								DoChannelsLogoutExceptThis(channelOption.GetChannel());
								
							if(cb != null)
								cb.onCallbackSelectChannel(result);
						} catch(Exception e) {
							if(cb != null)
								cb.onCallbackSelectChannel(NFreeResult.JSON_PARSING_FAIL);
							return;
						}
					}
				});
	}

	/**
	 * Skips the given channel number; only channels with a social object are disconnected and have
	 * their saved ID cleared.
	 */
	void DoChannelsLogoutExceptThis(NFreeChannel channel) {
		for (int i = 0; i < NFreeChannel.MaxChannel.GetChannelNumber(); i++) {
			if (channel.GetChannelNumber() == i)
				continue;

			NFreeSocial social = GetSocialInstance(NFreeChannel.FromInteger(i));
			if (social != null) {
				social.DoDisconnect();
				UpdateChannelID(NFreeChannel.FromInteger(i), "");
			}
		}
	}

	/**
	 * Forwards every activity result to both social objects without filtering by request code.
	 */
	public void onActivityResult(int request, int response, Intent data){
		NFreeLog.i("NFreeSDK","NFreeSession.onActivityResult");
		NFreeFacebook.GetInstance().onActivityResult(request, response, data);
		NFreeGooglePlus.GetInstance().onActivityResult(request, response, data);
	}
}
