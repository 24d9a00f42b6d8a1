/*
 * Callback that receives the Error Model built when a request fails.
 */
package com.bratedex.base.network;

public interface ModelFailCallBack {
    void onFail(Error error);
}
