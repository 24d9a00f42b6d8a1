/*
 * Store cards report their ID through this when the user expands them.
 */
package com.bratedex.more.callback;

public interface StoreCallback
{
    void showMoreDetail(String idComponent);
}
