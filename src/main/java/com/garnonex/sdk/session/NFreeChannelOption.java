/*
 * Holds a mutable pairing of a channel, a connection option type and two id strings. The default
 * constructor gives MaxChannel with Cancel and empty ids. The other constructor and Set assign all
 * four fields as given, without checks, so null values are stored unchanged.
 */
package com.garnonex.sdk.session;

/**
 * Class : NFreeChannelOption
 * Description : The setting flag for channel options.
 */
public class NFreeChannelOption {
    private NFreeChannel channel;
    private NFreeChannelOptionType type;
    private String channelID;
    private String playerID;

    public NFreeChannelOption(){
        this.channel = NFreeChannel.MaxChannel;
        this.type = NFreeChannelOptionType.Cancel;
        this.channelID = "";
        this.playerID = "";
    }

    public NFreeChannelOption(NFreeChannel channel, NFreeChannelOptionType type, String channelID, String playerID){
        Set(channel, type, channelID, playerID);
    }

    public NFreeChannel GetChannel() {return channel;}
    public String GetChannelID(){return channelID;}
    public String GetPlayerID(){return playerID;}
    public NFreeChannelOptionType GetType(){return type;}

    /**
     * Replaces all four fields in one call, and no setter updates just one of them.
     */
    public void Set(NFreeChannel channel, NFreeChannelOptionType type, String channelID, String playerID){
        this.channel = channel;
        this.type = type;
        this.channelID = channelID;
        this.playerID = playerID;
    }
}
