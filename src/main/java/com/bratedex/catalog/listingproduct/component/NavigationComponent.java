/*
 * Builds the sort-and-filter bar for a product listing. createView adds one sort dropdown with
 * four fixed options, one dropdown per filter attribute and, when a sort or filter is remembered,
 * a "Clear All" button. Selections are collected through getSortData and getFilterData and saved
 * in mSelectedSorts and mSelectedFilters, so the next createView restores them. Opening a popup
 * dims the bar's parent and disables the other dropdowns, and any selection is passed on to the
 * NavigationCallback.
 */
package com.bratedex.catalog.listingproduct.component;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.FilterGroup;
import com.bratedex.base.network.SortItem;
import com.bratedex.catalog.listingproduct.entity.Attribute;

import java.util.ArrayList;
import java.util.HashMap;

public class NavigationComponent extends BaseComponent {
    protected LinearLayout llSortFilter;
    protected SortFilterComponent mSortComponent;
    protected ArrayList<Attribute> mListFilterAttributes;
    /**
     * Holds the sort component first, then the filter components. All are SortFilterComponent,
     * which the casts below rely on.
     */
    protected ArrayList<BaseComponent> mListComponents;
    protected ArrayList<String> mSelectedSorts;
    /**
     * Maps an attribute code to its chosen values, so a rebuilt filter dropdown can restore its
     * selection.
     */
    protected HashMap<String, ArrayList<String>> mSelectedFilters;
    protected NavigationCallback mCallback;
    protected SortFilterCallback mSortFilterCallback;

    @Override
    public View createView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_navigation, null, false);
        llSortFilter = rootView.findViewById(R.id.ll_sort_filter);
        // Each build starts a fresh list, so components from a previous build are no longer
        // tracked.
        mListComponents = new ArrayList<>();

        if (mSelectedSorts == null) {
            // Without a saved sort, which happens on the first build or after clearAll, the
            // default matches the Newest option: "created_at" joined with "DESC".
            mSelectedSorts = new ArrayList<>();
            mSelectedSorts.add("created_atDESC");
        }

        // The shared callback must exist before the components are created, because each one
        // receives it.
        initSortFilterCallback();
        initSortComponent();
        initFilterComponents();

        // Because a default sort is set just above, this is true unless a saved sort list is
        // empty.
        if (hasSortOrFilterData()) {
            View clearAll = initClearAllButton();
            llSortFilter.addView(clearAll);
        }

        return rootView;
    }

    @Override
    public void  removeAllView() {
        llSortFilter.removeAllViews();
    }

    protected void initSortFilterCallback() {
        mSortFilterCallback = new SortFilterCallback() {
            @Override
            public void onShowPopup(boolean isShow, String ID) {
                showPopupAction(isShow, ID);
            }

            @Override
            public void onSelected() {
                if (mCallback != null) {
                    mCallback.onChanged();
                }
            }
        };
    }

    protected void initSortComponent() {
        mSortComponent = new SortFilterComponent();
        mSortComponent.setValueSelected(mSelectedSorts);
        // The sort component is given type 1 and the ID "sort". Filter components get index IDs
        // "0", "1" and so on, so the IDs never collide in showPopupAction.
        mSortComponent.setType(1);
        mSortComponent.setIDComponent("sort");
        mSortComponent.setCallback(mSortFilterCallback);

        Attribute sortAttribute = initDataForSort();
        mSortComponent.setAttribute(sortAttribute);
        View viewComponent = mSortComponent.createView();
        llSortFilter.addView(viewComponent);
        mListComponents.add(mSortComponent);
    }

    protected void initFilterComponents() {
        if (mListFilterAttributes == null || mListFilterAttributes.size() <= 0) return;

        for (int i = 0; i < mListFilterAttributes.size(); i++) {
            Attribute filterAttribute = mListFilterAttributes.get(i);

            SortFilterComponent component = new SortFilterComponent();
            // Restores the saved values for this attribute code; a null or empty entry leaves the
            // component unselected.
            ArrayList<String> listValuesSelected = getSelectedFilterData(filterAttribute.getCode());
            if (listValuesSelected != null && listValuesSelected.size() > 0) {
                component.setValueSelected(listValuesSelected);
            }
            component.setIDComponent(String.valueOf(i));
            component.setAttribute(filterAttribute);
            component.setCallback(mSortFilterCallback);
            View componentView = component.createView();
            llSortFilter.addView(componentView);
            mListComponents.add(component);
        }
    }

    protected View initClearAllButton() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.component_sort_filter, null, false);
        View tvHint = view.findViewById(R.id.tv_pre_title);
        tvHint.setVisibility(View.GONE);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText("Clear All");

        View img_caret = view.findViewById(R.id.img_caret);
        img_caret.setVisibility(View.GONE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAll();
            }
        });

        return view;
    }

    protected void clearAll() {
        // Stops every component, discards all saved sort and filter state and the component
        // references, then asks the owner to refresh. The next createView falls back to the Newest
        // sort.
        stop();
        mSelectedFilters = null;
        mSelectedSorts = null;
        mSortComponent = null;
        mListComponents = null;
        mCallback.onChanged();
    }

    protected boolean hasSortOrFilterData() {
        if (mSelectedSorts != null && mSelectedSorts.size() > 0) {
            return true;
        }

        if (mSelectedFilters != null && mSelectedFilters.size() > 0) {
            return true;
        }

        return false;
    }

    protected Attribute initDataForSort() {
        Attribute attribute = new Attribute();
        ArrayList<Entity> listAttributeOptions = new ArrayList<>();

        // Each option holds a sort field in "value", a display "label" and a direction "dir".
        Entity newest = createSortAttributeOption("Newest", "created_at", "DESC");
        listAttributeOptions.add(newest);

        Entity oldest = createSortAttributeOption("Oldest", "created_at", "ASC");
        listAttributeOptions.add(oldest);

        Entity priceLowHigh = createSortAttributeOption("Price: low to high", "min_price", "ASC");
        listAttributeOptions.add(priceLowHigh);

        Entity priceHighLow = createSortAttributeOption("Price: high to low", "min_price", "DESC");
        listAttributeOptions.add(priceHighLow);

        attribute.setListAttributeOptions(listAttributeOptions);
        return attribute;
    }

    protected Entity createSortAttributeOption(String label, String value, String dir) {
        Entity newEntity = new Entity();
        newEntity.addData("value", value);
        newEntity.addData("label", label);
        newEntity.addData("dir", dir);
        return newEntity;
    }

    protected void showPopupAction(boolean isShow, String IDComponent) {
        View parent = (View) llSortFilter.getParent();
        if (parent != null) {
            if (isShow) {
                // A half-transparent black background dims the bar while a popup is open; white
                // restores it.
                parent.setBackgroundColor(Color.parseColor("#80000000"));
            } else {
                parent.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        }

        for (int i = 0; i < mListComponents.size(); i++) {
            SortFilterComponent component = (SortFilterComponent) mListComponents.get(i);
            // Every component except the one opening the popup is disabled while it is open and
            // enabled again when it closes.
            if (!component.getIDComponent().equals(IDComponent)) {
                component.setActive(!isShow);
            }
        }
    }

    public void clearAllView() {
        llSortFilter.removeAllViews();
    }

    /**
     * Also saves the current sort selection for the next build. It returns null when there is no
     * sort component, for example after clearAll, or when its data is not a list.
     */
    public ArrayList<SortItem> getSortData() {
        if (mSortComponent != null) {
            Object valueSelected = mSortComponent.getValueSelected();
            if (valueSelected != null) {
                mSelectedSorts = (ArrayList<String>) valueSelected;
            }

            Object data = mSortComponent.getData();
            if (data != null && data instanceof ArrayList) {
                return (ArrayList<SortItem>) data;
            }
        }

        return null;
    }

    /**
     * Walks every tracked component, the sort component included, saving each list-valued
     * selection under its attribute code and collecting each FilterGroup it reports. When nothing
     * is tracked, the result is an empty list, not null.
     */
    public ArrayList<FilterGroup> getFilterData() {
        ArrayList<FilterGroup> listData = new ArrayList<>();
        if (mListComponents != null) {
            for (int i = 0; i < mListComponents.size(); i++) {
                SortFilterComponent component = (SortFilterComponent) mListComponents.get(i);
                Object valueSelected = component.getValueSelected();
                if (valueSelected != null && valueSelected instanceof ArrayList) {
                    addSelectedFilterData(component.getAttributeCode(), (ArrayList<String>) valueSelected);
                }
                Object data = component.getData();
                if (data != null && data instanceof FilterGroup) {
                    FilterGroup filterGroupEntity = (FilterGroup) data;
                    listData.add(filterGroupEntity);
                }
            }
        }

        return listData;
    }

    protected void addSelectedFilterData(String attributeCode, ArrayList<String> valueSelected) {
        if (mSelectedFilters == null) {
            mSelectedFilters = new HashMap<>();
        }
        // A repeated attribute code overwrites the earlier entry.
        mSelectedFilters.put(attributeCode, valueSelected);
    }

    protected ArrayList<String> getSelectedFilterData(String attributeCode) {
        if (mSelectedFilters != null && mSelectedFilters.containsKey(attributeCode)) {
            return mSelectedFilters.get(attributeCode);
        }
        return null;
    }

    public void stop() {
        // Forwards stop to each tracked SortFilterComponent.
        if (mListComponents != null && mListComponents.size() > 0) {
            for (BaseComponent component : mListComponents) {
                if (component instanceof SortFilterComponent) {
                    ((SortFilterComponent) component).stop();
                }
            }
        }
    }

    public void setListFilterAttributes(ArrayList<Attribute> listFilterAttributes) {
        mListFilterAttributes = listFilterAttributes;
    }

    public void setCallback(NavigationCallback callback) {
        mCallback = callback;
    }
}
