/*
 * Declares one hook, afterTextChanged, that hands a String back to its caller.
 */
package com.bratedex.base.callback;

public interface EdittextCallback {
    String afterTextChanged();
}
