/*
 * Lists the customer's online orders in a single-column RecyclerView, with an
 * OnlineOrdersController doing the loading and calling back through OnlineOrderDelegate. The
 * controller pushes order lists to showOnlineOrders, a sort and filter navigation view to
 * showNavigationView, and the load-more state to showLoadMore; the fragment only swaps views in
 * response. The adapter is created lazily on the first non-empty list and dropped on refresh, so
 * the next list builds a new one.
 */
package com.bratedex.customer.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.customer.adapter.OnlineOrdersAdapter;
import com.bratedex.customer.controller.OnlineOrdersController;
import com.bratedex.customer.delegate.OnlineOrderDelegate;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

import java.util.ArrayList;

public class OnlineOrdersFragment extends BaseFragment implements OnlineOrderDelegate {
    protected HorizontalScrollView scvSortFilter;
    protected RelativeLayout rltEmpty;
    protected RecyclerView rcvOrders;
    protected RelativeLayout rltLoadMore;

    protected OnlineOrdersAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_online_orders;
    }

    @Override
    protected void initController() {
        // An existing controller is reused: its delegate is pointed back at this fragment and it
        // is resumed rather than started again.
        if (mController == null) {
            mController = new OnlineOrdersController();
            ((OnlineOrdersController) mController).setDelegate(this);
            mController.start();
        }
        else {
            ((OnlineOrdersController) mController).setDelegate(this);
            mController.resume();
        }

        // rcvOrders is assigned in initView, so this line needs initView to have run first. The
        // scroll listener itself comes from the controller.
        rcvOrders.setOnScrollListener(((OnlineOrdersController) mController).getScrollListener());
    }

    @Override
    protected void initView() {
        scvSortFilter = (HorizontalScrollView) rootView.findViewById(R.id.scv_sort_filter);
        rltEmpty = (RelativeLayout) rootView.findViewById(R.id.rlt_empty);
        rcvOrders = (RecyclerView) rootView.findViewById(R.id.rcv_orders);
        rltLoadMore = (RelativeLayout)  rootView.findViewById(R.id.rlt_load_more);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        rcvOrders.setLayoutManager(gridLayoutManager);
        // Cleared so that the next non-empty list from the controller creates and attaches a new
        // adapter.
        mAdapter = null;
    }

    @Override
    public void showLoadMore(boolean show) {
        if (show) rltLoadMore.setVisibility(View.VISIBLE);
        else rltLoadMore.setVisibility(View.GONE);
    }

    @Override
    protected void refreshPage() {
        // Clears the shown rows and drops the adapter before asking the controller to reload, so
        // the old orders are not kept.
        rcvOrders.removeAllViews();
        mAdapter = null;
        mController.refresh();
    }

    @Override
    public void showOnlineOrders(ArrayList<Entity> orders) {
        // A null or empty list hides both the list and the sort/filter bar and shows the empty
        // view. A later non-empty list restores the list and the sort/filter bar.
        if (orders != null && orders.size() > 0) {
            if (rcvOrders.getVisibility() != View.VISIBLE){
                rcvOrders.setVisibility(View.VISIBLE);
            }
            scvSortFilter.setVisibility(View.VISIBLE);
            if (rltEmpty.getVisibility() == View.VISIBLE){
                rltEmpty.setVisibility(View.GONE);
            }

            if (mAdapter == null){
                mAdapter = new OnlineOrdersAdapter();
                rcvOrders.setAdapter(mAdapter);
            }

            mAdapter.setOrders(orders);
            mAdapter.notifyDataSetChanged();
        }
        else{
            rcvOrders.setVisibility(View.GONE);
            scvSortFilter.setVisibility(View.GONE);
            rltEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showNavigationView(View navigationView) {
        // A view can have only one parent, so the navigation view is detached from any earlier
        // container before it is added to the sort and filter scroll view.
        if (navigationView != null && navigationView.getParent() != null){
            ((ViewGroup)navigationView.getParent()).removeView(navigationView);
        }
        scvSortFilter.removeAllViews();
        scvSortFilter.addView(navigationView);
    }

    @Override
    protected void setupMenu() {
        MenuBottom.getInstance().showMenu(false);

        MenuTop.getInstance().enableBackButton(true);
        MenuTop.getInstance().setTitlePage("ONLINE ORDERS");

        MenuTop.getInstance().setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top menu's close listener returns to the previous page through Manager.
                Manager.getInstance().backToPreviousPage();
            }
        });
    }

    @Override
    protected String getPageName() {
        return "OnlineOrders";
    }

    public static OnlineOrdersFragment newInstance(BaseData data){
        OnlineOrdersFragment fragment = new OnlineOrdersFragment();

        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", data);

            fragment.setArguments(bundle);
        }

        return fragment;
    }
}
