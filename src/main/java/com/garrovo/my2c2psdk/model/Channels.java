/*
 * Holds one channel's code and display name, mapped by Gson from channelCode and channelName; a
 * key missing from the JSON leaves its field null.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * One channel of a Bank (e.g. ATM or internet banking), filled by Gson.
 */
public class Channels {

    @SerializedName("channelCode")
    private String code;

    @SerializedName("channelName")
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
