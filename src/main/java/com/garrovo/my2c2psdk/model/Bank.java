/*
 * Gson fills code, name and channels from the keys agentCode, agentName and channels. getChannels
 * returns the stored list itself, which is null when the reply has no channels key.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A bank offering 123 bank-channel payment (Options "dsAgentBank"), with the channels (ATM,
 * internet banking, ...) it can be paid through. Filled by Gson.
 */
public class Bank {

    @SerializedName("agentCode")
    private String code;

    @SerializedName("agentName")
    private String name;

    @SerializedName("channels")
    private ArrayList<Channels> channels;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Channels> getChannels() {
        return channels;
    }
}
