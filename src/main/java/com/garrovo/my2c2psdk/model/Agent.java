/*
 * Holds one counter agent's code and display name, read by Gson from the JSON keys agentCode and
 * agentName; either stays null when its key is missing.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * A 123 counter-payment agent (Options "dtAgent123"), filled by Gson.
 */
public class Agent {

    @SerializedName("agentCode")
    private String code;

    @SerializedName("agentName")
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
