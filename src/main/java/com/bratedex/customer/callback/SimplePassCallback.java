/*
 * Callback through which a password field reports a rule-warning code to its host.
 */
package com.bratedex.customer.callback;

public interface SimplePassCallback {
    public void showWarning(String content);
}
