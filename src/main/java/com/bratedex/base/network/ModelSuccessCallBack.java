/*
 * Called by Model after a response arrives and, if enabled, is parsed.
 */
package com.bratedex.base.network;

public interface ModelSuccessCallBack {
    void onSuccess();
}
