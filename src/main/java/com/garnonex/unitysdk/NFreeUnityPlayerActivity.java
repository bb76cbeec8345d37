/*
 * Connects a Unity game to the NFree SDK. Unity calls the public static methods here, and they
 * pass each request on to the SDK's session, channel, Facebook, Google Play Games, dialog,
 * billing, coupon, push, web-view and utility classes. Each asynchronous reply is flattened with
 * StringUtil into one string. That string is delivered to Unity with UnityPlayer.UnitySendMessage,
 * addressed to the GameObject whose name nfree_session_createSession stored. Most payloads start
 * with the caller's integer handler so Unity can match replies to requests.
 * nfree_session_createSession must run first, because until then the callback target is empty and
 * onActivityResult hands nothing to the SDK. The activity's own overrides route activity results
 * to billing, then to the session, and turn permission results into Unity messages.
 */
package com.garnonex.unitysdk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.KIKOEDVSTHLBYCFB.JVZSAWWKRHDKENGTRLD;
import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.NFreeResult;
import com.garnonex.sdk.billing.NFreeIAP;
import com.garnonex.sdk.billing.NFreeIAPBase;
import com.garnonex.sdk.billing.NFreePurchaseItem;
import com.garnonex.sdk.billing.NFreeSkuItem;
import com.garnonex.sdk.push.NFreePush;
import com.garnonex.sdk.session.NFreeChannel;
import com.garnonex.sdk.session.NFreeChannelOption;
import com.garnonex.sdk.session.NFreeChannelOptionType;
import com.garnonex.sdk.session.NFreeFacebook;
import com.garnonex.sdk.session.NFreeGooglePlus;
import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.session.NFreeSocial;
import com.garnonex.sdk.support.NFreeCoupon;
import com.garnonex.sdk.support.NFreeCouponInfo;
import com.garnonex.sdk.support.NFreeDialog;
import com.garnonex.sdk.support.NFreeDialogResult;
import com.garnonex.sdk.support.NFreeUIView;
import com.garnonex.sdk.support.NFreeUtils;
import com.garnonex.sdk.support.NFreeViewManager;
import com.garnonex.sdk.utils.NFreeLog;
import com.garnonex.sdk.utils.StringUtil;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

import unnamed.u5104;

public class NFreeUnityPlayerActivity extends UnityPlayerActivity 
{
	/**
	 * Request code passed to requestPermissions by nfree_permission_account.
	 * onRequestPermissionsResult ignores any result that does not carry this exact code.
	 */
	private static final int REQUEST_CODE_GET_ACCOUNTS = 201702011;
	/**
	 * Private and set only in nfree_session_createSession, to true. Until then onActivityResult
	 * skips billing and session routing entirely.
	 */
	private static boolean mIsCreatedSession = false;
	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage call in this class. It
	 * stays empty until nfree_session_createSession stores the name Unity passes in.
	 */
	private static String _CALLBACK_OBJECT = "";
	
	/**
	 * The single permission that nfree_permission_account checks and requests.
	 */
	private static String requestPermission = Manifest.permission.GET_ACCOUNTS;
	/**
	 * Toast text for a refused permission. It is kept in a static because the refusal may only
	 * become known later, in onRequestPermissionsResult, after nfree_permission_account has
	 * returned.
	 */
	private static String m_szErrorToast = "";
	
	/**
	 * The current activity. It is set in onCreate and cleared in onDestroy, and
	 * nfree_permission_account uses it as the Context and Activity for resource and permission
	 * calls.
	 */
	private static NFreeUnityPlayerActivity Instance = null;
	
	/**
	 * Handler from the most recent nfree_permission_account call. onRequestPermissionsResult
	 * echoes it because the system callback carries only the request code. A second call before
	 * the first result arrives overwrites it, so both replies carry the newer handler.
	 */
	private static int m_PermissionHandler = 0;
	
    /**
     * First hands this activity to a call, then records Instance before super.onCreate so it is
     * already non-null while UnityPlayerActivity builds the player, and finally passes the
     * activity to a second call after the base setup has finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	u5104.\u4e09(this);
    	
    	Instance = this;
        super.onCreate(savedInstanceState);
        
        JVZSAWWKRHDKENGTRLD.LYKHSXAMJQCILOORPCGIINDTAEGXO(this);
    }
	
	/**
	 * Runs the base teardown, then releases billing and clears Instance. Until the next onCreate,
	 * static methods that read Instance have no activity to use.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		NFreeIAP.Release();
		Instance = null;
	}
	
	/**
	 * Billing gets each result first, and the session sees it only when NFreeIAP.OnActivityResult
	 * returns false. Example: the achievement screen returns RESULT_RECONNECT_REQUIRED, billing
	 * returns false, the session handles it, and Unity receives nfree_gpgs_disconnected. Before
	 * nfree_session_createSession neither SDK component is consulted.
	 */
	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent kData)
	{
		if (mIsCreatedSession && !NFreeIAP.GetInstance().OnActivityResult(nRequestCode, nResultCode, kData)) 
		{
			NFreeSession.GetInstance().onActivityResult(nRequestCode, nResultCode, kData);
			
			// Only these two request codes are checked for the disconnect notification. Only
			// RESULT_RECONNECT_REQUIRED sends nfree_gpgs_disconnected, with an empty payload.
			if(nRequestCode == NFreeGooglePlus.RC_LEADERBOARD || nRequestCode == NFreeGooglePlus.RC_ACHIEVEMENT)
			{
				NFreeLog.d("NFreeSDK", "Logout from onActivityResult => " + nResultCode);
				if(nResultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
				{
					UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_gpgs_disconnected", "");
					NFreeLog.i("NFreeSDK", "GPGS Disconnected!!");
				}
			}
		}
		
		// Called in every branch, including when billing consumed the result, so
		// UnityPlayerActivity still sees all activity results.
		super.onActivityResult(nRequestCode, nResultCode, kData);
	}
	
	/**
	 * Stores the callback object and raises the session flag before CreateSession runs. Any
	 * callback or activity result produced during creation therefore already has a target. The
	 * session is built on UnityPlayer.currentActivity rather than on Instance.
	 */
	public static void nfree_session_createSession(String callbackObject)
	{
		NFreeLog.i("NFreeSDK", "nfree_session_createSession");

		_CALLBACK_OBJECT = callbackObject;
		
		mIsCreatedSession = true;
		NFreeSession.CreateSession(UnityPlayer.currentActivity);
		NFreeLog.i("NFreeSDK", "MyKeyHash is => " + NFreeUtils.GetMyKeyHash());
	}
	
	/**
	 * Appends "log/write" straight onto the API server base with no separator. The base must
	 * therefore end with its own slash: a base of "X/" yields "X/log/write", while "X" would yield
	 * "Xlog/write".
	 */
	public static String nfree_api_address_log()
	{
		String log = NFreeConfig.GetAPIServer() + "log/write";
		
		NFreeLog.i("NFreeSDK", "nfree_api_address_log : "+log);
		
		return log;
	}
	
	/**
	 * Passes the URL to NFreeConfig unchanged; only the log line is added here.
	 */
	public static void nfree_config_set_custom_sdk_url(String sdkUrl)
	{
		NFreeLog.i("NFreeSDK", "nfree_config_set_custom_sdk_url : "+sdkUrl);
		
		NFreeConfig.GetInstance().SetCustomURL(sdkUrl);
	}
	
	/**
	 * Passes the zone string to NFreeConfig unchanged.
	 */
	public static void nfree_config_set_zone(String zone)
	{
		NFreeLog.i("NFreeSDK", "nfree_config_set_zone : "+zone);
		
		NFreeConfig.GetInstance().SetZone(zone);
	}
	
	/**
	 * Reply layout: handler, result, channel count, then a channel number and channel ID for each
	 * channel. A null list still adds a count of 0, so Unity can always read the count. Example
	 * with two channels: handler, result, 2, number1, id1, number2, id2.
	 */
	public static void nfree_session_loginSession(final int nHandler)
	{
		NFreeLog.i("NFreeSDK", "nfree_session_loginSession => "+nHandler);
		
		NFreeSession.GetInstance().LoginSession(new NFreeSession.DelegateLoginSession() 
		{
			@Override
			public void onCallbackLoginSession(NFreeResult result, List<NFreeSession.NFreeChannelInfo> channelInfoList)
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder,nHandler);
				StringUtil.addResultValue(kBuilder, result);
				
				if(channelInfoList != null)
				{
					StringUtil.addIntValue(kBuilder, channelInfoList.size());
					for(NFreeSession.NFreeChannelInfo channelInfo : channelInfoList)
					{
						StringUtil.addIntValue(kBuilder, channelInfo.GetChannelNumber());
						StringUtil.addStringValue(kBuilder, channelInfo.GetChannelID());
					}
				}
				else
				{
					StringUtil.addIntValue(kBuilder, 0);
				}
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_login_session_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_login_session_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * Does nothing when no session has been created. The player ID is read before and after
	 * ResetSession only so the debug log shows whether the reset changed it.
	 */
	public static void nfree_session_resetSession()
	{
		if(NFreeSession.IsCreated())
		{
			String beforeID = NFreeSession.GetInstance().GetPlayerID();
			NFreeSession.ResetSession();
			String afterID = NFreeSession.GetInstance().GetPlayerID();
			
			NFreeLog.d("NFreeSDK", "nfree_session_resetSession BeforeID["+beforeID+"] AfterID["+afterID+"]");
		}
	}
	
	/**
	 * Logs only the method name, not the token value, unlike the player ID getter below.
	 */
	public static String nfree_session_getGameToken()
	{
		String gameToken = NFreeSession.GetInstance().GetGameToken();
		NFreeLog.i("NFreeSDK", "nfree_session_getGameToken");
		
		return gameToken;
	}
	
	public static String nfree_session_getPlayerID()
	{
		String playerID = NFreeSession.GetInstance().GetPlayerID();
		NFreeLog.i("NFreeSDK", "nfree_session_getPlayerID : "+playerID);
		
		return playerID;
	}
	
	/**
	 * Turns the raw integer from Unity into an NFreeChannel with FromInteger before asking the
	 * session for that channel's ID.
	 */
	public static String nfree_session_getChannelID(int channelNumber)
	{
		String channelID = NFreeSession.GetInstance().GetChannelID(NFreeChannel.FromInteger(channelNumber));
		
		NFreeLog.i("NFreeSDK", "nfree_session_getChannelID : "+channelNumber+" => "+channelID);
		
		return channelID;
	}
	
	/**
	 * Reply layout: handler, result, option count, then four fields per option: channel number,
	 * option type value, channel ID and player ID. A null option list sends a count of 0 and
	 * nothing after it.
	 */
	public static void nfree_channel_connectChannel(final int nHandler, int channelNumber)
	{
		NFreeLog.i("NFreeSDK", "nfree_channel_connectChannel => "+nHandler);
		
		NFreeSession.GetInstance().ConnectChannel(NFreeChannel.FromInteger(channelNumber),
				new NFreeSession.DelegateConnectChannel()
				{
					@Override
					public void onCallbackConnectChannel(NFreeResult result, List<NFreeChannelOption> channelOptionList)
					{
						StringBuilder kBuilder = new StringBuilder();
						StringUtil.addIntValue(kBuilder, nHandler);
						StringUtil.addResultValue(kBuilder, result);
						
						if(channelOptionList != null)
						{
							StringUtil.addIntValue(kBuilder,channelOptionList.size());
							for(NFreeChannelOption channelOption : channelOptionList)
							{
								StringUtil.addIntValue(kBuilder, channelOption.GetChannel().GetChannelNumber());
								StringUtil.addIntValue(kBuilder, channelOption.GetType().getValue());
								StringUtil.addStringValue(kBuilder, channelOption.GetChannelID());
								StringUtil.addStringValue(kBuilder, channelOption.GetPlayerID());
							}
						}
						else
						{
							StringUtil.addIntValue(kBuilder,0);
						}
						NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_connect_channel_callback : "+kBuilder.toString());
						UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_connect_channel_callback", kBuilder.toString());
					}
				});
	}
	
	/**
	 * Builds a Cancel option with an empty channel ID and the player ID read at call time, then
	 * asks the session to disconnect the channel. The callback echoes this locally built option,
	 * not data from the reply, so the payload has the same six-field layout as the select-channel
	 * reply.
	 */
	public static void nfree_channel_disconnectChannel(final int nHandler, int channelNumber)
	{
		NFreeLog.i("NFreeSDK", "nfree_channel_disconnectChannel => "+nHandler);
		final NFreeChannelOption kOption =
				new NFreeChannelOption(NFreeChannel.FromInteger(channelNumber),
						NFreeChannelOptionType.Cancel, "", NFreeSession.GetInstance().GetPlayerID());
		
		NFreeSession.GetInstance().DisconnectChannel(
				NFreeChannel.FromInteger(channelNumber),
				new NFreeSession.DelegateSelectChannel()
				{
					@Override
					public void onCallbackSelectChannel(NFreeResult result)
					{
						StringBuilder kBuilder = new StringBuilder();
						StringUtil.addIntValue(kBuilder, nHandler);
						StringUtil.addResultValue(kBuilder, result);
						StringUtil.addIntValue(kBuilder, kOption.GetChannel().GetChannelNumber());
						StringUtil.addIntValue(kBuilder, kOption.GetType().getValue());
						StringUtil.addStringValue(kBuilder, kOption.GetChannelID());
						StringUtil.addStringValue(kBuilder, kOption.GetPlayerID());
						
						NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_disconnect_channel_callback : "+kBuilder.toString());
						UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_disconnect_channel_callback", kBuilder.toString());
					}
				});
	}
	
	/**
	 * Builds the option from the raw Unity arguments, with channel and option type converted by
	 * FromInteger. The reply echoes that same option after the result, so Unity gets back what it
	 * sent plus the outcome.
	 */
	public static void nfree_channel_selectChannel(final int nHandler, int channelNumber, int channelOptionType, String channelID, String playerID)
	{
		NFreeLog.i("NFreeSDK", "nfree_channel_selectChannel => "+nHandler);
		final NFreeChannelOption kOption =
				new NFreeChannelOption(NFreeChannel.FromInteger(channelNumber),
						NFreeChannelOptionType.FromInteger(channelOptionType), channelID, playerID);
		
		NFreeSession.GetInstance().SelectChannel(kOption, new NFreeSession.DelegateSelectChannel()
		{
			@Override
			public void onCallbackSelectChannel(NFreeResult result)
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				StringUtil.addIntValue(kBuilder, kOption.GetChannel().GetChannelNumber());
				StringUtil.addIntValue(kBuilder, kOption.GetType().getValue());
				StringUtil.addStringValue(kBuilder, kOption.GetChannelID());
				StringUtil.addStringValue(kBuilder, kOption.GetPlayerID());
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_select_channel_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_select_channel_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * When the profile is null, only the handler and result are sent, with no empty placeholders.
	 * Unity must check the result before reading the player ID, Facebook ID and user name that
	 * follow on success.
	 */
	public static void nfree_facebook_request_my_profile(final int nHandler)
	{
		NFreeLog.i("NFreeSDK", "nfree_facebook_request_my_profile => "+nHandler);
		
		NFreeFacebook.GetInstance().RequestMyProfile(new NFreeFacebook.DelegateRequestMyProfile() 
		{
			@Override
			public void onCallback(NFreeResult result, NFreeFacebook.NFreeFacebookProfile myFacebookProfile) 
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				
				if(myFacebookProfile != null)
				{
					StringUtil.addStringValue(kBuilder, myFacebookProfile.GetPlayerID());
					StringUtil.addStringValue(kBuilder, myFacebookProfile.GetFacebookID());
					StringUtil.addStringValue(kBuilder, myFacebookProfile.GetUserName());
				}
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_facebook_request_my_profile_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_facebook_request_my_profile_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * Reply layout: handler, result, profile count, then player ID, Facebook ID and user name for
	 * each friend. A null list sends a count of 0.
	 */
	public static void nfree_facebook_request_game_friends(final int nHandler)
	{
		NFreeLog.i("NFreeSDK", "nfree_facebook_request_game_friends => "+nHandler);
		
		NFreeFacebook.GetInstance().RequestGameFriends(new NFreeFacebook.DelegateRequestGameFriends()
		{
			@Override
			public void onCallback(NFreeResult result,
					List<NFreeFacebook.NFreeFacebookProfile> listFacebookProfiles)
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				
				if(listFacebookProfiles != null)
				{
					StringUtil.addIntValue(kBuilder, listFacebookProfiles.size());
					for(NFreeFacebook.NFreeFacebookProfile facebookProfile : listFacebookProfiles)
					{
						StringUtil.addStringValue(kBuilder, facebookProfile.GetPlayerID());
						StringUtil.addStringValue(kBuilder, facebookProfile.GetFacebookID());
						StringUtil.addStringValue(kBuilder, facebookProfile.GetUserName());
					}
				}
				else
				{
					StringUtil.addIntValue(kBuilder, 0);
				}
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_facebook_request_game_friends_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_facebook_request_game_friends_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * Title and message go to the SDK unchanged. The reply carries only the handler and result,
	 * with no list of invited friends.
	 */
	public static void nfree_facebook_request_invite_friends(final int nHandler, String title, String message)
	{
		NFreeLog.i("NFreeSDK", "nfree_facebook_request_invite_friends => "+nHandler);
		
		NFreeFacebook.GetInstance().RequestInviteFriends(title, message, new NFreeFacebook.DelegateRequestInviteFriends()
		{
			@Override
			public void onCallback(NFreeResult result)
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_facebook_request_invite_friends_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_facebook_request_invite_friends_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * Uses the same three-strings-per-profile layout as the game-friends reply, with a count of 0
	 * when the list is null.
	 */
	public static void nfree_facebook_request_inviters(final int nHandler)
	{
		NFreeLog.i("NFreeSDK", "nfree_facebook_request_inviters => "+nHandler);
		
		NFreeFacebook.GetInstance().RequestInviters(new NFreeFacebook.DelegateRequestInviters()
		{
			@Override
			public void onCallback(NFreeResult result,
					List<NFreeFacebook.NFreeFacebookProfile> listFacebookProfiles)
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				
				if(listFacebookProfiles != null)
				{
					StringUtil.addIntValue(kBuilder, listFacebookProfiles.size());
					for(NFreeFacebook.NFreeFacebookProfile facebookProfile : listFacebookProfiles)
					{
						StringUtil.addStringValue(kBuilder, facebookProfile.GetPlayerID());
						StringUtil.addStringValue(kBuilder, facebookProfile.GetFacebookID());
						StringUtil.addStringValue(kBuilder, facebookProfile.GetUserName());
					}
				}
				else
				{
					StringUtil.addIntValue(kBuilder, 0);
				}
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_facebook_request_inviters_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_facebook_request_inviters_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * All four text arguments go straight to the SDK. The reply carries only the handler and
	 * result.
	 */
	public static void nfree_facebook_post_status_update(final int nHandler, String title, String caption, String description, String linkUrl)
	{
		NFreeLog.i("NFreeSDK", "nfree_facebook_post_status_update => "+nHandler);
		
		NFreeFacebook.GetInstance().RequestPostStatusUpdate(title, caption, description, linkUrl,
				new NFreeFacebook.DelegatePostStatusUpdate()
				{
					@Override
					public void onCallback(NFreeResult result)
					{
						StringBuilder kBuilder = new StringBuilder();
						StringUtil.addIntValue(kBuilder, nHandler);
						StringUtil.addResultValue(kBuilder, result);
						
						NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_facebook_post_status_update_callback : "+kBuilder.toString());
						UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_facebook_post_status_update_callback", kBuilder.toString());
					}
				});
	}
	
	/**
	 * The sign-in reply carries only the handler and result. A later loss of connection is
	 * reported separately as nfree_gpgs_disconnected by onActivityResult.
	 */
	public static void nfree_gpgs_signin(final int nHandler)
	{
		NFreeLog.i("NFreeSDK", "nfree_gpgs_signin");		
		
		NFreeGooglePlus.GetInstance().SignIn(new NFreeSocial.DelegateConnect()
		{
			@Override
			public void onCallbackConnect(NFreeResult result)
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_gpgs_sign_in_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_gpgs_sign_in_callback", kBuilder.toString());
			}
		});
	}
	
	
	/**
	 * Sends no callback to Unity.
	 */
	public static void nfree_gpgs_signout()
	{
		NFreeLog.i("NFreeSDK", "nfree_gpgs_signout");		
		
		NFreeGooglePlus.GetInstance().SignOut();
	}
	
	/**
	 * Returns the SDK's boolean right away. If the leaderboard screen later ends with
	 * RESULT_RECONNECT_REQUIRED under RC_LEADERBOARD, onActivityResult sends
	 * nfree_gpgs_disconnected.
	 */
	public static boolean nfree_gpgs_show_leaderboard_ui(String leaderboardID)
	{
		NFreeLog.i("NFreeSDK", "nfree_gpgs_show_leaderboard_ui => "+leaderboardID);		
		
		return NFreeGooglePlus.GetInstance().ShowLeaderBoardUI(leaderboardID);
	}
	
	/**
	 * Returns the SDK's boolean right away. An RC_ACHIEVEMENT result of RESULT_RECONNECT_REQUIRED
	 * is reported later through onActivityResult.
	 */
	public static boolean nfree_gpgs_show_achievement_ui()
	{
		NFreeLog.i("NFreeSDK", "nfree_gpgs_show_achievement_ui");		
		
		return NFreeGooglePlus.GetInstance().ShowAchievementUI();
	}
	
	/**
	 * Passes the integer score unchanged and returns the SDK's boolean. This call sends no Unity
	 * message.
	 */
	public static boolean nfree_gpgs_report_score(String leaderboardID, int score)
	{
		NFreeLog.i("NFreeSDK", "nfree_gpgs_report_score => LeaderboardID["+leaderboardID+"] Score["+score+"]");		
		
		return NFreeGooglePlus.GetInstance().ReportScore(leaderboardID, score);
	}
	
	/**
	 * Passes percentComplete unchanged, with no range check here, and returns the SDK's boolean.
	 */
	public static boolean nfree_gpgs_report_achievement(String achievementID, int percentComplete)
	{
		NFreeLog.i("NFreeSDK", "nfree_gpgs_report_achievement => ID["+achievementID+"] Percentage["+percentComplete+"]");		
		
		return NFreeGooglePlus.GetInstance().ReportAchievement(achievementID, percentComplete);
	}
	
	/**
	 * Shows or hides the progress indicator depending on isProcessing. No reply is sent to Unity.
	 */
	public static void nfree_dialog_show_process(boolean isProcessing)
	{
		NFreeLog.i("NFreeSDK", "nfree_dialog_show_process => "+isProcessing);
		
		NFreeDialog.GetInstance().ShowProcess(isProcessing);
	}
	
	/**
	 * Returns the dialog ID synchronously. The later reply starts with that dialog ID rather than
	 * a handler, followed by the NFreeDialogResult value. All four select and submit variants post
	 * to nfree_dialog_result_callback, so Unity tells them apart only by dialog ID.
	 */
	public static int nfree_dialog_show_select_dialog(String message, boolean isCloseable)
	{
		NFreeLog.i("NFreeSDK", "nfree_dialog_show_select_dialog");
		
		return NFreeDialog.GetInstance().ShowSelectDialog(message, isCloseable, new NFreeDialog.DelegateDialogResult()
		{
			@Override
			public void onCallback(int dialogId, NFreeDialogResult dialogResult)
			{
				StringBuilder kBuilder = new StringBuilder();
				
				StringUtil.addIntValue(kBuilder, dialogId);
				StringUtil.addIntValue(kBuilder, dialogResult.getValue());
				
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_dialog_result_callback", kBuilder.toString());
			}
			
		});
	}
	/**
	 * Same reply as nfree_dialog_show_select_dialog. The extra string goes to the SDK as the
	 * positive-button text.
	 */
	public static int nfree_dialog_show_select_dialog_with_title(String message, String positive, boolean isCloseable)
	{
		NFreeLog.i("NFreeSDK", "nfree_dialog_show_select_dialog_with_title");
		
		return NFreeDialog.GetInstance().ShowSelectDialog(message, positive, isCloseable, new NFreeDialog.DelegateDialogResult()
		{
			@Override
			public void onCallback(int dialogId, NFreeDialogResult dialogResult)
			{
				StringBuilder kBuilder = new StringBuilder();
				
				StringUtil.addIntValue(kBuilder, dialogId);
				StringUtil.addIntValue(kBuilder, dialogResult.getValue());
				
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_dialog_result_callback", kBuilder.toString());
			}
			
		});
	}
	
	/**
	 * Returns the dialog ID and reports the choice through the shared nfree_dialog_result_callback
	 * as dialog ID then result value.
	 */
	public static int nfree_dialog_show_submit_dialog(String message, boolean isCloseable)
	{
		NFreeLog.i("NFreeSDK", "nfree_dialog_show_submit_dialog");
		
		return NFreeDialog.GetInstance().ShowSubmitDialog(message, isCloseable, new NFreeDialog.DelegateDialogResult()
		{
			@Override
			public void onCallback(int dialogId, NFreeDialogResult dialogResult)
			{
				StringBuilder kBuilder = new StringBuilder();
				
				StringUtil.addIntValue(kBuilder, dialogId);
				StringUtil.addIntValue(kBuilder, dialogResult.getValue());
				
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_dialog_result_callback", kBuilder.toString());
			}
			
		});
	}
	
	/**
	 * Like the submit dialog, with a title, and with the same dialog-ID-first reply.
	 */
	public static int nfree_dialog_show_submit_dialog_with_title(String title, String message, boolean isCloseable)
	{
		NFreeLog.i("NFreeSDK", "nfree_dialog_show_submit_dialog_with_title");
		
		return NFreeDialog.GetInstance().ShowSubmitDialog(title, message, isCloseable, new NFreeDialog.DelegateDialogResult()
		{
			@Override
			public void onCallback(int dialogId, NFreeDialogResult dialogResult)
			{
				StringBuilder kBuilder = new StringBuilder();
				
				StringUtil.addIntValue(kBuilder, dialogId);
				StringUtil.addIntValue(kBuilder, dialogResult.getValue());
				
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_dialog_result_callback", kBuilder.toString());
			}
			
		});
	}
	
	/**
	 * No listener is passed, so this dialog never produces a nfree_dialog_result_callback. Only
	 * the returned ID is available, for example for nfree_dialog_dismiss_dialog.
	 */
	public static int nfree_dialog_show_close_dialog(String message, String positive, boolean isCloseable)
	{
		NFreeLog.i("NFreeSDK", "nfree_dialog_show_close_dialog");
		
		return NFreeDialog.GetInstance().ShowCloseDialog(message, positive, isCloseable);
	}
	
	
	/**
	 * Takes an ID returned by one of the show methods above.
	 */
	public static void nfree_dialog_dismiss_dialog(int dialogID)
	{
		NFreeLog.i("NFreeSDK", "nfree_dialog_dismiss_dialog");
		
		NFreeDialog.GetInstance().DissmissDialog(dialogID);
	}
	
	/**
	 * Sets the OK, No and Yes button labels on the shared NFreeDialog instance.
	 */
	public static void nfree_dialog_set_label(String okLabel, String noLabel, String yesLabel)
	{
		NFreeLog.i("NFreeSDK", "nfree_dialog_set_label");
		
		NFreeDialog.GetInstance().SetLabel(okLabel, noLabel, yesLabel);
	}
	
	/**
	 * The channel number and key go to billing unchanged. The reply carries only the handler and
	 * result.
	 */
	public static void nfree_iap_createIAP(final int nHandler, int channelNumber, String key)
	{
		NFreeLog.i("NFreeSDK", "nfree_iap_createIAP => "+nHandler);
		
		NFreeIAP.GetInstance().CreateIAP(channelNumber, key, new NFreeIAPBase.DelegateCreateIAP()
		{
			@Override
			public void onCallback(NFreeResult result)
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_iap_createIAP_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_iap_createIAP_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * Logs at debug level rather than info, like the other billing calls do. The reply carries
	 * only the handler and result.
	 */
	public static void nfree_iap_status(final int nHandler, int statusNumber)
	{
		NFreeLog.d("NFreeSDK", "nfree_iap_status => "+nHandler);

		NFreeIAP.GetInstance().StatusIAP(statusNumber,new NFreeIAPBase.DelegateStatusIAP() {
			
			@Override
			public void onCallback(NFreeResult result) {
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_iap_status_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_iap_status_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * The ten purchase fields are added only when the result is SUCCESS. Any other result sends
	 * just the handler and result. Field order: player ID, order ID, TID, package name, product
	 * ID, purchase time as a long, purchase state as an int, token, original JSON, signature.
	 */
	public static void nfree_iap_buy_item(final int nHandler, String productID)
	{
		NFreeLog.i("NFreeSDK", "nfree_iap_buy_item => "+nHandler);
		
		NFreeIAP.GetInstance().BuyItem(productID, new NFreeIAPBase.DelegateBuyItem()
		{
			@Override
			public void onCallback(NFreeResult result, NFreePurchaseItem purchaseItem)
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				
				if(result == NFreeResult.SUCCESS)
				{
					StringUtil.addStringValue(kBuilder, purchaseItem.GetPlayerID());
					StringUtil.addStringValue(kBuilder, purchaseItem.GetOrderID());
					StringUtil.addStringValue(kBuilder, purchaseItem.GetTID());
					StringUtil.addStringValue(kBuilder, purchaseItem.GetPackageName());
					StringUtil.addStringValue(kBuilder, purchaseItem.GetProductID());
					StringUtil.addLongValue(kBuilder, purchaseItem.GetPurchaseTime());
					StringUtil.addIntValue(kBuilder, purchaseItem.GetPurchaseState());
					StringUtil.addStringValue(kBuilder, purchaseItem.GetToken());
					StringUtil.addStringValue(kBuilder, purchaseItem.GetOriginalJson());
					StringUtil.addStringValue(kBuilder, purchaseItem.GetSignature());
				}
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_iap_buy_item_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_iap_buy_item_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * Same ten-field success layout and the same nfree_iap_buy_item_callback message name as
	 * nfree_iap_buy_item. Unity can tell the two replies apart only by handler.
	 */
	public static void nfree_iap_buy_item_with_tid(final int nHandler, String productID, String tid)
	{
		NFreeLog.i("NFreeSDK", "nfree_iap_buy_item_with_tid => "+nHandler);
		
		NFreeIAP.GetInstance().BuyItemWithTID(productID, tid, new NFreeIAPBase.DelegateBuyItem()
		{
			@Override
			public void onCallback(NFreeResult result, NFreePurchaseItem purchaseItem)
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				
				if(result == NFreeResult.SUCCESS)
				{
					StringUtil.addStringValue(kBuilder, purchaseItem.GetPlayerID());
					StringUtil.addStringValue(kBuilder, purchaseItem.GetOrderID());
					StringUtil.addStringValue(kBuilder, purchaseItem.GetTID());
					StringUtil.addStringValue(kBuilder, purchaseItem.GetPackageName());
					StringUtil.addStringValue(kBuilder, purchaseItem.GetProductID());
					StringUtil.addLongValue(kBuilder, purchaseItem.GetPurchaseTime());
					StringUtil.addIntValue(kBuilder, purchaseItem.GetPurchaseState());
					StringUtil.addStringValue(kBuilder, purchaseItem.GetToken());
					StringUtil.addStringValue(kBuilder, purchaseItem.GetOriginalJson());
					StringUtil.addStringValue(kBuilder, purchaseItem.GetSignature());
				}
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_iap_buy_item_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_iap_buy_item_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * Unlike the buy replies, this one always contains all ten purchase fields, whatever the
	 * result.
	 */
	public static void nfree_iap_verify_item(final int nHandler, String tid)
	{
		NFreeLog.i("NFreeSDK", "nfree_iap_verify_item => "+nHandler);
		
		NFreeIAP.GetInstance().VerifyItem(tid, new NFreeIAPBase.DelegateVerifyItem()
		{
			@Override
			public void onCallback(NFreeResult result, NFreePurchaseItem purchaseItem)
			{
				// A missing purchase is swapped for a new empty NFreePurchaseItem, so the reply
				// layout does not change when verification fails.
				if(purchaseItem == null)
				{
					purchaseItem = new NFreePurchaseItem();
				}
				
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				StringUtil.addStringValue(kBuilder, purchaseItem.GetPlayerID());
				StringUtil.addStringValue(kBuilder, purchaseItem.GetOrderID());
				StringUtil.addStringValue(kBuilder, purchaseItem.GetTID());
				StringUtil.addStringValue(kBuilder, purchaseItem.GetPackageName());
				StringUtil.addStringValue(kBuilder, purchaseItem.GetProductID());
				StringUtil.addLongValue(kBuilder, purchaseItem.GetPurchaseTime());
				StringUtil.addIntValue(kBuilder, purchaseItem.GetPurchaseState());
				StringUtil.addStringValue(kBuilder, purchaseItem.GetToken());
				StringUtil.addStringValue(kBuilder, purchaseItem.GetOriginalJson());
				StringUtil.addStringValue(kBuilder, purchaseItem.GetSignature());
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_iap_verify_item_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_iap_verify_item_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * Only a SUCCESS result adds the count and ten fields per purchase, in the same order as the
	 * buy reply. Any other result sends a count of 0, even if a list came back. Example with one
	 * pending purchase: handler, result, 1, then its ten fields.
	 */
	public static void nfree_iap_get_remain_transaction(final int nHandler)
	{
		NFreeLog.i("NFreeSDK", "nfree_iap_get_remain_transaction => "+nHandler);
		
		NFreeIAP.GetInstance().GetRemainTransaction(new NFreeIAPBase.DelegateGetRemainTransaction()
		{
			@Override
			public void onCallback(NFreeResult result, List<NFreePurchaseItem> purchaseList)
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				
				if(result == NFreeResult.SUCCESS)
				{
					StringUtil.addIntValue(kBuilder, purchaseList.size());
					for(NFreePurchaseItem purchaseItem : purchaseList)
					{
						StringUtil.addStringValue(kBuilder, purchaseItem.GetPlayerID());
						StringUtil.addStringValue(kBuilder, purchaseItem.GetOrderID());
						StringUtil.addStringValue(kBuilder, purchaseItem.GetTID());
						StringUtil.addStringValue(kBuilder, purchaseItem.GetPackageName());
						StringUtil.addStringValue(kBuilder, purchaseItem.GetProductID());
						StringUtil.addLongValue(kBuilder, purchaseItem.GetPurchaseTime());
						StringUtil.addIntValue(kBuilder, purchaseItem.GetPurchaseState());
						StringUtil.addStringValue(kBuilder, purchaseItem.GetToken());
						StringUtil.addStringValue(kBuilder, purchaseItem.GetOriginalJson());
						StringUtil.addStringValue(kBuilder, purchaseItem.GetSignature());
						
						// Logs each pending purchase separately at debug level, in addition to the
						// full payload logged below.
						NFreeLog.d("NFreeSDK", "GetRemainTransaction : "+purchaseItem.toString());
					}
				}
				else
				{
					StringUtil.addIntValue(kBuilder, 0);
				}
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_iap_get_remain_transaction_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_iap_get_remain_transaction_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * isOnline goes to billing unchanged. The reply carries only the handler and result, not the
	 * consumed item.
	 */
	public static void nfree_iap_consume_item(final int nHandler, String tid, boolean isOnline)
	{
		NFreeLog.i("NFreeSDK", "nfree_iap_consume_item => "+nHandler+" TID => "+tid);
		
		NFreeIAP.GetInstance().ConsumeItem(tid, isOnline, new NFreeIAPBase.DelegateConsumeItem()
		{
			@Override
			public void onCallback(NFreeResult result)
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_iap_consume_item_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_iap_consume_item_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * On SUCCESS the reply adds a count, then eight strings per SKU: item type, product key,
	 * product ID, type, price, title, description and raw data. Any other result sends a count of
	 * 0. This reply is not logged.
	 */
	public static void nfree_iap_get_sku_list(final int nHandler)
	{
		NFreeLog.i("NFreeSDK", "nfree_iap_get_sku_list => "+nHandler);
		
		NFreeIAP.GetInstance().GetSkuList(new NFreeIAPBase.DelegateGetSkuList()
		{
			@Override
			public void onCallback(NFreeResult result, List<NFreeSkuItem> purchaseList)
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				
				if(result == NFreeResult.SUCCESS)
				{
					StringUtil.addIntValue(kBuilder, purchaseList.size());
					for(NFreeSkuItem purchaseItem : purchaseList)
					{
						StringUtil.addStringValue(kBuilder, purchaseItem.GetItemType());
						StringUtil.addStringValue(kBuilder, purchaseItem.GetProductKey());
						StringUtil.addStringValue(kBuilder, purchaseItem.GetProductID());
						StringUtil.addStringValue(kBuilder, purchaseItem.GetType());
						StringUtil.addStringValue(kBuilder, purchaseItem.GetPrice());
						StringUtil.addStringValue(kBuilder, purchaseItem.GetTitle());
						StringUtil.addStringValue(kBuilder, purchaseItem.GetDesc());
						StringUtil.addStringValue(kBuilder, purchaseItem.GetRawData());
					}
				}
				else
				{
					StringUtil.addIntValue(kBuilder, 0);
				}
				
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_iap_get_sku_list_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * Returns whatever NFreeUtils reads from the clipboard.
	 */
	public static String nfree_get_clipboardText()
	{
		NFreeLog.i("NFreeSDK", "nfree_get_clipboardText");
		return NFreeUtils.GetClipboardString();
	}
	
	/**
	 * The toast text goes along with the data, so NFreeUtils handles any notice shown after
	 * copying.
	 */
	public static void nfree_copy_to_clipboard(String data, String toastMsg)
	{
		NFreeLog.i("NFreeSDK", "nfree_copy_to_clipboard => Data["+data+"] ToastMsg["+toastMsg+"]");
		NFreeUtils.CopyToClipBoard(data, toastMsg);
	}
	
	/**
	 * Returns the app package name from NFreeUtils despite the method's spelling.
	 */
	public static String nfree_get_packet_name()
	{
		NFreeLog.i("NFreeSDK", "nfree_get_packet_name");
		return NFreeUtils.GetPackageName();
	}
	
	public static String nfree_get_bundle_version()
	{
		NFreeLog.i("NFreeSDK", "nfree_get_bundle_version");
		return NFreeUtils.GetVersionInfo();
	}
	
	public static String nfree_get_sha_hash()
	{
		NFreeLog.i("NFreeSDK", "nfree_get_sha_hash");
		return NFreeUtils.GetMyKeyHash();
	}
	
	/**
	 * Sends no reply to Unity before NFreeUtils quits the app.
	 */
	public static void nfree_quit_app()
	{
		NFreeLog.i("NFreeSDK", "nfree_quit_app");
		
		NFreeUtils.QuitApp();
	}
	
	/**
	 * Each view event sends the handler followed by a state code: 0 opened, 1 closed, 2 failed, 3
	 * rewarded.
	 */
	public static void nfree_show_cs_inquiry(final int nHandler, String szInquiry)
	{
		NFreeLog.i("NFreeSDK", "nfree_show_cs_inquiry => Title : "+szInquiry);
		
		NFreeUIView.ShowCSInquiryView(szInquiry, new NFreeViewManager.DelegateShowListener()
		{
			// Each of the four listener methods builds the same two-value reply and differs only
			// in the state code.
			@Override
			public void OnClosed()
			{
				StringBuilder strBuilder = new StringBuilder();
				StringUtil.addIntValue(strBuilder, nHandler);
				StringUtil.addIntValue(strBuilder, 1);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_cs_inquiry_callback : 1");
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_cs_inquiry_callback", strBuilder.toString());
			}
			
			@Override
			public void OnFailed()
			{
				StringBuilder strBuilder = new StringBuilder();
				StringUtil.addIntValue(strBuilder, nHandler);
				StringUtil.addIntValue(strBuilder, 2);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_cs_inquiry_callback : 2");
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_cs_inquiry_callback", strBuilder.toString());
			}
			
			@Override
			public void OnOpened()
			{
				StringBuilder strBuilder = new StringBuilder();
				StringUtil.addIntValue(strBuilder, nHandler);
				StringUtil.addIntValue(strBuilder, 0);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_cs_inquiry_callback : 0");
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_cs_inquiry_callback", strBuilder.toString());
			}
			
			@Override
			public void OnRewarded()
			{
				StringBuilder strBuilder = new StringBuilder();
				StringUtil.addIntValue(strBuilder, nHandler);
				StringUtil.addIntValue(strBuilder, 3);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_cs_inquiry_callback : 3");
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_cs_inquiry_callback", strBuilder.toString());
			}
		});
	}
	
	/**
	 * Uses the same four state codes as the CS inquiry view. useCloseButton goes to the view
	 * unchanged.
	 */
	public static void nfree_show_promotion(final int nHandler,  boolean useCloseButton)
	{
		NFreeLog.i("NFreeSDK", "nfree_show_promotion => "+nHandler);
		
		NFreeUIView.ShowPromotionView(useCloseButton, new NFreeViewManager.DelegateShowListener()
		{
			@Override
			public void OnClosed()
			{
				StringBuilder strBuilder = new StringBuilder();
				StringUtil.addIntValue(strBuilder, nHandler);
				StringUtil.addIntValue(strBuilder, 1);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_promotion_callback : 1");
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_promotion_callback", strBuilder.toString());
			}
			
			@Override
			public void OnFailed()
			{
				StringBuilder strBuilder = new StringBuilder();
				StringUtil.addIntValue(strBuilder, nHandler);
				StringUtil.addIntValue(strBuilder, 2);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_promotion_callback : 2");
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_promotion_callback", strBuilder.toString());
			}
			
			@Override
			public void OnOpened()
			{
				StringBuilder strBuilder = new StringBuilder();
				StringUtil.addIntValue(strBuilder, nHandler);
				StringUtil.addIntValue(strBuilder, 0);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_promotion_callback : 0");
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_promotion_callback", strBuilder.toString());
			}
			
			@Override
			public void OnRewarded()
			{
				StringBuilder strBuilder = new StringBuilder();
				StringUtil.addIntValue(strBuilder, nHandler);
				StringUtil.addIntValue(strBuilder, 3);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_promotion_callback : 3");
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_promotion_callback", strBuilder.toString());
			}
		});
	}
	
	/**
	 * The log labels the URL as a title. The view receives useCloseButton and the URL and reports
	 * the same four state codes.
	 */
	public static void nfree_show_notice(final int nHandler, boolean useCloseButton, String szURL)
	{
		NFreeLog.i("NFreeSDK", "nfree_show_notice => Title : " + szURL);
		
		NFreeUIView.ShowNoticeView(useCloseButton, szURL, new NFreeViewManager.DelegateShowListener()
		{
			@Override
			public void OnClosed()
			{
				StringBuilder strBuilder = new StringBuilder();
				StringUtil.addIntValue(strBuilder, nHandler);
				StringUtil.addIntValue(strBuilder, 1);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_notice_callback : 1");
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_notice_callback", strBuilder.toString());
			}
			
			@Override
			public void OnFailed()
			{
				StringBuilder strBuilder = new StringBuilder();
				StringUtil.addIntValue(strBuilder, nHandler);
				StringUtil.addIntValue(strBuilder, 2);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_notice_callback : 2");
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_notice_callback", strBuilder.toString());
			}
			
			@Override
			public void OnOpened()
			{
				StringBuilder strBuilder = new StringBuilder();
				StringUtil.addIntValue(strBuilder, nHandler);
				StringUtil.addIntValue(strBuilder, 0);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_notice_callback : 0");
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_notice_callback", strBuilder.toString());
			}
			
			@Override
			public void OnRewarded()
			{
				StringBuilder strBuilder = new StringBuilder();
				StringUtil.addIntValue(strBuilder, nHandler);
				StringUtil.addIntValue(strBuilder, 3);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_notice_callback : 3");
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_notice_callback", strBuilder.toString());
			}
		});
	}
	
	/**
	 * URL, data, close-button flag and reward option go to the view unchanged. Code 3 (rewarded)
	 * is sent when the view calls OnRewarded.
	 */
	public static void nfree_show_base(final int nHandler, String szURL, String szData, boolean useCloseButton, boolean rewardOption)
	{
		NFreeLog.i("NFreeSDK", "nfree_show_base => Title : "+szURL);
		
		NFreeUIView.ShowBaseView(szURL, szData, useCloseButton, rewardOption, new NFreeViewManager.DelegateShowListener()
		{
			@Override
			public void OnClosed()
			{
				StringBuilder strBuilder = new StringBuilder();
				StringUtil.addIntValue(strBuilder, nHandler);
				StringUtil.addIntValue(strBuilder, 1);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_base_callback : 1");
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_base_callback", strBuilder.toString());
			}
			
			@Override
			public void OnFailed()
			{
				StringBuilder strBuilder = new StringBuilder();
				StringUtil.addIntValue(strBuilder, nHandler);
				StringUtil.addIntValue(strBuilder, 2);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_base_callback : 2");
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_base_callback", strBuilder.toString());
			}
			
			@Override
			public void OnOpened()
			{
				StringBuilder strBuilder = new StringBuilder();
				StringUtil.addIntValue(strBuilder, nHandler);
				StringUtil.addIntValue(strBuilder, 0);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_base_callback : 0");
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_base_callback", strBuilder.toString());
			}
			
			@Override
			public void OnRewarded()
			{
				StringBuilder strBuilder = new StringBuilder();
				StringUtil.addIntValue(strBuilder, nHandler);
				StringUtil.addIntValue(strBuilder, 3);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_base_callback : 3");
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_base_callback", strBuilder.toString());
			}
		});
	}
	
	/**
	 * Reply layout: handler, result, coupon count, then four fields per coupon: key as a long,
	 * reward item index, consumed flag and reward message. Example with one coupon: handler,
	 * result, 1, key, index, flag, message.
	 */
	public static void nfree_show_coupon(final int nHandler, String szInquiry, boolean isConsume)
	{
		NFreeLog.i("NFreeSDK", "nfree_show_coupon => Title : "+szInquiry);
		
		NFreeCoupon.ShowCouponView(szInquiry, isConsume, new NFreeCoupon.DelegateShowCoupon()
		{
			@Override
			public void onCallback(NFreeResult result, List<NFreeCouponInfo> listCouponInfo)
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				
				// A null list is treated as size 0, so the count is always written and the loop
				// does not run.
				int nSize = listCouponInfo != null ? listCouponInfo.size() : 0;
				StringUtil.addIntValue(kBuilder,nSize);
				
				for(int i = 0; i < nSize; i++)
				{
					NFreeCouponInfo couponInfo = listCouponInfo.get(i);
					StringUtil.addLongValue(kBuilder,couponInfo.GetKey());
					StringUtil.addIntValue(kBuilder,couponInfo.GetRewardItemIndex());
					StringUtil.addBooleanValue(kBuilder,couponInfo.IsConsumed());
					StringUtil.addStringValue(kBuilder, couponInfo.GetRewardItemMsg());
				}
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_coupon_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_coupon_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * Returns the value from NFreeUtils with no logging.
	 */
	public static String nfree_get_country_code()
	{
		return NFreeUtils.GetCountryCode();
	}
	
	public static String nfree_get_language_code()
	{
		return NFreeUtils.GetLanguageCode();
	}
	
	/**
	 * Same delegate type and same four-fields-per-coupon layout as nfree_show_coupon, but sent
	 * under nfree_get_coupon_remain_transaction_callback.
	 */
	public static void nfree_get_coupon_remain_transaction(final int nHandler, boolean isConsume)
	{
		NFreeLog.i("NFreeSDK", "nfree_get_coupon_remain_transaction IsConsume => "+isConsume);
		
		NFreeCoupon.GetRemainTransaction(isConsume, new NFreeCoupon.DelegateShowCoupon()
		{
			@Override
			public void onCallback(NFreeResult result, List<NFreeCouponInfo> listCouponInfo)
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				
				int nSize = listCouponInfo != null ? listCouponInfo.size() : 0;
				
				StringUtil.addIntValue(kBuilder,nSize);
				
				for(int i = 0; i < nSize; i++)
				{
					NFreeCouponInfo couponInfo = listCouponInfo.get(i);
					StringUtil.addLongValue(kBuilder,couponInfo.GetKey());
					StringUtil.addIntValue(kBuilder,couponInfo.GetRewardItemIndex());
					StringUtil.addBooleanValue(kBuilder,couponInfo.IsConsumed());
					StringUtil.addStringValue(kBuilder, couponInfo.GetRewardItemMsg());
				}
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_get_coupon_remain_transaction_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_get_coupon_remain_transaction_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * The reply always adds the four coupon fields after the result, in the same order as the list
	 * replies, with no count because only one coupon is involved.
	 */
	public static void nfree_verify_coupon(final int nHandler, long couponKey)
	{
		NFreeLog.i("NFreeSDK", "nfree_verify_coupon Key => "+couponKey);
		
		NFreeCoupon.VerifyCoupon(couponKey, new NFreeCoupon.DelegateCoupon() 
		{	
			@Override
			public void onCallback(NFreeResult result, NFreeCouponInfo couponInfo) 
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				StringUtil.addLongValue(kBuilder,couponInfo.GetKey());
				StringUtil.addIntValue(kBuilder,couponInfo.GetRewardItemIndex());
				StringUtil.addBooleanValue(kBuilder,couponInfo.IsConsumed());
				StringUtil.addStringValue(kBuilder, couponInfo.GetRewardItemMsg());
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_verify_coupon_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_verify_coupon_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * Same single-coupon layout as nfree_verify_coupon, sent under nfree_consume_coupon_callback.
	 */
	public static void nfree_consume_coupon(final int nHandler, long couponKey)
	{
		NFreeLog.i("NFreeSDK", "nfree_consume_coupon Key => "+couponKey);
		
		NFreeCoupon.ConsumeCoupon(couponKey, new NFreeCoupon.DelegateCoupon() 
		{	
			@Override
			public void onCallback(NFreeResult result, NFreeCouponInfo couponInfo) 
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				StringUtil.addLongValue(kBuilder,couponInfo.GetKey());
				StringUtil.addIntValue(kBuilder,couponInfo.GetRewardItemIndex());
				StringUtil.addBooleanValue(kBuilder,couponInfo.IsConsumed());
				StringUtil.addStringValue(kBuilder, couponInfo.GetRewardItemMsg());
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_consume_coupon_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_consume_coupon_callback", kBuilder.toString());
			}
		});
	}
	/**
	 * Schedules the notification id after delayTime seconds. Returns the alarm's request code from
	 * SendLocalPush, which is what nfree_cancelLocalNotification expects.
	 */
	public static int nfree_setLocalNotification(int id, int delayTime, String szNotiTitle, String szNotiMsg, String ticker, boolean isSound)
	{
		// SendLocalPush takes the delay first and the ID second, the reverse of this method's
		// parameter order.
		return NFreePush.SendLocalPush(delayTime, id, szNotiTitle, szNotiMsg, ticker, isSound);
	}
	
	/**
	 * Returns the SDK's boolean for the given request code.
	 */
	public static boolean nfree_cancelLocalNotification(int id)
	{
		return NFreePush.CancelLocalPush(id);
	}
	
	/**
	 * Passes the on/off choice to the SDK. The reply carries only the handler and result, not the
	 * new setting.
	 */
	public static void nfree_setUsePushNotification(final int nHandler, boolean isUse)
	{
		NFreeLog.i("NFreeSDK", "nfree_setUsePushNotification => "+nHandler);
		
		NFreePush.SetUsePush(isUse, new NFreePush.DeligatePush() 
		{	
			@Override
			public void onCallbackPush(NFreeResult result) 
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_set_use_push_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_set_use_push_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * The reply is handler, result, then the stored push setting as a boolean read from the SDK
	 * callback.
	 */
	public static void nfree_getUsePushNotification(final int nHandler,boolean isUse)
	{
		NFreeLog.i("NFreeSDK", "nfree_getUsePushNotification => "+nHandler);
		
		NFreePush.GetUsePush(new NFreePush.DeligateGetPush() 
		{
			@Override
			public void onCallbackPush(NFreeResult result, boolean usePush) 
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				StringUtil.addBooleanValue(kBuilder,usePush);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_get_use_push_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_get_use_push_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * All message arguments go to SendGCM unchanged. The reply is sent as nfree_send_gcm_callback
	 * with only the handler and result.
	 */
	public static void nfree_sendPushNotification(final int nHandler,String token, int validTime, String szInquiry, String szAlert, String szLink,boolean isSound)
	{
		NFreeLog.i("NFreeSDK", "nfree_sendPushNotification => "+nHandler);
		
		NFreePush.SendGCM(token, validTime, szInquiry, szAlert, szLink, isSound, new NFreePush.DeligatePush()
		{
			@Override
			public void onCallbackPush(NFreeResult result) 
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_send_gcm_callback : "+kBuilder.toString());
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_send_gcm_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * Duration is passed straight to NFreeUtils, which in Android's Toast API is usually
	 * LENGTH_SHORT or LENGTH_LONG.
	 */
	public static void nfree_show_toast_message(String msg, int duration)
	{	
		NFreeLog.i("NFreeSDK", "nfree_show_toast_message => "+msg);
		NFreeUtils.ShowToastMessage(msg, duration);
	}
	
	/**
	 * gameKey is not sent with the log. It is only appended to the reply after the result, so
	 * Unity can match the reply to its log entry. Category, action and value go to SendGameLog.
	 */
	public static void nfree_send_game_log(final int nHandler,final String gameKey, String category, String action, String value)
	{
		NFreeLog.i("NFreeSDK", "nfree_send_game_log : " +nHandler);
		
		NFreeLog.SendGameLog(category, action, value, new NFreeLog.DelegateSendGameLog() {
			
			@Override
			public void onCallback(NFreeResult result) {
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addResultValue(kBuilder, result);
				StringUtil.addStringValue(kBuilder, gameKey);

				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_send_game_log_callback", kBuilder.toString());
			}
		});
	}
	
	/**
	 * 계정 보기 권한
	 */
	public static void nfree_permission_account(int nHandler, String szToast)
	{
		// Both values are stored before any branch runs, because the request path finishes later
		// in onRequestPermissionsResult, which needs them.
		m_szErrorToast = szToast;
		m_PermissionHandler = nHandler;

		// An empty toast string is replaced with the app's getAccount string resource.
		if(szToast.length() == 0)
		{
			m_szErrorToast = Instance.getString(R.string.getAccount);
		}

		// When the permission is already granted, Unity gets true at once and no system dialog is
		// shown.
		if ( ActivityCompat.checkSelfPermission(Instance, requestPermission) != PackageManager.PERMISSION_GRANTED ) 
		{
			// When Android says a rationale should be shown, the code does not ask again. It shows
			// the toast and reports false straight away.
			if ( ActivityCompat.shouldShowRequestPermissionRationale(Instance, Manifest.permission.GET_ACCOUNTS ) ) 
			{
				NFreeUtils.ShowToastMessage(m_szErrorToast, Toast.LENGTH_SHORT);
				
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, nHandler);
				StringUtil.addBooleanValue(kBuilder, false);

				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_permission_account_callback", kBuilder.toString());
			} 
			else 
			{
				// The answer comes back later in onRequestPermissionsResult under
				// REQUEST_CODE_GET_ACCOUNTS.
				ActivityCompat.requestPermissions( Instance, new String[]{ requestPermission }, REQUEST_CODE_GET_ACCOUNTS );
			}
		}
		else 
		{
			StringBuilder kBuilder = new StringBuilder();
			StringUtil.addIntValue(kBuilder, nHandler);
			StringUtil.addBooleanValue(kBuilder, true);

			UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_permission_account_callback", kBuilder.toString());
		}
		
	}
	
	/**
	 * Success requires exactly one result and that it is PERMISSION_GRANTED. An empty array, as
	 * when the request is interrupted, falls to the denied branch, which shows the stored toast
	 * and sends false. Both replies use the stored handler, not a value from the system callback.
	 */
	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) 
	{
		NFreeLog.d("NFreeSDK", "Permission is "+ requestCode);
		
		if ( requestCode == REQUEST_CODE_GET_ACCOUNTS ) 
		{
			if ( grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) 
			{
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, m_PermissionHandler);
				StringUtil.addBooleanValue(kBuilder, true);
				
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_permission_account_callback", kBuilder.toString());
			}
			else 
			{
				NFreeUtils.ShowToastMessage(this, m_szErrorToast, Toast.LENGTH_SHORT);
				
				StringBuilder kBuilder = new StringBuilder();
				StringUtil.addIntValue(kBuilder, m_PermissionHandler);
				StringUtil.addBooleanValue(kBuilder, false);
				
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_permission_account_callback", kBuilder.toString());
			}
		}
	}
	
	/**
	 * Returns the NFreeUtils network check with no logging or callback.
	 */
	public static boolean nfree_network_usable()
	{
		return NFreeUtils.IsNetworkUsable();
	}
	
	/**
	 * Project name and both URLs go to the agreement view unchanged. The view uses the same state
	 * codes: 0 opened, 1 closed, 2 failed, 3 rewarded.
	 */
	public static void nfree_show_agreement(final int nHandler, String projectName, String termsURL, String privacyURL)
	{
		NFreeLog.i("NFreeSDK", "nfree_show_agreement => Title : " +projectName + ", TermsURL : "+termsURL+", PrivacyURL : "+privacyURL);

		NFreeUIView.ShowAgreeView(projectName, termsURL, privacyURL, new NFreeViewManager.DelegateShowListener() 
		{
			@Override
			public void OnClosed()
			{
				StringBuilder strBuilder = new StringBuilder();
				StringUtil.addIntValue(strBuilder, nHandler);
				StringUtil.addIntValue(strBuilder, 1);
			
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_agreement_callback : 1");
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_agreement_callback", strBuilder.toString());
			}
			
			@Override
			public void OnFailed() {
				StringBuilder strBuilder = new StringBuilder();
				StringUtil.addIntValue(strBuilder, nHandler);
				StringUtil.addIntValue(strBuilder, 2);
			
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_agreement_callback : 2");
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_agreement_callback", strBuilder.toString());
				
			}
			
			@Override
			public void OnOpened() {
				StringBuilder strBuilder = new StringBuilder();
				StringUtil.addIntValue(strBuilder, nHandler);
				StringUtil.addIntValue(strBuilder, 0);
			
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_agreement_callback : 0");
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_agreement_callback", strBuilder.toString());
			}
			
			@Override
			public void OnRewarded() {
				StringBuilder strBuilder = new StringBuilder();
				StringUtil.addIntValue(strBuilder, nHandler);
				StringUtil.addIntValue(strBuilder, 3);
			
				NFreeLog.i("NFreeSDK", _CALLBACK_OBJECT + ".nfree_show_agreement_callback : 3");
				UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, "nfree_show_agreement_callback", strBuilder.toString());
			}
		});
	}
	
}
