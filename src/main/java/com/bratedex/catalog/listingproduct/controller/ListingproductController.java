/*
 * Drives a category product listing screen. It loads products page by page, keeps the user's sort
 * and filter choices, and fills the top menu with sibling categories. start first makes sure
 * DataLocal.HM_BRAND holds brand value-to-label pairs. It then looks up the category's parent,
 * shows the parent's children in the top menu and requests the first product page. Each product
 * response that is not a load-more fetches layered-navigation attributes for a
 * NavigationComponent, whose changes reset paging and reload. The scroll listener and the request
 * callbacks share the paging fields, and setDelegate and setCategoryId must be called before
 * start.
 */
package com.bratedex.catalog.listingproduct.controller;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratedex.base.component.LineComponent;
import com.bratedex.base.controller.BaseController;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.FilterGroup;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.base.network.SortItem;
import com.bratedex.catalog.category.entity.Category;
import com.bratedex.catalog.category.model.CategoryModel;
import com.bratedex.catalog.listingproduct.component.NavigationCallback;
import com.bratedex.catalog.listingproduct.component.NavigationComponent;
import com.bratedex.catalog.listingproduct.component.SubcategoryComponent;
import com.bratedex.catalog.listingproduct.delegate.ListingproductDelegate;
import com.bratedex.catalog.listingproduct.entity.Attribute;
import com.bratedex.catalog.listingproduct.fragment.ListingproductFragment;
import com.bratedex.catalog.listingproduct.model.ProductsModel;
import com.bratedex.catalog.listingproduct.model.ProductsV2Model;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.menu.top.MenuTop;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListingproductController extends BaseController {
    protected ListingproductDelegate mDelegate;
    protected ProductsModel mModel;
    protected RecyclerView.OnScrollListener mScrollListener;

    protected String mCategoryId;
    protected String mCategoryName;
    /**
     * Number of products asked for per request, sent with every page request.
     */
    protected int mPageSize = 20;
    /**
     * One-based page index. The scroll listener raises it, a failed load-more lowers it again, and
     * reset puts it back to 1.
     */
    protected int mCurrentPage = 1;
    /**
     * Size of the last returned item collection. The scroll listener treats position
     * mCurrentTotalSize - 1 as the last loaded item.
     */
    protected int mCurrentTotalSize = 0;
    protected int mTotalCount = 0;
    /**
     * Set before a load-more request and cleared in both callbacks. It blocks repeated scroll
     * events from firing duplicate page requests and marks a response as a load-more so filter
     * attributes are not fetched again.
     */
    protected boolean isLoadingMore = false;

    protected NavigationComponent mNavigationComponent;

    /**
     * Once true, the top menu title is no longer overwritten. setSetTitlePage(true) turns off
     * setting the title altogether.
     */
    protected boolean isSetTitlePage = false;
    protected boolean isShowSubCate = true;

    public ListingproductController() {
        super();
        // The listener is built here so getScrollListener returns it before start has run.
        initListener();
    }

    protected void initListener() {
        // Loads the next page once the last loaded item becomes visible
        mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The cast requires the list to use a GridLayoutManager. Any other manager throws
                // here.
                GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
                // Example: after page 1 returns 20 items with mTotalCount 45, item 19 becoming
                // visible while 45 > 20 requests page 2.
                if (lastVisibleItemPosition == mCurrentTotalSize - 1 && mTotalCount > mCurrentTotalSize && !isLoadingMore) {
                    isLoadingMore = true;
                    mCurrentPage++;
                    // Clears the previous request's parameters and data so requestListProduct can
                    // add them again for the new page.
                    mModel.clearParamAndData();
                    requestListProduct(false);
                }
            }
        };
    }

    @Override
    public void start() {
        // A null brand map means it has not been loaded yet. The brand request then runs the same
        // three steps from its success callback.
        if(DataLocal.HM_BRAND == null){
            requestBrandAttribute();
        } else {
            getParentCategory();
            initProductModel();
            requestListProduct(false);
        }

    }

    @Override
    public void refresh() {
        // Refresh sets mNavigationComponent to null after reset, so the next request falls back to
        // the default sort with no filters. The next filter-attribute response builds a new
        // component.
        reset();
        mNavigationComponent = null;
        requestListProduct(true);
    }

    @Override
    public void stop() {
        if (mNavigationComponent != null) {
            mNavigationComponent.stop();
        }
    }

    protected void initProductModel() {
        mModel = new ProductsModel();
    }

    protected void requestBrandAttribute() {
        mDelegate.showLoading(true);
        ProductsV2Model productsModel = new ProductsV2Model();
        // Parsing is turned off because the response is read as raw JSON through getOriginalData.
        productsModel.setShouldParseData(false);
        productsModel.addDataExtendUrl("attributes", "m_brand");
        productsModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                mDelegate.showLoading(false);
                String data = productsModel.getOriginalData();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    Attribute att = new Attribute();
                    att.setJSON(jsonObject);
                    ArrayList<Entity> listAttributeOptions = att.getListAttributeOptions();
                    // The map is created only when options exist. With none, HM_BRAND stays null
                    // and the next start asks again.
                    if (listAttributeOptions != null && listAttributeOptions.size() > 0) {
                        DataLocal.HM_BRAND  = new HashMap<>();
                        for (int x = 0; x < listAttributeOptions.size(); x++) {
                            Entity option = listAttributeOptions.get(x);
                            String lbBrand = option.getString("label");
                            String valueBrand = option.getString("value");
                            // Only pairs with both a usable label and value are stored, keyed by
                            // value. For example, an option with value "12" and label "X" becomes
                            // "12" -> "X".
                            if (Utils.validateString(lbBrand) && Utils.validateString(valueBrand)) {
                                DataLocal.HM_BRAND.put(valueBrand, lbBrand);
                            }
                        }
                    }
                    // These follow-up calls are inside the try, so they run only if the brand
                    // response parsed without throwing.
                    getParentCategory();
                    initProductModel();
                    requestListProduct(false);
                } catch (Exception ignored) {
                }
            }
        });
        productsModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error e) {
                mDelegate.showLoading(false);
                // On failure the delegate gets null instead of a list, and no product request is
                // made.
                mDelegate.showListingProduct(null);
            }
        });
        productsModel.request();
    }

    protected void getParentCategory() {
        CategoryModel categoryModel = new CategoryModel();
        // Fetches the current category by id, limited to its parent_id field, only to learn which
        // parent's children to show.
        categoryModel.addDataExtendUrl(mCategoryId);
        categoryModel.addFilter("parent_id");
        categoryModel.setShouldParseData(false);
        categoryModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                JSONObject objJson = Utils.convertToJSON(categoryModel.getOriginalData());
                // With no parent_id in the response, nothing more happens and the top menu is left
                // as it was.
                if (objJson != null && objJson.has("parent_id")) {
                    try {
                        String parentId = objJson.getString("parent_id");
                        requestCategory(parentId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        categoryModel.request();
    }

    protected void requestCategory(String parentId) {
        CategoryModel categoryModel = new CategoryModel();
        categoryModel.addDataParameter("rootCategoryId", parentId);
        // Depth 1 asks for the parent with its direct children, which showDataOnMenuTop lists as
        // siblings.
        categoryModel.addDataParameter("depth", "1");
        categoryModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                Collection collection = categoryModel.getCollection("category");
                if (collection != null && !collection.isEmpty()) {
                    Category parentCategory = (Category) collection.getListEntities().get(0);
                    String currentFrg = Manager.getInstance().getCurrentFragmentName();
                    // The menu is filled only if this listing screen is still the current fragment
                    // when the response arrives. This keeps it from writing into another screen's
                    // top menu.
                    if (ListingproductFragment.class.getName().equals(currentFrg)) {
                        showDataOnMenuTop(parentCategory);
                    }
                }
            }
        });
        categoryModel.request();
    }

    /**
     * Rebuilds the top menu's extend view from the parent's children. Siblings become subcategory
     * rows separated by lines. The child matching mCategoryId supplies the page title instead.
     */
    protected void showDataOnMenuTop(Category parentCategory) {
        ArrayList<Category> children = parentCategory.getChildren();
        if (children != null && children.size() > 0) {
            // Old rows are removed only when there are children to show. With none, the previous
            // content stays.
            MenuTop.getInstance().getExtendView().removeAllViews();
            for (int x = 0; x < children.size(); x++) {
                Category category = children.get(x);
                String idCategory = category.getId();
                // mCategoryId must be set, since equals is called on it. With isShowSubCate false,
                // every child takes the else branch, so the title comes from the first child and
                // mCategoryName from the last.
                if (!mCategoryId.equals(idCategory) && isShowSubCate) {
                    LineComponent lineComponent = new LineComponent();
                    MenuTop.getInstance().getExtendView().addView(lineComponent.createView());
                    SubcategoryComponent subcategoryComponent = new SubcategoryComponent();
                    subcategoryComponent.setCategory(category);
                    // Passes mCategoryName as it stands at this point in the loop, before a later
                    // child might update it.
                    subcategoryComponent.setParentCategoryName(mCategoryName);

                    MenuTop.getInstance().getExtendView().addView(subcategoryComponent.createView());
                } else {
                    mCategoryName = category.getName();
                    if (!isSetTitlePage) {
                        isSetTitlePage = true;
                        MenuTop.getInstance().setTitlePage(mCategoryName);
                    }
                }
            }
            // A closing line is added, and both the action button and the title toggle the sibling
            // list. Any open sort/filter panel is stopped first so the two do not overlap.
            if (isShowSubCate) {
                LineComponent lineComponent = new LineComponent();
                MenuTop.getInstance().getExtendView().addView(lineComponent.createView());
                MenuTop.getInstance().setListenerActionButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mNavigationComponent != null) {
                            mNavigationComponent.stop();
                        }
                        MenuTop.getInstance().toggleExtendView();
                    }
                });
                MenuTop.getInstance().setListenerTitlePage(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mNavigationComponent != null) {
                            mNavigationComponent.stop();
                        }
                        MenuTop.getInstance().toggleExtendView();
                    }
                });
            }
        }
    }

    /**
     * Builds and sends one product page request. isRefresh means a pull-to-refresh owns the
     * progress indicator, so no loading or load-more indicator is shown.
     */
    protected void requestListProduct(final boolean isRefresh) {
        if (mModel == null) {
            initProductModel();
        }

        if (!isRefresh) {
            // Page 1 shows the full-screen loader and later pages show the load-more indicator.
            if (mCurrentPage == 1) {
                mDelegate.showLoading(true);
            } else {
                mDelegate.showLoadMore(true);
            }
        }
        mModel.addDataExtendUrl("category", mCategoryId);
        mModel.addPageSize(mPageSize);
        mModel.addCurrentPage(mCurrentPage);
        mModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                Collection collection = mModel.getCollection("items");
                if (collection != null && !collection.isEmpty()) {
                    ArrayList<Entity> listEntities = collection.getListEntities();
                    // Both counts come from this response and drive the scroll listener's
                    // next-page check.
                    mCurrentTotalSize = listEntities.size();
                    mTotalCount = mModel.getTotalCount();

                    mDelegate.showListingProduct(listEntities);
                    // Filter attributes are fetched only for first-page loads, resets and
                    // refreshes, not for appended pages.
                    if (!isLoadingMore) {
                        requestFilterAttributes();
                    }
                    isLoadingMore = false;
                } else {
                    mDelegate.showListingProduct(null);
                }
                if (isRefresh) {
                    ((BaseFragment) mDelegate).refreshPageComplete();
                } else {
                    mDelegate.showLoading(false);
                }
            }
        });
        mModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error e) {
                Utils.showError(e);
                if (isRefresh) {
                    ((BaseFragment) mDelegate).refreshPageComplete();
                } else {
                    mDelegate.showLoading(false);
                }
                // Undoes the scroll listener's increment, so the next scroll to the bottom asks
                // for the same page again.
                if (isLoadingMore) {
                    mCurrentPage--;
                }
                isLoadingMore = false;
            }
        });

        if (mNavigationComponent != null && mNavigationComponent.getSortData() != null) {
            ArrayList<SortItem> sortData = mNavigationComponent.getSortData();
            if (sortData != null && sortData.size() > 0) {
                mModel.setListSortItems(sortData);
                // Only the first sort item is checked. Sorting by created_at also adds entity_id
                // in the same direction as a tie-breaker.
                SortItem _itemSort = sortData.get(0);
                String _direction = _itemSort.getDirection();
                String _fieldName = _itemSort.getFieldName();
                if ("created_at".equals(_fieldName)) {
                    Log.e("ListingProduct", " direction " + _direction + " field name" + _fieldName);
                    mModel.addSort("entity_id", _direction);
                }
            }
            ArrayList<FilterGroup> filterData = mNavigationComponent.getFilterData();
            if (filterData != null && filterData.size() > 0) {
                mModel.setListFilterGroups(filterData);
            }
        } else {
            // With no navigation component yet, or no sort since Clear All, the list is sorted
            // newest first by created_at, then by entity_id.
            mModel.addSort("created_at", "DESC");
            mModel.addSort("entity_id", "DESC");
        }

        // Every product request is limited to these status and visibility values, whatever the
        // user's sort and filter choices.
        mModel.addSearchCriteria("status", "1", "eq", Model.FilterType.AND);
        mModel.addSearchCriteria("visibility", "2,4", "in", Model.FilterType.AND);
        mModel.request();
    }

    /**
     * Asks for the category's layered-navigation attributes with the current sort and filters. The
     * raw response goes to parseFilterData either way.
     */
    protected void requestFilterAttributes() {
        ProductsModel filterModel = new ProductsModel();
        filterModel.setShouldParseData(false);
        filterModel.addDataExtendUrl("layerData", mCategoryId);

        if (mNavigationComponent != null) {
            ArrayList<SortItem> sortData = mNavigationComponent.getSortData();
            if (sortData != null && sortData.size() > 0) {
                filterModel.setListSortItems(sortData);
            }
            ArrayList<FilterGroup> filterData = mNavigationComponent.getFilterData();
            if (filterData != null && filterData.size() > 0) {
                filterModel.setListFilterGroups(filterData);
            }
        }
        // Always page 1, whatever page the product list is on.
        filterModel.addCurrentPage(1);
        filterModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                String originalData = filterModel.getOriginalData();
                parseFilterData(originalData);
            }
        });
        filterModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error e) {
                // A failed request still builds the navigation component, with a null attribute
                // list.
                parseFilterData(null);
            }
        });

        filterModel.request();
    }

    /**
     * Turns each object in the response's "items" array into an Attribute. Missing data, no
     * "items", an empty array or a JSON error before the first item leaves the list null. An error
     * part-way keeps the items parsed so far.
     */
    protected void parseFilterData(String data) {
        ArrayList<Attribute> listAttributes = null;
        if (data != null) {
            JSONObject objJson = Utils.convertToJSON(data);
            if (objJson != null && objJson.has("items")) {
                try {
                    JSONArray items = objJson.getJSONArray("items");
                    if (items != null && items.length() > 0) {
                        listAttributes = new ArrayList<>();
                        for (int x = 0; x < items.length(); x++) {
                            JSONObject objAttribute = items.getJSONObject(x);
                            Attribute att = new Attribute();
                            att.setJSON(objAttribute);
                            listAttributes.add(att);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        initNavigationComponent(listAttributes);

    }

    /**
     * The component and its callback are created once per controller, or again after refresh sets
     * the field to null. Its attributes and view are replaced on each call.
     */
    protected void initNavigationComponent(ArrayList<Attribute> listAttributes) {
        if (mNavigationComponent == null) {
            mNavigationComponent = new NavigationComponent();
            mNavigationComponent.setCallback(new NavigationCallback() {
                @Override
                public void onChanged() {
                    // A sort or filter change goes back to page 1 with a cleared model and a full
                    // loading indicator.
                    reset();
                    requestListProduct(false);
                }
            });
        }
        mNavigationComponent.setListFilterAttributes(listAttributes);
        mDelegate.addSortFilterView(mNavigationComponent.createView());
    }

    /**
     * Clears the navigation views and the model's state and returns to page 1. The navigation
     * component itself and its sort and filter choices are kept.
     */
    protected void reset() {
        if (mNavigationComponent != null) {
            mNavigationComponent.clearAllView();
        }
        mCurrentPage = 1;
        if (mModel != null) {
            mModel.clear();
        }
    }


    public void setCategoryId(String id) {
        this.mCategoryId = id;
    }

    public void setDelegate(ListingproductDelegate delegate) {
        this.mDelegate = delegate;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return mScrollListener;
    }

    public void setSetTitlePage(boolean setTitlePage) {
        isSetTitlePage = setTitlePage;
    }

    /**
     * With false, showDataOnMenuTop adds no subcategory rows and no toggle listeners, and only
     * sets the title.
     */
    public void setShowSubCate(boolean showSubCate) {
        isShowSubCate = showSubCate;
    }
}
