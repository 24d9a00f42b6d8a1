/*
 * Loads shop data through a ShopModel and passes its "categories" and "brands" collections to a
 * CategoryDelegate. start loads with the global loading indicator, refresh reloads and ends the
 * delegate's refresh through refreshPageComplete, and resume redraws from the stored model without
 * a new request. setDelegate must come before any of these, and resume needs an earlier start or
 * refresh because it reads mModel.
 */
package com.bratedex.catalog.category.controller;

import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.controller.BaseController;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.catalog.category.component.CategoryComponent;
import com.bratedex.catalog.category.delegate.CategoryDelegate;
import com.bratedex.catalog.category.model.ShopModel;
import com.bratedex.common.Utils;

import java.util.ArrayList;

public class CategoryController extends BaseController {

    /**
     * Replaced by a new instance on every load; resume reads the one created last.
     */
    protected ShopModel mModel;

    protected CategoryDelegate mDelegate;

    @Override
    public void start() {
        getShopData(false);
    }

    @Override
    public void stop() {

    }

    /**
     * isRefresh decides how progress is shown: false shows GlobalLoading and hides it on the
     * answer, true leaves it alone and calls refreshPageComplete, so the delegate must then be a
     * BaseFragment or the cast throws ClassCastException.
     */
    protected void getShopData(final boolean isRefresh) {
        if(!isRefresh) {
            GlobalLoading.getInstance().showLoading(true);
        }
        mModel = new ShopModel();
        mModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                Collection cateCollection = mModel.getCollection("categories");
                 // Categories are wrapped into components, while brands go to the delegate as the
                 // raw Collection, null or empty included.
                 processCategoriesCollection(cateCollection);

                Collection brandCollection = mModel.getCollection("brands");
                mDelegate.showBrands(brandCollection);

                if(isRefresh) {
                    ((BaseFragment) mDelegate).refreshPageComplete();
                } else {
                    GlobalLoading.getInstance().showLoading(false);
                }
            }
        });
        mModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                Utils.showError(error);
                // Failure ends the indicator or refresh the same way success does, so neither
                // stays active after an error.
                if(isRefresh) {
                    ((BaseFragment) mDelegate).refreshPageComplete();
                } else {
                    GlobalLoading.getInstance().showLoading(false);
                }
            }
        });
        // Both callbacks are registered before this call, so any answer finds them in place.
        mModel.request();
    }

    @Override
    public void refresh() {
        getShopData(true);
    }

    @Override
    public void resume() {
        // mModel is read without a null check, so resume before start or refresh throws
        // NullPointerException.
        Collection cateCollection = mModel.getCollection("categories");
        processCategoriesCollection(cateCollection);

        Collection brandCollection = mModel.getCollection("brands");
        mDelegate.showBrands(brandCollection);
    }

    protected void processCategoriesCollection(Collection cateCollection) {
        // A null or empty collection sends null rather than an empty list, so showCategories must
        // accept null.
        if(cateCollection != null && !cateCollection.isEmpty()) {
            ArrayList<Entity> listCategories = cateCollection.getListEntities();
            ArrayList<BaseComponent> listComponent = new ArrayList<>();
            // One CategoryComponent per entity, in collection order, with no filtering.
            for(int i = 0; i < listCategories.size(); i++) {
                Entity category = listCategories.get(i);
                listComponent.add(new CategoryComponent(category));
            }
            mDelegate.showCategories(listComponent);
        } else {
            mDelegate.showCategories(null);
        }
    }

    public void setDelegate(CategoryDelegate delegate) {
        mDelegate = delegate;
    }
}
