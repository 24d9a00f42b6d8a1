/*
 * Shows a customer's in-store purchases as a single-column list driven by
 * InStorePurchasesController. The fragment is the controller's delegate: the controller pushes the
 * order list through showOnlineOrders, the sort/filter view through showNavigationView and paging
 * state through showLoadMore. The controller's scroll listener is attached to the list so that
 * scrolling reaches the controller. The adapter is created lazily on the first non-empty list and
 * dropped on refresh, so the next list builds a fresh one.
 */
package com.bratedex.customer.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.customer.adapter.InStorePurchasesAdapter;
import com.bratedex.customer.controller.InStorePurchasesController;
import com.bratedex.customer.delegate.InStorePurchasesDelegate;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

import java.util.ArrayList;

public class InStorePurchasesFragment extends BaseFragment implements InStorePurchasesDelegate {

    /**
     * Null until a non-empty list arrives; initView and refreshPage reset it to null.
     */
    protected InStorePurchasesAdapter mAdapter;
    protected RecyclerView rcvOrders;
    protected RelativeLayout rltLoadMore;
    protected HorizontalScrollView scvSortFilter;
    protected RelativeLayout rltEmpty;

    public static InStorePurchasesFragment newInstance(BaseData data) {
        InStorePurchasesFragment tpInStorePurchasesFragment = new InStorePurchasesFragment();
        if (data != null) {
            Bundle bd = new Bundle();
            bd.putParcelable("data", data);
            tpInStorePurchasesFragment.setArguments(bd);
        }
        return tpInStorePurchasesFragment;
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_instore_purchases;
    }

    @Override protected String getPageName() {
        return "InStorePurchase";
    }

    @Override protected void initView() {
        this.scvSortFilter = rootView.findViewById(R.id.scv_sort_filter);
        this.rltEmpty = rootView.findViewById(R.id.rlt_empty);
        this.rcvOrders = rootView.findViewById(R.id.rcv_orders);
        this.rltLoadMore = rootView.findViewById(R.id.rlt_load_more);

        // A grid with one column lays rows out as a vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        this.rcvOrders.setLayoutManager(gridLayoutManager);
        this.mAdapter = null;
    }

    @Override protected void initController() {
        // A controller kept from an earlier view is resumed instead of started again. In both
        // branches the delegate is set to this instance first, so that results reach the current
        // views.
        if (this.mController == null) {
            this.mController = new InStorePurchasesController();
            ((InStorePurchasesController) this.mController).setDelegate(this);
            this.mController.start();
        } else {
            ((InStorePurchasesController) this.mController).setDelegate(this);
            this.mController.resume();
        }

        // Reattached on every initController call, after the controller is settled, so the
        // listener always comes from the controller in use.
        this.rcvOrders.setOnScrollListener(((InStorePurchasesController) this.mController).getScrollListener());
    }

    @Override protected void setupMenu() {
        MenuBottom.getInstance().showMenu(false);
        MenuTop.getInstance().enableBackButton(true);
        MenuTop.getInstance().setTitlePage("IN-STORE PURCHASES");
        MenuTop.getInstance().setCloseListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Manager.getInstance().backToPreviousPage();
            }
        });
    }

    /**
     * Shows or hides the load-more row at the controller's request.
     */
    @Override public void showLoadMore(boolean show) {
        if (show) {
            this.rltLoadMore.setVisibility(View.VISIBLE);
        } else {
            this.rltLoadMore.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the adapter and the RecyclerView's child views before refreshing makes the next
     * showOnlineOrders call create and attach a new adapter.
     */
    @Override protected void refreshPage() {
        this.mAdapter = null;
        this.rcvOrders.removeAllViews();
        this.mController.refresh();
    }

    @Override public void showOnlineOrders(ArrayList<Entity> orders) {
        // A null or empty list shows the empty state and also hides the sort/filter bar. A later
        // non-empty list shows the list and that bar again.
        if (orders != null && orders.size() > 0) {
            // Each visibility is changed only when it differs, so views already in the right state
            // are left alone on later pages.
            if (this.rcvOrders.getVisibility() != View.VISIBLE) {
                this.rcvOrders.setVisibility(View.VISIBLE);
            }

            if (this.rltEmpty.getVisibility() == View.VISIBLE) {
                this.rltEmpty.setVisibility(View.GONE);
            }

            if (this.scvSortFilter.getVisibility() != View.VISIBLE) {
                this.scvSortFilter.setVisibility(View.VISIBLE);
            }

            if (this.mAdapter == null) {
                this.mAdapter = new InStorePurchasesAdapter();
                this.rcvOrders.setAdapter(this.mAdapter);
            }
            // The adapter receives the whole list on each call, and notifyDataSetChanged rebinds
            // every visible row.
            this.mAdapter.setOrders(orders);
            this.mAdapter.notifyDataSetChanged();
        } else {
            this.rcvOrders.setVisibility(View.GONE);
            this.scvSortFilter.setVisibility(View.GONE);
            this.rltEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override public void showNavigationView(View viewNavigation) {
        // Existing children must be removed first, because a HorizontalScrollView accepts only one
        // direct child and adding a second throws.
        this.scvSortFilter.removeAllViews();
        this.scvSortFilter.addView(viewNavigation);
    }
}
