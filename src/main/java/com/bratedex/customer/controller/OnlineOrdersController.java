/*
 * Loads the signed-in customer's online orders page by page, filtered on customer_id, and hands
 * the entities to the delegate for display. start builds the request model and scroll listener and
 * requests page one. The scroll listener asks for further pages. The navigation component is
 * created after a non-paging response and re-runs page one whenever its sort or filter changes.
 * The paging counters, isLoadingMore and mOrderModel are shared by every request path. Each place
 * that clears the model adds the customer_id criterion back before the next request.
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
import com.bratedex.base.network.FilterGroup;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.base.network.SortItem;
import com.bratedex.catalog.listingproduct.component.NavigationCallback;
import com.bratedex.checkout.revieworder.model.OrderV2Model;
import com.bratedex.common.Utils;
import com.bratedex.customer.component.OnlineOrderNavigationComponent;
import com.bratedex.customer.delegate.OnlineOrderDelegate;
import com.bratedex.customer.entity.Customer;

import java.util.ArrayList;

public class OnlineOrdersController extends BaseController {
    protected OnlineOrderDelegate mDelegate;
    protected RecyclerView.OnScrollListener mScrollListener;
    protected OrderV2Model mOrderModel;
    protected OnlineOrderNavigationComponent mNavigationComponent;

    protected int mPageSize = 20;
    protected int mCurrentPage = 1;
    /**
     * mCurrentTotalSize is the size of the last returned item list and mTotalCount is the model's
     * total count; the scroll listener needs both to decide whether another page exists.
     */
    protected int mCurrentTotalSize = 0;
    protected int mTotalCount = 0;

    /**
     * True while a next-page request is running. It blocks duplicate requests, skips navigation
     * setup on success, and makes a failure undo the page increment.
     */
    protected boolean isLoadingMore = false;


    @Override
    public void start() {
        initOrderModel();
        initListener();
        requestOnlineOrders(false);
    }

    @Override
    public void refresh() {
        // Refresh keeps the same model: it is cleared, the customer criterion is added again, and
        // paging restarts. Dropping the navigation component selects the default sort for this
        // request and builds a new navigation view on success.
        mOrderModel.clear();
        mOrderModel.addSearchCriteria("customer_id", Customer.getInstance().getID(), "eq");
        mCurrentPage = 1;
        mNavigationComponent = null;
        requestOnlineOrders(true);
    }

    protected void intiNavigation() {
        // Builds the navigation view once and shows it through the delegate; later calls only
        // update the existing view.
        if (mNavigationComponent == null) {
            mNavigationComponent = new OnlineOrderNavigationComponent();
            mNavigationComponent.setCallback(new NavigationCallback() {

                @Override
                public void onChanged() {
                    // A sort or filter change clears the model, restores the customer criterion
                    // and restarts from page one. The request then reads the component's current
                    // sort and filter data.
                    mOrderModel.clear();
                    mOrderModel.addSearchCriteria("customer_id", Customer.getInstance().getID(), "eq");
                    mCurrentPage = 1;
                    requestOnlineOrders(false);
                }
            });
            mDelegate.showNavigationView(mNavigationComponent.createView());
        } else {
            mNavigationComponent.updateView();
        }


    }

    protected void initOrderModel() {
        mOrderModel = new OrderV2Model();
        // The page size is set again in every request, so this first value only matters before
        // then.
        mOrderModel.addPageSize(mPageSize);
        mOrderModel.addSearchCriteria("customer_id", Customer.getInstance().getID(), "eq");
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
                    requestOnlineOrders(false);
                }
            }
        };
    }

    protected void requestOnlineOrders(final boolean isRefresh) {
        // A refresh request shows no loading indicator and is ended through refreshPageComplete
        // instead.
        if (!isRefresh)
            showLoading(true);
        // Written on every call because the scroll listener and the navigation callback change
        // mCurrentPage between requests.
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

                // Navigation is set up only for first-page responses, never while paging.
                if (!isLoadingMore) {
                    intiNavigation();
                }

                // Cleared before the items are read so that the next scroll can request another
                // page.
                isLoadingMore = false;

                Collection collection = mOrderModel.getCollection("items");
                if (collection != null && !collection.isEmpty()) {
                    ArrayList<Entity> listEntities = collection.getListEntities();
                    mDelegate.showOnlineOrders(listEntities);
                    // An empty or missing collection sends null to the delegate and leaves both
                    // counters unchanged.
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
                // A failed page load undoes the increment; for example, a failed page 3 returns
                // mCurrentPage to 2, so scrolling again retries page 3.
                if (isLoadingMore) {
                    isLoadingMore = false;
                    mCurrentPage -= 1;
                }
                Utils.showError(error);
            }
        });


        // With a navigation component, its sort items are used as they are and no default sort is
        // added.
        if (mNavigationComponent != null) {
            ArrayList<SortItem> sortData = mNavigationComponent.getSortData();
            if (sortData != null && sortData.size() > 0) {
                mOrderModel.setListSortItems(sortData);
            }

            // When filters are selected, a group holding the customer_id condition is appended to
            // the list from getFilterData before it is handed to the model. With no filters, only
            // the search criterion from setup applies.
            ArrayList<FilterGroup> filterData = mNavigationComponent.getFilterData();
            if (filterData != null && filterData.size() > 0) {
                FilterGroup filterGroup = new FilterGroup();
                filterGroup.addFilterItem("customer_id", Customer.getInstance().getID(), "eq");
                filterData.add(filterGroup);
                mOrderModel.setListFilterGroups(filterData);
            }


        } else {
            // With no navigation component, which is the first request and every refresh, orders
            // are sorted newest created_at first.
            mOrderModel.addSort("created_at", "DESC");
        }

        mOrderModel.request();
    }

    @Override
    public void resume() {
        // Rebuilds the navigation view and re-shows cached items only after a navigation component
        // exists, which needs at least one non-paging response; otherwise nothing is shown.
        if (mNavigationComponent != null) {
            mDelegate.showNavigationView(mNavigationComponent.createView());
            Collection collection = mOrderModel.getCollection("items");
            if (collection != null && !collection.isEmpty()) {
                ArrayList<Entity> listEntities = collection.getListEntities();
                mDelegate.showOnlineOrders(listEntities);
            }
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

    public void setDelegate(OnlineOrderDelegate delegate) {
        mDelegate = delegate;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return mScrollListener;
    }
}
