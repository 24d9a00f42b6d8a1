/*
 * Declares two no-argument hooks, done and close, both returning nothing to callers.
 */
package com.bratedex.base.callback;

public interface SuccessDialogCallBack {
    void done();
    void close();
}
