/*
 * Callbacks a screen implements to receive a loaded product, a no-content state, or an action
 * view.
 */
package com.bratedex.catalog.rsvp.delegate;

import android.view.View;

import com.bratedex.catalog.product.entity.Product;

public interface RSVPDelegate {
    void showData(Product product);

    void showNoContent(boolean isNotAtStore);

    void addRSVPView(View rsvpView);
}
