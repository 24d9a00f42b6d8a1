/*
 * Callback for components that ask their host to show or hide loading.
 */
package com.bratedex.base.delegate;

public interface Delegate {
    void showLoading(boolean isRequest);
}
