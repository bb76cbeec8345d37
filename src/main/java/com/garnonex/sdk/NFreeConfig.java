/*
 * Keeps the SDK's runtime settings in one shared instance and works out the API server URL from
 * the zone. LoadConfig reads res/xml/nfreeconfiguration.xml through LoadXML, which overrides the
 * defaults set in the constructor, and then picks the URL. SetZone and SetCustomURL can later
 * replace the zone and URL, and they log the result with print. The static getters all read the
 * holder instance, apart from GetAPIServer and GetSDKVersion, which read static fields.
 */
package com.garnonex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.garnonex.sdk.utils.NFreeLog;

import org.xmlpull.v1.XmlPullParser;

public class NFreeConfig
{
  private static final String SDK_VERSION = "0.1";
  /**
   * Empty until LoadConfig finds the XML, or until SetZone or SetCustomURL runs.
   */
  private static String mSvrURL = "";
  private Context mContext;
  private String mGameCode;
  private String mGameTitle;
  private int mHttpTimeOutSec;
  private String mMarket;
  private int mMaxGameLogCount;
  private int mSendLogIntervalMin;
  private boolean mUseLog;
  private String mZone;

  /**
   * Defaults that stay in place when the XML omits a tag or gives an invalid value: zone "test",
   * market "google", logging off, 15 s timeout, 50 logs, 1 minute interval.
   */
  public NFreeConfig()
  {
    this.mZone = "test";

    this.mMarket = "google";

    this.mUseLog = false;

    this.mHttpTimeOutSec = 15;

    this.mMaxGameLogCount = 50;

    this.mSendLogIntervalMin = 1;
  }

  public static String GetAPIServer()
  {
    return mSvrURL;
  }

  public static String GetGameCode()
  {
    return GetInstance().mGameCode;
  }

  public static String GetGameTitle()
  {
    return GetInstance().mGameTitle;
  }

  public static int GetHttpTimeOutSec()
  {
    return GetInstance().mHttpTimeOutSec;
  }

  /**
   * The holder class is loaded on first access, so the instance is created then and only once.
   */
  public static NFreeConfig GetInstance()
  {
    return NFreeConfigHolder.Instance;
  }

  public static String GetMarket()
  {
    return GetInstance().mMarket;
  }

  public static int GetMaxGameLogCount()
  {
    return GetInstance().mMaxGameLogCount;
  }

  public static String GetSDKVersion()
  {
    return SDK_VERSION;
  }

  public static int GetSendLogIntervalMin()
  {
    return GetInstance().mSendLogIntervalMin;
  }

  public static String GetZone()
  {
    return GetInstance().mZone;
  }

  /**
   * Marks the zone "custom" and builds the URL from the given base plus the version segment. A
   * later SetZone("custom") would not keep this URL, because that zone falls through to URL_REAL.
   */
  public static void SetCustomURL(String url)
  {
    GetInstance().mZone = "custom";
    NFreeMetaData.URL_CUSTOM = url;
    // Removing the dots from "0.1" gives "01", so the path segment becomes "v01/".
    String str = "v" + SDK_VERSION.replaceAll("[.]", "");
    mSvrURL = NFreeMetaData.URL_CUSTOM + str + "/";
    GetInstance().print();
  }

  public static void SetZone(String zone)
  {
    GetInstance().mZone = zone;
    String str = "v" + SDK_VERSION.replaceAll("[.]", "");

    // Only "dev" and "test" match exactly, case-sensitively. Any other value, such as "real",
    // "Test" or "custom", selects URL_REAL.
    if (GetInstance().mZone.compareTo("dev") == 0)
      mSvrURL = NFreeMetaData.URL_DEV + str + "/";
    else if (GetInstance().mZone.compareTo("test") == 0)
      mSvrURL = NFreeMetaData.URL_TEST + str + "/";
    else {
      mSvrURL = NFreeMetaData.URL_REAL + str + "/";
    }
    GetInstance().print();
  }

  public static boolean UseLog()
  {
    return GetInstance().mUseLog;
  }

  /**
   * If the resource is missing, getIdentifier returns 0, and the defaults and the existing URL are
   * left untouched.
   */
  public void LoadConfig(Activity activity)
  {
    this.mContext = activity;
    Resources resources = this.mContext.getResources();
    int identifier = resources.getIdentifier("nfreeconfiguration", "xml", this.mContext.getPackageName());

    if (identifier == 0)
    {
      NFreeLog.e("NFreeSDK", "res/xml/nfreeconfiguration.xml file is not found.");
    }
    else
    {
      LoadXML(this.mContext.getResources().getXml(identifier));

      String str = "v" + SDK_VERSION.replaceAll("[.]", "");

      // The zone is read from GetInstance(), not this. So calling LoadConfig on a separately
      // constructed object fills that object's fields but chooses the URL from the shared
      // instance's zone.
      if (GetInstance().mZone.compareTo("dev") == 0)
        mSvrURL = NFreeMetaData.URL_DEV + str + "/";
      else if (GetInstance().mZone.compareTo("test") == 0)
        mSvrURL = NFreeMetaData.URL_TEST + str + "/";
      else
        mSvrURL = NFreeMetaData.URL_REAL + str + "/";
    }
  }

  void LoadXML(XmlPullParser parser)
  {
    try
    {
      int eventType = parser.getEventType();

      // Holds the most recent start tag, and each TEXT event is assigned to it. End tags do not
      // reset it.
      String tagName = null;

      while (eventType != XmlPullParser.END_DOCUMENT)
      {
        if (eventType == XmlPullParser.START_TAG)
        {
          tagName = parser.getName();
        }
        else if (eventType == XmlPullParser.TEXT)
        {
          String text = parser.getText();

          if (tagName.equalsIgnoreCase("zone")) {
            this.mZone = text;
          }
          else if (tagName.equalsIgnoreCase("gameCode")) {
            this.mGameCode = text;
          }
          else if (tagName.equalsIgnoreCase("gameTitle")) {
            this.mGameTitle = text;
          }
          else if (tagName.equalsIgnoreCase("market")) {
            this.mMarket = text;
          }
          else if (tagName.equalsIgnoreCase("useLog")) {
            this.mUseLog = Boolean.parseBoolean(text);
          }
          else if (tagName.equalsIgnoreCase("httpTimeOutSec"))
          {
            // isDigitsOnly rejects signs and letters, and the check below rejects zero. So "0",
            // "-5" or "abc" keep the default of 15.
            if ((!TextUtils.isEmpty(text)) && (TextUtils.isDigitsOnly(text)))
            {
              int timeOut = Integer.parseInt(text);

              if (timeOut > 0)
                this.mHttpTimeOutSec = timeOut;
            }
          }
          else if (tagName.equalsIgnoreCase("maxGameLogDataCount"))
          {
            if ((!TextUtils.isEmpty(text)) && (TextUtils.isDigitsOnly(text)))
            {
              int count = Integer.parseInt(text);

              if (count > 0)
                this.mMaxGameLogCount = count;
            }
          }
          else if ((tagName.equalsIgnoreCase("sendGameLogDataIntervalMin")) && 
            (!TextUtils.isEmpty(text)) && (TextUtils.isDigitsOnly(text)))
          {
            int interval = Integer.parseInt(text);

            if (interval > 0) {
              this.mSendLogIntervalMin = interval;
            }
          }

        }

        eventType = parser.next();
      }
    }
    catch (Exception e) {
      NFreeLog.e("NFreeSDK", "nfreeconfiguration.xml file parsing fail.");
      e.printStackTrace();
    }
  }

  /**
   * Logs the SDK version and every setting, including the current server URL.
   */
  public void print()
  {
    NFreeLog.i("NFreeSDK", "NFreeSDK Config Version : " + GetSDKVersion());
    NFreeLog.i("NFreeSDK", new StringBuffer().append("///////////////////////////////////////////////////\n")
      .append("Zone : " + this.mZone + "\n")
      .append("GameCode : " + this.mGameCode + "\n")
      .append("GameTitle : " + this.mGameTitle + "\n")
      .append("Market : " + this.mMarket + "\n")
      .append("UseLog : " + this.mUseLog + "\n")
      .append("HttpTimeOutSec : " + this.mHttpTimeOutSec + "\n")
      .append("MaxGameLogCount : " + this.mMaxGameLogCount + "\n")
      .append("SendLogIntervalMin : " + this.mSendLogIntervalMin + "\n")
      .append("ServerURL : " + mSvrURL + "\n")
      .append("///////////////////////////////////////////////////\n")
      .toString());
  }

  public String toString()
  {
    return "Configuration{Zone=" + this.mZone + ", GameCode=" + this.mGameCode + ", GameTitle=" + this.mGameTitle + ", Market=" + this.mMarket + ", UseLog=" + this.mUseLog + ", HttpTimeOutSec=" + this.mHttpTimeOutSec + ", MaxGameLogCount=" + this.mMaxGameLogCount + ", SendLogIntervalMin=" + this.mSendLogIntervalMin + "}";
  }

  /**
   * Relies on JVM class initialization to build the shared instance lazily when GetInstance is
   * first called.
   */
  private static class NFreeConfigHolder
  {
    static final NFreeConfig Instance = new NFreeConfig();
  }
}
