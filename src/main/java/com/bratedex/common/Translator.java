/*
 * Routes display text through one static method, translate, which hands back its argument as
 * given, null included.
 */
package com.bratedex.common;

public class Translator {
    // Returns the text unchanged
    public static String translate(String var) {
        return var;
    }
}
