/*
 * Connects the app to Facebook and hands the user's Facebook data to the rest of the SDK: login,
 * either interactive or from a stored token, plus logout, profile, friends, inviters, invites and
 * link sharing. Initialize sets up the Facebook SDK, one CallbackManager, a token tracker and the
 * share and invite dialogs, once per process. onActivityResult must feed that manager so that
 * login and dialog results reach their callbacks. A successful login fills the shared identity
 * fields and sets mIsConnected, which most requests check first. Friend and inviter lookups get
 * Facebook IDs and names from the Graph API, then ask the game server which IDs belong to players.
 */
package com.garnonex.sdk.session;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.NFreeResult;
import com.garnonex.sdk.utils.HttpUtil;
import com.garnonex.sdk.utils.NFreeLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NFreeFacebook extends NFreeSocial {	
	/**
	 * Only results carrying this code or RC_FACEBOOK_CALLBACK are passed on to the CallbackManager
	 * in onActivityResult.
	 */
	public static final int RC_FACEBOOK = 64206;
	public static final int RC_FACEBOOK_CALLBACK = 64213;

	// 리스너
	public interface DelegateRequestMyProfile {
		public void onCallback(NFreeResult result, NFreeFacebookProfile profile);
	}
	public interface DelegateRequestGameFriends {
		public void onCallback(NFreeResult result, List<NFreeFacebookProfile> profiles);
	}
	public interface DelegateRequestInviters {
		public void onCallback(NFreeResult result, List<NFreeFacebookProfile> profiles);
	}
	public interface DelegateRequestInviteFriends {
		public void onCallback(NFreeResult result);
	}
	public interface DelegatePostStatusUpdate {
		public void onCallback(NFreeResult result);
	}	
	//전송했던 친구 정보 담은 이름맵이 전달되어, 그에 대한 응답을 받는 콜백
	public interface DelegateRequestNFreeFacebookProfilesWithID {
		public void onCallback(NFreeResult result, Map<String, String> facebookNameMap, List<NFreeFacebookProfile> profileList);
	}
	
	// Instance
	private static class NFreeFacebookHolder { static final NFreeFacebook Instance = new NFreeFacebook(); }
	/**
	 * The holder class is loaded on the first call, so the shared instance is created lazily, and
	 * the JVM's class initialization creates it only once.
	 */
	public static NFreeFacebook GetInstance() {
		return NFreeFacebookHolder.Instance;
	}
	
	// Variable
	boolean mInitialized = false;
	/**
	 * Set true only inside the login and token-profile callbacks, both reached after Initialize
	 * has run, so a true value also means the dialogs and manager exist.
	 */
	boolean mIsConnected = false;
	String mChannelID = "";
	/**
	 * Both ID fields get the same Graph "id" value; GetChannelID reads mChannelID and
	 * RequestMyProfile reads this one.
	 */
	String mOriginalChannelID = "";
	String mEmail = "";
	String mUserName = "";
	private List<String> mFacebookPermissions;
	CallbackManager mCallbackManager;
	AccessTokenTracker mAccessTokenTracker;
	/**
	 * Written by the token tracker whenever the current Facebook token changes, and cleared on
	 * disconnect; ProcessAutoConnect decides from it whether a login is needed.
	 */
	AccessToken mAccessToken;
	/**
	 * Holds the one pending share callback; the share dialog's handlers call it once and then
	 * clear it, so a second call before the first finishes replaces it.
	 */
	DelegatePostStatusUpdate mCallbackPostStatusUpdate;
	DelegateRequestInviteFriends mCallbackInviteFriends;
	ShareDialog mShareDlg;
	AppInviteDialog mInviteDlg;
		
	/**
	 * Immutable pairing of a game player ID with a Facebook ID and display name; the player ID
	 * comes from the server's "PID" or from the session, and the name from Facebook.
	 */
	public static class NFreeFacebookProfile {
		public NFreeFacebookProfile(String playerID, String facebookID, String userName) {
			super();
			this.playerID = playerID;
			this.facebookID = facebookID;
			this.userName = userName;
		}

		private String playerID;
		private String facebookID;
		private String userName;
		
		public String GetFacebookID() {return facebookID;}
		public String GetPlayerID() {return playerID;}
		public String GetUserName() {return userName;}
	}			

	public NFreeFacebook() {	
		mFacebookPermissions = new ArrayList<String>();
	}
	
	/**
	 * Joins the map's keys with commas and no trailing comma, for example keys "11" and "22" give
	 * "11,22"; order follows the map's iteration order, and an empty map gives "".
	 */
	private String MakeChannelIDListByMap(Map<String, String> map) {
		StringBuffer buffer = new StringBuffer();

		int i = 0;
		for (String ChannelID : map.keySet()){
			buffer.append(ChannelID);
			
			// The counter catches the last key, since the key set has no index: with 2 keys, a
			// comma follows i=0 (1<2) but not i=1 (2<2 is false).
			if(i + 1 < map.size())
				buffer.append(",");
			
			i++;
		}		

		return buffer.toString();
	}
	
	@Override
	public void ConnectToChannel(boolean autoConnect, final DelegateConnect callback) {
		// Runs before either path, because both depend on mCallbackManager and the dialogs that
		// Initialize creates.
		Initialize();

		if(autoConnect) {
			ProcessAutoConnect(callback);
		} else {
			LoginManager.getInstance().registerCallback(mCallbackManager,
					new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(final LoginResult loginResult) {							
							// After login, a "me" request fetches id, name and email with the new
							// token before the connection counts as made.
							GraphRequest request = GraphRequest.newMeRequest(
									loginResult.getAccessToken(),
									new GraphRequest.GraphJSONObjectCallback() {
										@Override
										public void onCompleted(JSONObject user, GraphResponse response) {
											// A Graph error here reports UNKNOWN, while the token
											// path in ProcessAutoConnect reports
											// FACEBOOK_SERVICE_ERROR for the same case.
											if (response.getError() != null) {
												// handle error
												NFreeLog.e("NFreeSDK", "ReqConnectFacebook : " + response.getError().toString());

												if(callback != null)
													callback.onCallbackConnect(NFreeResult.UNKNOWN);
												
											} else {
												NFreeLog.i("NFreeSDK", "NFreeFacebook user: " + user.toString());
												NFreeLog.i("NFreeSDK", "NFreeFacebook AccessToken received");
												
												NFreeSession.GetActivity().setResult(Activity.RESULT_OK);
												
												try {
													// Name and email are optional and fall back to "",
													// but "id" is required: a missing id throws, reports
													// JSON_PARSING_FAIL and leaves mIsConnected
													// unchanged, though mUserName may already have been
													// set.
													if(user.has("name"))
														mUserName = user.getString("name");
													else
														mUserName = "";
													
													mOriginalChannelID = user.getString("id");
													
													if(user.has("email"))
														mEmail =  user.getString("email");
													else
														mEmail = "";
													
													mChannelID = mOriginalChannelID;
													
													NFreeLog.d("NFreeSDK", "ReqConnectFacebook Success => ChannelID[" + mChannelID + "]");
													
													// Marked connected only after every field is stored,
													// so a caller that sees SUCCESS can read
													// GetChannelID and GetEmail at once.
													mIsConnected = true;
													if(callback != null)
														callback.onCallbackConnect(NFreeResult.SUCCESS);
													
												} catch (Exception e) {
													if(callback != null)
														callback.onCallbackConnect(NFreeResult.JSON_PARSING_FAIL);
													
													NFreeLog.d("NFreeSDK", "ReqConnectFacebook Failed => Result[" + NFreeResult.JSON_PARSING_FAIL + "]");
	           								    }											                                   
											}
										}
									});
							Bundle parameters = new Bundle();
							parameters.putString("fields", "id,name,email");
							request.setParameters(parameters);
							request.executeAsync();
						}

						@Override
						public void onCancel() {
							if(callback != null)
								callback.onCallbackConnect(NFreeResult.USER_CANCELED);

							NFreeLog.d("NFreeSDK", "ReqConnectFacebook Failed => Result[" + NFreeResult.USER_CANCELED + "]");
						}

						@Override
						public void onError(FacebookException e) {
							if(callback != null)
								callback.onCallbackConnect(NFreeResult.FACEBOOK_SERVICE_ERROR);

							NFreeLog.e("NFreeSDK", "ReqConnectFacebook Failed => Result["+NFreeResult.FACEBOOK_SERVICE_ERROR+"] Msg"+ e.getMessage());

						}
					});
			// Starts the interactive login; its outcome arrives through the callback registered
			// above, once onActivityResult passes the activity result to mCallbackManager.
			LoginManager.getInstance().logInWithReadPermissions(NFreeSession.GetActivity(), Arrays.asList("public_profile", "email","user_friends"));
		}
	}

	@Override
	public void DisconnectFromChannel(final DelegateDisconnect callback) {
		// Not being connected reports FACEBOOK_NOT_INITIALIZED here, while the request methods
		// report FACEBOOK_NOT_CONNECTED for the same state.
		if (!mIsConnected) {
			if (callback != null)
				callback.onCallbackDisconnect(NFreeResult.FACEBOOK_NOT_INITIALIZED);

		} else {
			LoginManager.getInstance().logOut();
			mIsConnected = false;
			mChannelID = "";
			mOriginalChannelID = "";
			mEmail = "";
			mAccessToken = null;
			
			if (callback != null)
				callback.onCallbackDisconnect(NFreeResult.SUCCESS);			
		}
	}

	@Override
	public void DoDisconnect() {
		// Same clearing as DisconnectFromChannel, but done whether or not a session is connected,
		// and with no callback.
		LoginManager.getInstance().logOut();
		mIsConnected = false;
		mChannelID = "";
		mEmail = "";
		mOriginalChannelID = "";
		mAccessToken = null;		
	}

	@Override
	public String GetChannelID() {
		// Gives "" unless connected, while GetEmail below returns the stored value whatever the
		// connection state.
		if(!mIsConnected)
			return "";
		else
			return mChannelID;
	}
	
	@Override
	public String GetEmail() {
		return mEmail;
	}

	/**
	 * Must run before onActivityResult, which dereferences mCallbackManager, and before either
	 * dialog is shown. The dialogs are bound to the session's activity at the time of the first
	 * call.
	 */
	public void Initialize() {
		if(!mInitialized) {
			FacebookSdk.sdkInitialize(NFreeSession.GetApplicationContext());
			
			mCallbackManager = CallbackManager.Factory.create();
			mAccessTokenTracker = new AccessTokenTracker() {
				@Override
				protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
					mAccessToken = currentAccessToken;		
					
					// mAccessToken always follows the newest token, including null, but only a
					// present, unexpired token is written back as the SDK's current token.
					if(mAccessToken != null && !mAccessToken.isExpired()) {
						NFreeLog.v("NFreeSDK", "NFreeBook Set AccessToken => " + currentAccessToken);
						AccessToken.setCurrentAccessToken(mAccessToken);
					}
				}		    	
	        };
	        
	        mShareDlg = new ShareDialog(NFreeSession.GetActivity());
			// All three share outcomes answer mCallbackPostStatusUpdate with a fixed result and
			// then clear it, so each stored callback is called at most once.
			mShareDlg.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onCancel() {
					if(mCallbackPostStatusUpdate != null)
						mCallbackPostStatusUpdate.onCallback(NFreeResult.USER_CANCELED);

					mCallbackPostStatusUpdate = null;
				}

				@Override
				public void onError(FacebookException error) {
					if(mCallbackPostStatusUpdate != null)
						mCallbackPostStatusUpdate.onCallback(NFreeResult.FACEBOOK_SERVICE_ERROR);

					mCallbackPostStatusUpdate = null;
				}

				@Override
				public void onSuccess(Sharer.Result result) {
					if(mCallbackPostStatusUpdate != null)
						mCallbackPostStatusUpdate.onCallback(NFreeResult.SUCCESS);

					mCallbackPostStatusUpdate = null;
				}
			});
	        
	        mInviteDlg = new AppInviteDialog(NFreeSession.GetActivity());
	        // Same pattern as the share dialog, answering mCallbackInviteFriends once with
	        // USER_CANCELED, FACEBOOK_SERVICE_ERROR or SUCCESS.
	        mInviteDlg.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {				
				@Override
				public void onCancel() {
					if(mCallbackInviteFriends != null)
						mCallbackInviteFriends.onCallback(NFreeResult.USER_CANCELED);
					
					mCallbackInviteFriends = null;
				}
				
				@Override
				public void onError(FacebookException error) {
					if(mCallbackInviteFriends != null)
						mCallbackInviteFriends.onCallback(NFreeResult.FACEBOOK_SERVICE_ERROR);
					
					mCallbackInviteFriends = null;
				}
				
				@Override
				public void onSuccess(AppInviteDialog.Result result) {
					if(mCallbackInviteFriends != null)
						mCallbackInviteFriends.onCallback(NFreeResult.SUCCESS);
					
					mCallbackInviteFriends = null;
				}
	        });
	        
	        NFreeLog.i("NFreeSDK", "NFreeFacebook Initialize");
	        mInitialized = true;
		}
	}
	
	@Override
	public boolean IsConnected() {
		return mIsConnected;
	}
	
	/**
	 * Fetches the profile with the stored token. If the token is missing or expired, it first runs
	 * the interactive login and sends the request, with the token that login made, only when that
	 * login reports SUCCESS. Any other login result goes straight to the caller.
	 */
	void ProcessAutoConnect(final DelegateConnect callback) {
		// The request is built before the token check so that both branches can run it. Any Graph
		// error is reported as FACEBOOK_SERVICE_ERROR.
		final GraphRequest request = GraphRequest.newMeRequest(
				mAccessToken, new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject user, GraphResponse response) {
						if(response.getError() != null) {
							// handle error
							NFreeLog.e("NFreeSDK", "ReqUserLoginByToken : " + response.getError().toString());
							if(callback != null)
								callback.onCallbackConnect(NFreeResult.FACEBOOK_SERVICE_ERROR);

						} else {
							// Unlike ConnectToChannel, a parse failure here is only logged: the
							// code still marks the session connected and reports SUCCESS, with
							// whatever fields were stored before the throw.
							try {
								if(user.has("name"))
									mUserName = user.getString("name");
								else
									mUserName = "";
								
								mOriginalChannelID = user.getString("id");
								
								if(user.has("email"))
									mEmail =  user.getString("email");
								else
									mEmail = "";
								
								mChannelID = mOriginalChannelID;
								
								NFreeLog.d("NFreeSDK", "ReqUserLoginByToken Success => ChannelID[" + mChannelID + "]");

							} catch (Exception e) {							
								NFreeLog.d("NFreeSDK", "ReqUserLoginByToken Failed => Result[" + NFreeResult.JSON_PARSING_FAIL + "]");
							}

							mIsConnected = true;
							if(callback != null)
								callback.onCallbackConnect(NFreeResult.SUCCESS);
						}						
					}
				});
		if (mAccessToken == null || mAccessToken.isExpired()) {
			// The inner ConnectToChannel already fetches the profile and reports SUCCESS to this
			// delegate; this request then fetches it again and is the one that answers the caller.
			ConnectToChannel(false, new DelegateConnect() {				
				@Override
				public void onCallbackConnect(NFreeResult result) {
					if(result == NFreeResult.SUCCESS) {
						Bundle parameters = new Bundle();
				        parameters.putString("fields", "id,name,email");
				        request.setParameters(parameters);
				        // The request was built with the old, missing or expired token, so it is
				        // given the current mAccessToken, which the token tracker has updated
				        // during the login.
				        request.setAccessToken(mAccessToken);
				        request.executeAsync();
					} else {
						if(callback != null)
							callback.onCallbackConnect(result);
					}	
				}
			});
			
		} else {
			Bundle parameters = new Bundle();
	        parameters.putString("fields", "id,name,email");
	        request.setParameters(parameters);
	        request.executeAsync();
		}
	}
	
	void RequestFacebookProfilesWithID(final Map<String, String> facebookNameMap, final DelegateRequestNFreeFacebookProfilesWithID callback) {
		// An empty map skips the server call and reports SUCCESS with a null profile list, so
		// callers must handle null even on success.
		if(facebookNameMap.size() == 0) {
			if (callback != null) {
				 callback.onCallback(NFreeResult.SUCCESS, facebookNameMap, null);
			}
			return;
		}
		
		String[] requestParams = new String[3];
		
		requestParams[0] = NFreeConfig.GetAPIServer() + "channel/inquiries";
		// Each parameter is one string joining a name and a value with '&'; the channel ID list is
		// the comma-joined Facebook IDs from the map's keys.
		requestParams[1] = "ChannelType&" + NFreeChannel.Facebook.GetChannelNumber();
		
		requestParams[2] = "ChannelIDList&" + MakeChannelIDListByMap(facebookNameMap);
		NFreeLog.d("NFreeSDK", "ReqFacebookProfilesWithID count => " + facebookNameMap.size());
		
		HttpUtil.DoRequest(requestParams, new HttpUtil.DelegateHttpResult() {			
			@Override
			public void onHttpResult(NFreeResult result, String response) {
				// Every non-success HTTP result is collapsed into HTTP_ERROR before it reaches the
				// callback.
				if (result != NFreeResult.SUCCESS) {
					if (callback != null)
						callback.onCallback(NFreeResult.HTTP_ERROR, facebookNameMap, null);

				} else {										
					try {						
						JSONObject jToken = new JSONObject(response);
						String cList = jToken.getString("ChannelUserList");
						
						ArrayList<NFreeFacebookProfile> profiles = new ArrayList<NFreeFacebookProfile>();
						
						JSONArray jArr = new JSONArray(cList);
						
						for(int i = 0 ; i < jArr.length(); i ++) {
							JSONObject user = jArr.getJSONObject(i);
							
							// Entries without "CID" are skipped, but an entry with "CID" and no
							// "PID" throws and fails the whole lookup with JSON_PARSING_FAIL.
							if(user.has("CID") == true) {
								String cID = user.getString("CID");
								String pID = user.getString("PID");
								
								// The name comes from the map by Facebook ID. For example, with
								// map {"100":"Ann","200":"Bo"} and a reply of one entry CID "200",
								// PID "p7", the only profile is (p7, 200, Bo); an ID not in the
								// map gives a null name.
								NFreeFacebookProfile profile = new NFreeFacebookProfile(pID, cID, facebookNameMap.get(cID));
								
								profiles.add(profile);
							}
						}
						
						if (callback != null) {
							 callback.onCallback(NFreeResult.SUCCESS, facebookNameMap, profiles);							
						}
						
					} catch (Exception e) {
						if (callback != null)
							callback.onCallback(NFreeResult.JSON_PARSING_FAIL, facebookNameMap, null);
					}					
				}
			}
		});
	}
	
	public void RequestGameFriends(final DelegateRequestGameFriends callback) {
		if (!IsConnected()) {
			if (callback != null)
				callback.onCallback(NFreeResult.FACEBOOK_NOT_CONNECTED, null);

		} else {	
			// The callback is built first and then run from the request that is sent on the UI
			// thread below. It reads only this one response, up to the 5000 friends asked for.
			final GraphRequest.Callback kCallback = new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse response) {
					if (response.getError() == null) {
						List<NFreeFacebookProfile> friendProfiles = new ArrayList<NFreeFacebookProfile>();
						
						try {
							JSONArray jArray = response.getJSONObject().getJSONArray("data");
							
							Map<String, String> facebookNameMap = new HashMap<String, String>();
							
							for(int i = 0 ; i < jArray.length(); i ++) {
								JSONObject obj = jArray.getJSONObject(i);

								// Entries without "id" are skipped; an entry with an id but no
								// "name" throws and ends the call with JSON_PARSING_FAIL. When an
								// ID repeats, the first name is kept.
								if(obj.has("id") == true) {
									String facebookID = obj.getString("id");
									String name = obj.getString("name");

									if(!facebookNameMap.containsKey(facebookID))
										facebookNameMap.put(facebookID, name);
								}
							}
							
							// The server lookup's result and list are passed through unchanged, so
							// an empty friend list arrives as SUCCESS with a null list.
							RequestFacebookProfilesWithID(facebookNameMap, new DelegateRequestNFreeFacebookProfilesWithID() {								
								@Override
								public void onCallback(NFreeResult result, Map<String, String> facebookNameMap, List<NFreeFacebookProfile> profileList) {
									if(callback != null)
										callback.onCallback(result, profileList);
								}
							});
						} catch (JSONException e) {
							if(callback != null)
								callback.onCallback(NFreeResult.JSON_PARSING_FAIL, null);
						}

					} else {
						NFreeLog.d("NFreeSDK", "NFreeFacebook RequestGameFriends Error => " + response.getError().getErrorMessage());
						if(callback != null)
							callback.onCallback(NFreeResult.FACEBOOK_SERVICE_ERROR, null);
					}
				}
			};
			
			NFreeSession.GetActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle params = new Bundle();
					params.putString("limit", "5000");
					params.putString("fields", "id,name");
					// Uses the SDK's current token rather than mAccessToken; the tracker writes
					// only unexpired tokens back as current.
					GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", params, HttpMethod.GET, kCallback);

					GraphRequestBatch requestBatch = new GraphRequestBatch(request);
					// The configured timeout is in seconds and the batch takes milliseconds, so 10
					// seconds becomes 10000.
					requestBatch.setTimeout(NFreeConfig.GetHttpTimeOutSec() * 1000);
					requestBatch.executeAsync();
				}
			});
		}
	}
	
	public void RequestInviteFriends(final String previewImageUrl, final String appLinkUrl, final DelegateRequestInviteFriends callback) {
		if (!IsConnected()) {
			if (callback != null)
				callback.onCallback(NFreeResult.FACEBOOK_NOT_CONNECTED);

		} else {
			// Stored before the dialog opens, because the result arrives later through the invite
			// callback set up in Initialize; a second call before that replaces it.
			mCallbackInviteFriends = callback;
			
			if(AppInviteDialog.canShow()) {
				AppInviteContent content = new AppInviteContent.Builder()
						.setApplinkUrl(appLinkUrl)
						.setPreviewImageUrl(previewImageUrl)
						.build();
				mInviteDlg.show(content);				
			} else {
				// No dialog can open, so nothing else would answer the stored callback.
				if(mCallbackInviteFriends != null)
					mCallbackInviteFriends.onCallback(NFreeResult.FACEBOOK_SERVICE_ERROR);

				mCallbackInviteFriends = null;
			}
		}
	}
	
	public void RequestInviters(final DelegateRequestInviters callback) {		
		if (!IsConnected()) {
			if (callback != null)
				callback.onCallback(NFreeResult.FACEBOOK_NOT_CONNECTED, null);

		} else {
			final GraphRequest.Callback kCallback = new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse response) {
					// A Graph error here reports FACEBOOK_RESPONSE_ERROR, while RequestGameFriends
					// reports FACEBOOK_SERVICE_ERROR for the same case.
					if (response.getError() == null) {						
						NFreeLog.d("NFreeSDK", "Inviters => " + response.toString());
						Map<String, String> facebookNameMap = new HashMap<String, String>();
						
						try {
							JSONArray jArray = response.getJSONObject().getJSONArray("data");
							
							NFreeLog.d("NFreeSDK", "jArray => " + jArray.toString());
							
							for(int i = 0 ; i < jArray.length(); i ++) {
								JSONObject obj = jArray.getJSONObject(i);
								// Only app requests that have a "from" sender count, and each
								// sender is listed once. For example, two requests from ID "300"
								// give one map entry and one profile at most.
								if(obj.has("from") == true) {									
									JSONObject fromObj = obj.getJSONObject("from");
									
									String id = fromObj.getString("id");
									String name = fromObj.getString("name");
									
									if(!facebookNameMap.containsKey(id))
										facebookNameMap.put(id, name);
								}
							}
							
							NFreeLog.d("NFreeSDK", "Before facebookNameMap size => " + facebookNameMap.size());
						} catch (JSONException e) {
							if(callback != null)
								callback.onCallback(NFreeResult.JSON_PARSING_FAIL, null);
							// Returns here so that the server lookup below never runs with a
							// partly filled map.
							return;
						}
						
						RequestFacebookProfilesWithID(facebookNameMap, new DelegateRequestNFreeFacebookProfilesWithID() {								
								@Override
								public void onCallback(NFreeResult result, Map<String, String> facebookNameMap, List<NFreeFacebookProfile> profileList) {
									NFreeLog.d("NFreeSDK", "RequestFacebookProfilesWithID callback");
									if(callback != null)
										callback.onCallback(result, profileList);
								}
						});

					} else {
						if(callback != null)
							callback.onCallback(NFreeResult.FACEBOOK_RESPONSE_ERROR, null);
					}
				}
			};
			
			NFreeSession.GetActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Bundle params = new Bundle();
					params.putString("fields", "from,message,data");
					// Asks for at most 5 app requests, so only the senders found in those are
					// looked up.
					params.putString("limit", "5");
					
					GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/apprequests", params, HttpMethod.GET, kCallback);

					GraphRequestBatch requestBatch = new GraphRequestBatch(request);
					requestBatch.setTimeout(NFreeConfig.GetHttpTimeOutSec() * 1000);
					requestBatch.executeAsync();
				}
			});		
		}		
	}

	public void RequestMyProfile(final DelegateRequestMyProfile callback) {		
		if (!IsConnected()) {
			if (callback != null)
				callback.onCallback(NFreeResult.FACEBOOK_NOT_CONNECTED, null);

		} else {
			// Built from fields cached at login, with no network call; the player ID comes from
			// the session and may differ from any server "PID" lookup.
			NFreeFacebookProfile myProfile = new NFreeFacebookProfile(NFreeSession.GetInstance().GetPlayerID(), mOriginalChannelID, mUserName);
			
			if(callback != null)
				callback.onCallback(NFreeResult.SUCCESS, myProfile);			
		}
	}

	public void RequestPostStatusUpdate(String title, String description, String imageUrl, String contentUrl, final DelegatePostStatusUpdate callback) {		
		// Stored without checking the connection state; mShareDlg exists only after Initialize has
		// run.
		mCallbackPostStatusUpdate = callback;
		
		// When no share dialog can open, the stored callback is answered at once with
		// FACEBOOK_SERVICE_ERROR and cleared, because no dialog event will ever call it.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
		    ShareLinkContent linkContent = new ShareLinkContent.Builder()
		            .setContentTitle(title)
		            .setContentDescription(description)
		            .setImageUrl(Uri.parse(imageUrl))
		            .setContentUrl(Uri.parse(contentUrl))
		            .build();
		    
		    mShareDlg.show(linkContent);
		} else {
			if(mCallbackPostStatusUpdate != null)
				mCallbackPostStatusUpdate.onCallback(NFreeResult.FACEBOOK_SERVICE_ERROR);

			mCallbackPostStatusUpdate = null;
		}
	}	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Results with any other request code are ignored here, so login and dialog callbacks fire
		// only for these two codes.
		if(requestCode == RC_FACEBOOK || requestCode == RC_FACEBOOK_CALLBACK) {
			NFreeLog.v("NFreeSDK", "Facebook onActivityResult. requestCode : " + requestCode + ", resultCode : " + resultCode);
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
}
