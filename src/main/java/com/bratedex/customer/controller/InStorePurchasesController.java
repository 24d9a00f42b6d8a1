/*
 * Loads a customer's in-store purchase history page by page and hands the entities to the delegate
 * for display. start builds the request model and scroll listener, then sends the first request.
 * The scroll listener asks for the following pages. The navigation component is created after the
 * first non-paging response and re-runs page one whenever its sort changes. The paging counters,
 * isLoadingMore and mOrderModel are shared by the listener, the callbacks and refresh, so every
 * request path reads and updates the same state. setDelegate must be called before any response
 * arrives, because the callbacks use mDelegate without a null check.
 */
package com.bratedex.customer.controller;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratedex.base.controller.BaseController;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.base.network.SortItem;
import com.bratedex.catalog.listingproduct.component.NavigationCallback;
import com.bratedex.common.Utils;
import com.bratedex.customer.component.OnlineOrderNavigationComponent;
import com.bratedex.customer.delegate.InStorePurchasesDelegate;
import com.bratedex.customer.model.RPROModel;

import java.util.ArrayList;

public class InStorePurchasesController extends BaseController {
    protected InStorePurchasesDelegate mDelegate;
    protected RecyclerView.OnScrollListener mScrollListener;
    protected RPROModel mOrderModel;
    protected OnlineOrderNavigationComponent mNavigationComponent;
    /**
     * Paging state: mCurrentTotalSize is the size of the last returned item list and mTotalCount
     * is the model's total count; the scroll listener compares the two to decide whether more
     * pages exist.
     */
    protected int mPageSize = 20;
    protected int mCurrentPage = 1;
    protected int mCurrentTotalSize = 0;
    protected int mTotalCount = 0;

    /**
     * True while a next-page request is in flight. It blocks duplicate page requests, makes the
     * success callback skip navigation setup, and makes the fail callback roll the page number
     * back.
     */
    protected boolean isLoadingMore = false;


    @Override
    public void start() {
        initOrderModel();
        initListener();
        requestInStorePurchasesOrder(false);
    }

    @Override
    public void refresh() {
        // With no component, the next request uses the default date and receipt-number sort, and
        // its success callback builds a fresh navigation view.
        mNavigationComponent = null;
        // A new model object replaces the old one, so sort items and paging values set on the
        // previous model do not reach the refreshed request.
        initOrderModel();
        mCurrentPage = 1;
        requestInStorePurchasesOrder(true);
    }

    /**
     * Builds the navigation view once and shows it through the delegate; later calls only update
     * the existing view.
     */
    protected void intiNavigation() {
        if (mNavigationComponent == null) {
            mNavigationComponent = new OnlineOrderNavigationComponent();
            mNavigationComponent.setInStorePurchases(true);

            mNavigationComponent.setCallback(new NavigationCallback() {

                @Override
                public void onChanged() {
                    // The model is cleared and then given the same customer token and history path
                    // as in initOrderModel. Paging restarts at page one, so the new sort is
                    // applied from the first page.
                    mOrderModel.clear();

                    mCurrentPage = 1;
                    mOrderModel.setTypeToken(Model.TypeToken.CUSTOMER);
                    mOrderModel.addDataExtendUrl("history");

                    requestInStorePurchasesOrder(false);
                }
            });
            mDelegate.showNavigationView(mNavigationComponent.createView());
        } else {
            mNavigationComponent.updateView();
        }


    }

    protected void initOrderModel() {
        mOrderModel = new RPROModel();
        mOrderModel.setTypeToken(Model.TypeToken.CUSTOMER);
        mOrderModel.addDataExtendUrl("history");
        mOrderModel.addPageSize(mPageSize);
    }

    protected void initListener() {
        mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The cast requires a GridLayoutManager. Example: with 20 items loaded and a total
                // of 45, reaching position 19 while no load is running requests page 2.
                GridLayoutManager layoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // load the next page once the last loaded item is visible
                if (lastVisibleItemPosition == mCurrentTotalSize - 1
                        && mTotalCount > mCurrentTotalSize
                        && !isLoadingMore
                ) {
                    isLoadingMore = true;
                    mCurrentPage += 1;
                    requestInStorePurchasesOrder(false);
                }
            }
        };
    }

    protected void requestInStorePurchasesOrder(final boolean isRefresh) {
        // A refresh request shows no loading indicator and is ended through refreshPageComplete
        // instead.
        if (!isRefresh)
            showLoading(true);
        // Paging values are written on every call because the scroll listener and the navigation
        // callback change mCurrentPage between requests.
        mOrderModel.addCurrentPage(mCurrentPage);
        mOrderModel.addPageSize(mPageSize);

        mOrderModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                if (isRefresh) {
                    ((BaseFragment) mDelegate).refreshPageComplete();
                } else {
                    showLoading(false);
                }

                // Navigation is created or updated only for first-page responses, never while
                // paging.
                if (!isLoadingMore) {
                    intiNavigation();
                }

                // Cleared before the items are read so that the next scroll can trigger another
                // page.
                isLoadingMore = false;

                Collection collection = mOrderModel.getCollection("items");
                if (collection != null && !collection.isEmpty()) {
                    ArrayList<Entity> listEntities = collection.getListEntities();
                    mDelegate.showOnlineOrders(listEntities);
                    // An empty or missing collection sends null to the delegate and leaves both
                    // counters at their previous values.
                    mCurrentTotalSize = listEntities.size();
                    mTotalCount = mOrderModel.getTotalCount();
                } else {
                    mDelegate.showOnlineOrders(null);
                }
            }
        });

        mOrderModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                if (isRefresh) {
                    ((BaseFragment) mDelegate).refreshPageComplete();
                } else {
                    showLoading(false);
                }
                // A failed page load rolls the counter back; for example, a failed page 3 returns
                // mCurrentPage to 2, so the next scroll retries page 3.
                if (isLoadingMore) {
                    isLoadingMore = false;
                    mCurrentPage -= 1;
                }
                Utils.showError(error);
            }
        });


        // With a navigation component, its sort items are passed on and a receipt-number sort
        // follows the direction of the first item; an empty sort list adds nothing. With no
        // component, the default sort is created date descending, then receipt number descending.
        if (mNavigationComponent != null) {
            ArrayList<SortItem> sortData = mNavigationComponent.getSortData();
            if (sortData != null && sortData.size() > 0) {
                mOrderModel.setListSortItems(sortData);
                if (sortData.get(0).getDirection().equals("ASC")) {
                    mOrderModel.addSort("rcptno", "ASC");
                } else {
                    mOrderModel.addSort("rcptno", "DESC");
                }

            }


        } else {
            mOrderModel.addSort("createddt", "DESC");
            mOrderModel.addSort("rcptno", "DESC");
        }

        mOrderModel.request();
    }

    @Override
    public void resume() {
        // Re-shows the items the model already holds without sending a request; nothing is shown
        // if no items were loaded.
        Collection collection = mOrderModel.getCollection("items");
        if (collection != null && !collection.isEmpty()) {
            ArrayList<Entity> listEntities = collection.getListEntities();
            mDelegate.showOnlineOrders(listEntities);
        }
    }

    @Override
    public void stop() {

    }

    protected void showLoading(boolean isShow) {
        // Page one uses the global overlay and later pages use the delegate's load-more indicator,
        // so a matching call with false hides whichever indicator was shown for that page.
        if (mCurrentPage == 1) {
            GlobalLoading.getInstance().showLoading(isShow);
        } else {
            mDelegate.showLoadMore(isShow);
        }
    }

    public void setDelegate(InStorePurchasesDelegate delegate) {
        mDelegate = delegate;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return mScrollListener;
    }

}
