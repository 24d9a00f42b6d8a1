/*
 * Callbacks through which a listing controller hands its screen the products, the load-more row
 * state and a sort/filter view.
 */
package com.bratedex.catalog.listingproduct.delegate;

import android.view.View;

import com.bratedex.base.delegate.Delegate;
import com.bratedex.base.network.Entity;

import java.util.ArrayList;

public interface ListingproductDelegate extends Delegate {

    void showListingProduct(ArrayList<Entity> listProduct);
    void showLoadMore(boolean isShow);
    void addSortFilterView(View sortFilterView);
}
