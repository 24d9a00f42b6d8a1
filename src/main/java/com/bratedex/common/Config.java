/*
 * Holds app-wide credentials as mutable static strings that other classes read and assign.
 */
package com.bratedex.common;

public class Config {
    public static String EXTENSION_ACCESS_TOKEN = "";
    // Key used to authorize 2C2P payments
    public static String SECRET_KEY_2C2P = "";
}
