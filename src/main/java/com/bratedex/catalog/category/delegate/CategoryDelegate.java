/*
 * Callbacks the category controller uses to hand over category components and the raw brand
 * collection.
 */
package com.bratedex.catalog.category.delegate;

import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.delegate.Delegate;
import com.bratedex.base.network.Collection;

import java.util.ArrayList;

public interface CategoryDelegate extends Delegate {

    /**
     * Receives null when there are no categories.
     */
    public void showCategories(ArrayList<BaseComponent> listCategories);

    public void showBrands(Collection collection);
}
