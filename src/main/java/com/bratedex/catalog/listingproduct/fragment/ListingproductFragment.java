/*
 * Shows one category's products in a two-column grid and drives them through a listing controller.
 * Values read with getValueWithKey (category id, titles, sub-category flag) set up the top menu
 * and the controller. The controller gets this fragment as its delegate and feeds products,
 * loading states and a sort/filter view back through the delegate methods. The adapter is built on
 * the first non-empty list and dropped on refresh. On destroy the controller is stopped and both
 * menus are restored.
 */
package com.bratedex.catalog.listingproduct.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.catalog.listingproduct.adapter.ListingproductAdapter;
import com.bratedex.catalog.listingproduct.controller.ListingproductController;
import com.bratedex.catalog.listingproduct.delegate.ListingproductDelegate;
import com.bratedex.common.TrackingAnalytics;
import com.bratedex.common.Utils;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

import java.util.ArrayList;

public class ListingproductFragment extends BaseFragment implements ListingproductDelegate {

    protected RecyclerView rcv_products;
    protected ListingproductAdapter mAdapter;
    protected RelativeLayout rltLoadMore;
    protected HorizontalScrollView scvSortFilter;
    protected boolean isSetTitlePage = false;

    public static ListingproductFragment newInstance(BaseData data) {
        ListingproductFragment fragment = new ListingproductFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle, which the framework restores when it recreates the
        // fragment.
        args.putParcelable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_listing_product;
    }

    @Override
    protected void initView() {
        rcv_products = (RecyclerView) rootView.findViewById(R.id.rcv_products);
        rltLoadMore = (RelativeLayout) rootView.findViewById(R.id.rlt_load_more);

        // Two products per row.
        int spanCount = 2;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        rcv_products.setLayoutManager(layoutManager);
        // Left null so showListingProduct creates and attaches the adapter once products actually
        // arrive.
        mAdapter = null;
        scvSortFilter = (HorizontalScrollView) rootView.findViewById(R.id.scv_sort_filter);
    }

    @Override
    protected String getPageName() {
        return "ListingProduct";
    }

    @Override
    protected void setupMenu() {
        // Hidden only while this screen is open; onDestroy shows it again.
        MenuBottom.getInstance().showMenu(false);
        MenuTop.getInstance().resetToDefault();
        MenuTop.getInstance().enableBackButton(true);

        String previousTitle = (String) getValueWithKey("previous_title");
        if (Utils.validateString(previousTitle)) {
            MenuTop.getInstance().setPreTitle(previousTitle);
        }

       // isSetTitlePage records whether a title was passed in. initController forwards it to the
       // controller, so the controller sees it only if this method has already run.
       Object objTitlePage = getValueWithKey("title_page");
        if (objTitlePage != null) {
            isSetTitlePage = true;
            MenuTop.getInstance().setTitlePage((String)objTitlePage);
        } else {
            // Clears any title left over from the previous screen.
            MenuTop.getInstance().setTitlePage(null);
        }

        MenuTop.getInstance().setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close clears fragments through Manager instead of popping just this screen.
                Manager.getInstance().clearFragment();
            }
        });
    }

    @Override
    protected void initController() {
        String categoryId = (String) getValueWithKey("category_id");
        mController = new ListingproductController();
        ((ListingproductController) mController).setCategoryId(categoryId);
        ((ListingproductController) mController).setSetTitlePage(isSetTitlePage);
        ((ListingproductController) mController).setDelegate(this);

        Object objIsShowSubCate = getValueWithKey("is_show_sub_cate");
        // Only a real Boolean is forwarded; a missing value or any other type leaves the
        // controller's own default.
        if (objIsShowSubCate != null && objIsShowSubCate instanceof Boolean) {
            ((ListingproductController) mController).setShowSubCate((Boolean) objIsShowSubCate);
        }

        // Grid scroll events go to a listener the controller supplies, so the controller, not the
        // fragment, reacts to scrolling.
        rcv_products.setOnScrollListener(((ListingproductController) mController).getScrollListener());
        mController.start();
    }

    @Override
    protected void sendTrackingAnalyticsOpenPage() {
        String categoryId = (String) getValueWithKey("category_id");

        String pageName = getPageName();
        Bundle bundle = new Bundle();
        bundle.putString("page_name", pageName);
        bundle.putString("category_id", categoryId);
        // One select_content event per page open, carrying the page name and category id.
        TrackingAnalytics.getInstance().logEvent("select_content", bundle);
    }

    @Override
    protected void refreshPage() {
        // Dropping the adapter as well as the views makes the next showListingProduct build a
        // fresh adapter for the refreshed list.
        rcv_products.removeAllViews();
        mAdapter = null;
        mController.refresh();
    }

    @Override
    public void showListingProduct(ArrayList<Entity> listProduct) {
        // A null or empty list hides the grid and shows the empty-state view; the adapter keeps
        // its old data.
        if (listProduct != null && listProduct.size() > 0) {
            rcv_products.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_empty).setVisibility(View.GONE);
            if (mAdapter == null) {
                mAdapter = new ListingproductAdapter();
                rcv_products.setAdapter(mAdapter);
            }
            // The whole list is handed over each time and every row is redrawn, rather than only
            // newly added items.
            mAdapter.setListProducts(listProduct);
            mAdapter.notifyDataSetChanged();
        } else {
            rcv_products.setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void showLoading(boolean isShow) {
        GlobalLoading.getInstance().showLoading(isShow);

        // Ending any load also hides the load-more row, so it does not stay up after a page
        // arrives.
        if (!isShow) {
            rltLoadMore.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoadMore(boolean isShow) {
        if (isShow) {
            rltLoadMore.setVisibility(View.VISIBLE);
        } else {
            rltLoadMore.setVisibility(View.GONE);
        }
    }

    @Override
    public void addSortFilterView(View sortFilterView) {
        // A HorizontalScrollView takes only one direct child, so the previous view must be removed
        // before the new one is added.
        scvSortFilter.removeAllViews();
        scvSortFilter.addView(sortFilterView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mController is still null if the fragment is destroyed before initController ran.
        if (mController != null) {
            mController.stop();
        }
        MenuTop.getInstance().resetToDefault();
        MenuBottom.getInstance().showMenu(true);
    }
}
