package com.garrovo.my2c2psdk.model;

/**
 * A 123 kiosk agent (Options "dtAgentKiosk"). No screen of the SDK reads its fields.
 */
public class AgentKiosk {
}
