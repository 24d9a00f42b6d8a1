/*
 * Builds the sort and filter bar for a customer's order list. createView inflates a container and
 * fills it with a SortFilterComponent for date order and, unless isInStorePurchases is set, a
 * second one for order status. Both child components share one SortFilterCallback, which dims the
 * bar's parent while a popup is open and forwards each selection to the NavigationCallback. The
 * host reads the choices back through getSortData and getFilterData, which also store the picked
 * values in mSelectedSort and mSelectedFilter. setInStorePurchases and the selection setters must
 * be called before createView, since it reads them once while building the children.
 */
package com.bratedex.customer.component;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.FilterGroup;
import com.bratedex.base.network.SortItem;
import com.bratedex.catalog.listingproduct.component.NavigationCallback;
import com.bratedex.catalog.listingproduct.component.SortFilterCallback;
import com.bratedex.catalog.listingproduct.component.SortFilterComponent;
import com.bratedex.catalog.listingproduct.entity.Attribute;

import java.util.ArrayList;

/**
 * Navigation bar for an order list that hosts one sort component and, for online orders, one
 * order-status filter component.
 */
public class OnlineOrderNavigationComponent extends BaseComponent {
    /**
     * Told through onChanged after every sort or status selection; it may stay null, and then
     * selections are simply not reported.
     */
    protected NavigationCallback mCallback;
    /**
     * Status value preselected in the filter when it is built; null means nothing is selected.
     * getFilterData updates it.
     */
    protected String mSelectedFilter;
    protected SortFilterComponent mSortComponent;
    /**
     * Only created for online orders, so it stays null in in-store mode and before createView.
     */
    protected SortFilterComponent mFilterComponent;
    protected SortFilterCallback mSortFilterCallback;
    /**
     * Container that receives the child components' views; its parent view is what showPopupAction
     * recolours.
     */
    protected LinearLayout llSortFilter = null;
    /**
     * Equals the value and dir of the "Latest" sort option joined together, so newest orders are
     * selected by default.
     */
    protected String mSelectedSort = "created_atDESC";
    /**
     * Switches the sort field from created_at to createddt and drops the status filter; it is read
     * only inside createView and the methods it calls.
     */
    protected boolean isInStorePurchases = false;

    @Override
    public View createView() {
        this.rootView = LayoutInflater.from(this.mContext).inflate(R.layout.component_navigation, null, false);
        this.llSortFilter = (LinearLayout) this.rootView.findViewById(R.id.ll_sort_filter);
        // Overwrites any value from setSelectedSort with the in-store default, because the
        // in-store options use createddt and not created_at.
        if (this.isInStorePurchases) {
            this.mSelectedSort = "createddtDESC";
        }
        // The callback must exist before the components are built, since each init method hands
        // mSortFilterCallback to its component.
        initSortFilterCallback();
        initSortComponent();
        if (!this.isInStorePurchases) {
            initFilterComponent();
        }
        return this.rootView;
    }

    protected void initSortFilterCallback() {
        this.mSortFilterCallback = new SortFilterCallback() {
            @Override
            public void onShowPopup(boolean isShow, String IDComponent) {
                showPopupAction(isShow, IDComponent);
            }

            @Override
            public void onSelected() {
                if (mCallback != null) {
                    mCallback.onChanged();
                }
            }
        };
    }

    protected void showPopupAction(boolean isShow, String component) {
        String str;
        if (this.llSortFilter != null && this.llSortFilter.getParent() != null) {
            View parent = (View) this.llSortFilter.getParent();
            // While a popup shows, the bar's parent gets a half-transparent black background; once
            // the popup closes it turns white again.
            if (isShow) {
                str = "#80000000";
            } else {
                str = "#FFFFFF";
            }
            parent.setBackgroundColor(Color.parseColor(str));
        }
        // Only a popup from the status filter disables the sort component, and closing it
        // re-enables sort; the sort popup changes nothing here. Example: onShowPopup(true,
        // "status") calls setActive(false).
        if (!this.isInStorePurchases && !component.equals("sort")) {
            this.mSortComponent.setActive(!isShow);
        }
    }

    @Override
    public void updateView() {
        // The null checks cover a call before createView and the in-store mode, where the filter
        // is never built.
        if (this.mSortComponent != null) {
            this.mSortComponent.updateView();
        }
        if (this.mFilterComponent != null) {
            this.mFilterComponent.updateView();
        }
    }

    protected void initSortComponent() {
        this.mSortComponent = new SortFilterComponent();
        ArrayList<String> valueSelect = new ArrayList<>();
        // The current sort string is the single preselected value, so a rebuilt bar keeps the last
        // sort that getSortData read.
        valueSelect.add(this.mSelectedSort);
        this.mSortComponent.setValueSelected(valueSelect);
        this.mSortComponent.setType(1);
        this.mSortComponent.setIDComponent("sort");
        this.mSortComponent.setCallback(this.mSortFilterCallback);
        Attribute attribute = initDataForSort();
        this.mSortComponent.setAttribute(attribute);
        this.llSortFilter.addView(this.mSortComponent.createView());
    }

    protected void initFilterComponent() {
        this.mFilterComponent = new SortFilterComponent();
        ArrayList<String> valueSelect = new ArrayList<>();
        // With no stored filter the list stays empty, so the status component starts with nothing
        // selected.
        if (this.mSelectedFilter != null) {
            valueSelect.add(this.mSelectedFilter);
        }
        this.mFilterComponent.setValueSelected(valueSelect);
        this.mFilterComponent.setIDComponent("status");
        this.mFilterComponent.setCallback(this.mSortFilterCallback);
        Attribute attribute = initDataForFilter();
        // Code and label are set here, while initDataForFilter only supplies the options.
        attribute.setCode("status");
        attribute.setLabel("Status");
        this.mFilterComponent.setAttribute(attribute);
        this.llSortFilter.addView(this.mFilterComponent.createView());
    }

    protected Attribute initDataForSort() {
        String extra;
        // Both options use the same field name and differ only in direction: for online orders
        // "Latest" is created_at with DESC and "Oldest" is created_at with ASC.
        if (this.isInStorePurchases) {
            extra = "createddt";
        } else {
            extra = "created_at";
        }
        Attribute attribute = new Attribute();
        ArrayList<Entity> list = new ArrayList<>();
        Entity sort0 = createSortAttributeOption("Latest", extra, "DESC");
        list.add(sort0);
        Entity sort1 = createSortAttributeOption("Oldest", extra, "ASC");
        list.add(sort1);
        attribute.setListAttributeOptions(list);
        return attribute;
    }

    /**
     * Each sort option is an Entity with value, label and dir keys; filter options use the same
     * shape without dir.
     */
    protected Entity createSortAttributeOption(String label, String value, String dir) {
        Entity sort0 = new Entity();
        sort0.addData("value", value);
        sort0.addData("label", label);
        sort0.addData("dir", dir);
        return sort0;
    }

    protected Entity createFilterAttributeOption(String label, String value) {
        Entity sort0 = new Entity();
        sort0.addData("value", value);
        sort0.addData("label", label);
        return sort0;
    }

    protected Attribute initDataForFilter() {
        Attribute attribute = new Attribute();
        ArrayList<Entity> list = new ArrayList<>();
        // Thirteen status options, each pairing a shown label with the status value used for
        // filtering, added in the order listed.
        Entity sort0 = createFilterAttributeOption("Canceled", "canceled");
        list.add(sort0);
        Entity sort1 = createFilterAttributeOption("Closed", "closed");
        list.add(sort1);
        Entity sort2 = createFilterAttributeOption("Complete", "complete");
        list.add(sort2);
        Entity sort3 = createFilterAttributeOption("Suspected Fraud", "fraud");
        list.add(sort3);
        Entity sort4 = createFilterAttributeOption("On Hold", "holded");
        list.add(sort4);
        Entity sort5 = createFilterAttributeOption("Payment Received", "invoiced");
        list.add(sort5);
        Entity sort6 = createFilterAttributeOption("PayPal Canceled Reversal", "paypal_canceled_reversal");
        list.add(sort6);
        Entity sort7 = createFilterAttributeOption("PayPal Reversed", "paypal_reversed");
        list.add(sort7);
        Entity sort8 = createFilterAttributeOption("Pending", "pending");
        list.add(sort8);
        Entity sort9 = createFilterAttributeOption("Pending Payment", "pending_payment");
        list.add(sort9);
        Entity sort10 = createFilterAttributeOption("Pending PayPal", "pending_paypal");
        list.add(sort10);
        Entity sort11 = createFilterAttributeOption("Processing", "processing");
        list.add(sort11);
        Entity sort12 = createFilterAttributeOption("Shipped", "shipped");
        list.add(sort12);
        attribute.setListAttributeOptions(list);
        return attribute;
    }

    /**
     * Side effect: copies the first selected value into mSelectedSort. Returns the component's
     * data only when it is an ArrayList, otherwise null, and also null before createView.
     */
    public ArrayList<SortItem> getSortData() {
        if (this.mSortComponent != null) {
            Object o = this.mSortComponent.getValueSelected();
            if (o != null) {
                ArrayList<String> list = (ArrayList) o;
                // An empty selection leaves mSelectedSort unchanged.
                if (list.size() > 0) {
                    this.mSelectedSort = list.get(0);
                }
            }
            Object dataObj = this.mSortComponent.getData();
            if (dataObj != null && (dataObj instanceof ArrayList)) {
                return (ArrayList) dataObj;
            }
            return null;
        }
        return null;
    }

    /**
     * Never null, so callers can iterate without a check. Side effect: stores the chosen status in
     * mSelectedFilter, so a rebuilt bar shows it.
     */
    public ArrayList<FilterGroup> getFilterData() {
        ArrayList<FilterGroup> listData = new ArrayList<>();
        if (this.mFilterComponent != null) {
            Object o = this.mFilterComponent.getValueSelected();
            if (o instanceof ArrayList) {
                ArrayList<String> list = (ArrayList) o;
                // An empty selection clears mSelectedFilter, unlike getSortData, which keeps its
                // old sort value.
                this.mSelectedFilter = list.size() > 0 ? list.get(0) : null;
            }
            Object dataObj = this.mFilterComponent.getData();
            // At most one FilterGroup is returned, taken from the status component; in in-store
            // mode the list stays empty.
            if (dataObj instanceof FilterGroup) {
                listData.add((FilterGroup) dataObj);
            }
        }
        return listData;
    }

    public void setSelectedSort(String selectedSort) {
        this.mSelectedSort = selectedSort;
    }

    public void setSelectedFilter(String selectedFilter) {
        this.mSelectedFilter = selectedFilter;
    }

    public void setCallback(NavigationCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Takes effect only when called before createView.
     */
    public void setInStorePurchases(boolean inStorePurchases) {
        this.isInStorePurchases = inStorePurchases;
    }
}
