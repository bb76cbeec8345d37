/*
 * Lists the login channels the session layer can use, each with a display name, a class-name
 * string, a numeric code held as text and an id key string. Channel numbers come from the explicit
 * chain in the static GetChannelNumber, not from ordinal(). FromInteger maps a number back to a
 * channel by scanning values() with that chain.
 */
package com.garnonex.sdk.session;

/**
 * Class : NFreeChannel
 * Description : Identify channels.
 */
public enum NFreeChannel {
    InfovineS("Infovine", "com.infovine.Session", "0", "emailIdKey"),
    Facebook("Facebook", "com.facebook.Settings", "1", "facebookKey"),
    Kakao("Kakao", "com.kakao.api.Kakao", "2", "kakaoTalkKey"),
    GooglePlus("GooglePlus", "com.google.android.gms.plus.Plus", "3", "googleKey"),
    AppleGameCenter("AppleGameCenter", "NONE", "4", "gameCenterKey"),
    Naver("Naver", "com.nhn.android.naverlogin.OAuthLogin", "5", "naverKey"),
    /**
     * MaxChannel is the only channel with an empty id key, and NFreeChannelOption's default
     * constructor uses it as its channel.
     */
    MaxChannel("MaxChannel", "com.infovine.max", "6", "");

    private String value;
    private String packageName;
    private String channelCode;
    private String idKey;

    private NFreeChannel(String value, String packageName, String channelCode, String idKey) {
        this.value = value;
        this.packageName = packageName;
        this.channelCode = channelCode;
        this.idKey = idKey;
    }

    public String GetValue() { return value; }
    public String GetPackageName() { return packageName; }
    public String GetChannelCode() { return channelCode; }
    /**
     * Delegates to the static chain, so a new constant needs its own branch there, or it reports 0
     * and collides with InfovineS.
     */
    public int GetChannelNumber() { return GetChannelNumber(this); }
    public String GetIdKey() { return idKey; }

    public static NFreeChannel FromInteger(int channelNumber){
        for(NFreeChannel channel : NFreeChannel.values()){
            if(channel.GetChannelNumber() == channelNumber){
                return channel;
            }
        }

        // An unknown number, such as 9 or -1, yields InfovineS rather than null.
        return InfovineS;
    }

    public static int GetChannelNumber(NFreeChannel channel){
        int result = 0;

             // A null or unlisted channel keeps the initial 0.
             if(channel == InfovineS)         { result = 0;
        } else if (channel == Facebook)     { result = 1;
        } else if (channel == Kakao)         { result = 2;
        } else if (channel == GooglePlus) { result = 3;
        } else if (channel == AppleGameCenter) { result = 4;
        } else if (channel == Naver)         { result = 5;
        } else if (channel == MaxChannel)     { result = 6;}

        return result;
    }
}
