/*
 * NavigationComponent implements this to dim the bar when a popup opens and to relay selections.
 */
package com.bratedex.catalog.listingproduct.component;

public interface SortFilterCallback {
    void onShowPopup(boolean isShow, String ID);
    void onSelected();
}
