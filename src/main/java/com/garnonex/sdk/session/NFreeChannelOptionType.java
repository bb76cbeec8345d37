/*
 * Lists the channel connection actions, each with an integer value and a name string. FromInteger
 * turns a stored integer back into its constant by a linear scan over values().
 */
package com.garnonex.sdk.session;

/**
 * Class : NFreeChannelOptionType
 * Description : The connectivity flag of channel options.
 */
public enum NFreeChannelOptionType {
    Cancel(0, "Cancel"),
    UpdateChannelConnection(1, "UpdateChannelConnection"),
    LoadChannelConnection(2, "LoadChannelConnection"),
    NewChannelConnection(3, "NewChannelConnection");

    private int value;
    private String optionName;

    private NFreeChannelOptionType(int value, String name) {
        this.value = value;
        this.optionName = name;
    }

    public String getName() { return optionName; }
    public int getValue() { return value; }

    /**
     * For example, 2 returns LoadChannelConnection, while an unmatched value such as 7 returns
     * Cancel, the same result as 0.
     */
    public static NFreeChannelOptionType FromInteger(int value){
        for(NFreeChannelOptionType channelOptionType : NFreeChannelOptionType.values()){
            if(channelOptionType.getValue() == value){
                return channelOptionType;
            }
        }

        return NFreeChannelOptionType.Cancel;
    }
}
