package com.bratedex.base.callback;

/**
 * Declares a single no-argument done hook that returns nothing to its caller.
 */
public interface ErrorDialogCallBack {
    void done();
}
