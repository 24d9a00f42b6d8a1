/*
 * Drives a search screen that runs two paged product searches for one query. The first covers
 * regular products; the second, for logged-in users only, covers items from two attribute sets
 * whose IDs are held in DataLocal as ONLINE_RAFFLE_ID and RSVP_ID. start first makes sure both IDs
 * are known, fetching the attribute set list when either is missing. It then builds each
 * ProductsV2Model with its filters once and requests page 1. Load-more listeners advance a page
 * counter and re-request the same model, and all results go to the SearchDelegate, so setQuery and
 * setDelegate must be called before start.
 */
package com.bratedex.search.controller;

import android.net.Uri;
import android.view.View;

import com.bratedex.base.controller.BaseController;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.network.Collection;
import com.bratedex.base.network.FilterGroup;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.catalog.listingproduct.model.ProductsV2Model;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.search.delegate.SearchDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchController extends BaseController {

    /**
     * Pages are 1-based; only page 1 of the product search shows the global loading overlay.
     */
    protected int mCurrentPageProduct = 1;
    protected int mCurrentPageTitanAccess = 1;

    /**
     * Every result path calls into this delegate, so it must be set before start.
     */
    protected SearchDelegate mDelegate;

    protected ProductsV2Model mProductsModel;
    protected ProductsV2Model mTitanAccessModel;
    protected String mQuery;
    protected View.OnClickListener mLoadMoreProductListener;
    protected View.OnClickListener mLoadMoreTitanAccessListener;

    public SearchController() {
        // The listeners are created here, so their getters never return null.
        initListener();
    }

    protected void initListener() {
        mLoadMoreProductListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.showLoadingMoreProduct();
                // The counter advances before the request, so the same model is asked for the next
                // page of the same query.
                mCurrentPageProduct++;
                searchProduct();
            }
        };

        mLoadMoreTitanAccessListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.showLoadingMoreTitanAccess();
                mCurrentPageTitanAccess++;
                searchTitanAccess();
            }
        };
    }

    @Override
    public void start() {
        // When either ID fails Utils.validateString, both are fetched first and the search starts
        // from parseAttributeSet.
        if (Utils.validateString(DataLocal.ONLINE_RAFFLE_ID) && Utils.validateString(DataLocal.RSVP_ID)) {
            startSearch();
        } else {
            getTitanAccessAttributeId();
        }
    }

    protected void getTitanAccessAttributeId() {
        GlobalLoading.getInstance().showLoading(true);
        final ProductsV2Model productsModel = new ProductsV2Model();
        productsModel.addDataExtendUrl("attribute-sets", "sets");
        productsModel.addDataExtendUrl("list");
        // Fetches up to 50 attribute sets in one page; sets beyond that are not searched for their
        // names.
        productsModel.addPageSize(50);
        productsModel.addCurrentPage(1);
        // Parsing is off, so the raw response is read back through getOriginalData below.
        productsModel.setShouldParseData(false);
        productsModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                GlobalLoading.getInstance().showLoading(false);
                JSONObject jsonObject = Utils.convertToJSON(productsModel.getOriginalData());
                if (jsonObject != null && jsonObject.has("items")) {
                    try {
                        JSONArray attrList = jsonObject.getJSONArray("items");
                        // When items is missing or empty, parseAttributeSet is not called and no
                        // search starts.
                        if (attrList != null && attrList.length() > 0) {
                            parseAttributeSet(attrList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        productsModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                GlobalLoading.getInstance().showLoading(false);
                // On failure the error is shown and no search starts.
                Utils.showError(error);
            }
        });
        productsModel.request();
    }

    /**
     * Matches set names exactly and stores their IDs, stopping once both are found. For items
     * [{RSVP, 10}, {Online Raffle, 12}], RSVP_ID becomes 10, ONLINE_RAFFLE_ID becomes 12, and the
     * loop breaks after the second item. A name that is not found leaves its stored ID as it was,
     * and the search still starts.
     */
    protected void parseAttributeSet(JSONArray attrList) {
        boolean raffleFound = false;
        boolean rsvpFound = false;
        for (int i = 0; i < attrList.length(); i++) {
            try {
                JSONObject attrItem = attrList.getJSONObject(i);
                if (attrItem != null) {
                    if (attrItem.has("attribute_set_name")) {
                        String name = attrItem.getString("attribute_set_name");
                        if (name.equals("RSVP")) {
                            DataLocal.RSVP_ID = attrItem.getString("attribute_set_id");
                            rsvpFound = true;
                        } else if (name.equals("Online Raffle")) {
                            DataLocal.ONLINE_RAFFLE_ID = attrItem.getString("attribute_set_id");
                            raffleFound = true;
                        }

                        if (raffleFound && rsvpFound) {
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        startSearch();
    }

    protected void startSearch() {
        initProductModel();
        searchProduct();

        // The second search only runs when logged in, so mTitanAccessModel stays null otherwise;
        // resume checks for that.
        if (DataLocal.IS_LOGGED_IN) {
            initTitanAccessModel();
            searchTitanAccess();
        }
    }

    protected void initProductModel() {
        mProductsModel = new ProductsV2Model();
        mProductsModel.addSort("created_at", "DESC");
        // Criteria keep visibility 3 or 4 and status 1, and exclude ("nin") the comma-joined set
        // IDs, such as "12,10". How OR and AND combine is decided by ProductsV2Model.
        mProductsModel.addSearchCriteria("visibility", "3", "eq", Model.FilterType.OR);
        mProductsModel.addSearchCriteria("visibility", "4", "eq", Model.FilterType.OR);
        mProductsModel.addSearchCriteria("status", "1", "eq", Model.FilterType.AND);
        mProductsModel.addSearchCriteria("attribute_set_id", (DataLocal.ONLINE_RAFFLE_ID + "," + DataLocal.RSVP_ID), "nin", Model.FilterType.AND);

        FilterGroup filter = new FilterGroup();
        // "%25" is a URL-encoded '%', so the name matches "%query%" as a substring. The sku must
        // equal the query. The query itself is percent-encoded, since filter values go into the
        // URL as they are.
        filter.addFilterItem("name", "%25" + Uri.encode(mQuery) + "%25", "like");
        filter.addFilterItem("sku", "" + Uri.encode(mQuery), "eq");
        mProductsModel.addFilterGroup(filter);
    }

    protected void searchProduct() {
        // Later pages skip the overlay and rely on the delegate's load-more indicator.
        if (mCurrentPageProduct == 1) {
            GlobalLoading.getInstance().showLoading(true);
        }
        mProductsModel.addCurrentPage(mCurrentPageProduct);
        mProductsModel.addPageSize(25);
        // Callbacks are set again on each call because the same model instance serves every page.
        mProductsModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                if (mCurrentPageProduct == 1) {
                    GlobalLoading.getInstance().showLoading(false);
                }
                Collection collection = mProductsModel.getCollection("items");
                if (collection != null && !collection.isEmpty()) {
                    // The second argument is the model's total count, despite the local name.
                    int totalPage = mProductsModel.getTotalCount();
                    mDelegate.showResultProduct(collection.getListEntities(), totalPage);
                } else {
                    // An empty page and a failed request both reach the delegate as null with
                    // zero.
                    mDelegate.showResultProduct(null, 0);
                }
            }
        });
        mProductsModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                if (mCurrentPageProduct == 1) {
                    GlobalLoading.getInstance().showLoading(false);
                }
                mDelegate.showResultProduct(null, 0);
            }
        });
        mProductsModel.request();

    }

    protected void initTitanAccessModel() {
        mTitanAccessModel = new ProductsV2Model();
        mTitanAccessModel.addSort("created_at", "DESC");
        mTitanAccessModel.addSearchCriteria("visibility", "3", "eq", Model.FilterType.AND);
        mTitanAccessModel.addSearchCriteria("visibility", "4", "eq", Model.FilterType.OR);
        mTitanAccessModel.addSearchCriteria("status", "1", "eq", Model.FilterType.AND);
        // Same filters as the product search but with "in", so only items from the two attribute
        // sets are returned.
        mTitanAccessModel.addSearchCriteria("attribute_set_id", (DataLocal.ONLINE_RAFFLE_ID + "," + DataLocal.RSVP_ID), "in", Model.FilterType.AND);

        FilterGroup filter = new FilterGroup();
        filter.addFilterItem("name", "%25" + Uri.encode(mQuery) + "%25", "like");
        filter.addFilterItem("sku", "" + Uri.encode(mQuery), "eq");
        mTitanAccessModel.addFilterGroup(filter);


    }

    protected void searchTitanAccess() {
        // No global overlay is shown for this search; its results arrive independently of the
        // product search.
        mTitanAccessModel.addCurrentPage(mCurrentPageTitanAccess);
        mTitanAccessModel.addPageSize(25);
        mTitanAccessModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                Collection collection = mTitanAccessModel.getCollection("items");
                if (collection != null && !collection.isEmpty()) {
                    int totalPage = mTitanAccessModel.getTotalCount();
                    mDelegate.showResultTitanAccess(collection.getListEntities(), totalPage);
                } else {
                    mDelegate.showResultTitanAccess(null, 0);
                }
            }
        });
        mTitanAccessModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                mDelegate.showResultTitanAccess(null, 0);
            }
        });
        mTitanAccessModel.request();
    }

    @Override
    public void resume() {
        // Re-sends the results already held to the delegate, for example when the screen returns.
        // This relies on start having created mProductsModel.
        Collection collection = mProductsModel.getCollection("items");
        if (collection != null && !collection.isEmpty()) {
            mDelegate.showResultProduct(collection.getListEntities(), mProductsModel.getTotalCount());
        } else {
            mDelegate.showResultProduct(null, 0);
        }

        // Null when the user was not logged in at start, or when the attribute set IDs were still
        // being fetched.
        if (mTitanAccessModel != null) {
            Collection collection1 = mTitanAccessModel.getCollection("items");
            if (collection1 != null && !collection1.isEmpty()) {
                mDelegate.showResultTitanAccess(collection1.getListEntities(), mTitanAccessModel.getTotalCount());
            } else {
                mDelegate.showResultTitanAccess(null, 0);
            }
        }
    }

    @Override
    public void stop() {

    }

    /**
     * The query is read only when the models are built, so a change after start affects only
     * models built afterwards.
     */
    public void setQuery(String mQuery) {
        this.mQuery = mQuery;
    }

    public void setDelegate(SearchDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    /**
     * Meant to be attached to the load-more views; each click requests the next page of products.
     */
    public View.OnClickListener getLoadMoreProductListener() {
        return mLoadMoreProductListener;
    }

    public View.OnClickListener getLoadMoreTitanAccessListener() {
        return mLoadMoreTitanAccessListener;
    }


}
