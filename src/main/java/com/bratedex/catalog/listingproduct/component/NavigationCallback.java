/*
 * Notifies the navigation owner that sort or filter selections changed.
 */
package com.bratedex.catalog.listingproduct.component;

public interface NavigationCallback {
    void onChanged();
}
