/*
 * Callback for an option toggled in a popup, receiving its new state and entity, and for
 * dismissal.
 */
package com.bratedex.catalog.listingproduct.component;

import com.bratedex.base.network.Entity;

public interface PopupCallback {
    void onChanged(boolean isChange, Entity attributeOption);
    void dismiss();
}
