/*
 * Callbacks a product screen implements so product data, option and related-product views, a
 * loading state and a price string can be pushed to it.
 */
package com.bratedex.catalog.product.delegate;

import android.view.View;

import com.bratedex.base.delegate.Delegate;
import com.bratedex.catalog.product.entity.Product;

public interface ProductDelegate extends Delegate {
    public void showData(Product product);
    public void showOptions(View v);
    public void showLoadingOption();
    public void showRelatedProducts(View v);
    public void updatePrice(String price);
}
