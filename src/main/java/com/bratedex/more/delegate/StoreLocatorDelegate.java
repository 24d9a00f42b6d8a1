/*
 * Callback through which the store locator controller passes the built store list view to its
 * screen.
 */
package com.bratedex.more.delegate;

import android.view.View;

public interface StoreLocatorDelegate {
    void showStoreView(View storeView);
}
