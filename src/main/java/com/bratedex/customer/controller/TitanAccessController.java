/*
 * Loads a paged product list for a screen and fetches further pages as the user scrolls a grid.
 * start first makes sure two process-wide DataLocal lookups exist, the brand value-to-label map
 * and the pre-order SKU list, requesting each only while it is null; each request's callback then
 * starts the next step, ending with the first page. The scroll listener, refresh and resume share
 * mModel and the paging counters. Every result goes to the delegate's showTitanAccess, where null
 * means there is nothing to show.
 */
package com.bratedex.customer.controller;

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
import com.bratedex.catalog.listingproduct.entity.Attribute;
import com.bratedex.catalog.listingproduct.model.ProductsV2Model;
import com.bratedex.checkout.revieworder.model.GetConfigModel;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.customer.delegate.TitanAccessDelegate;
import com.bratedex.customer.model.TitanAccessModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitanAccessController extends BaseController {
    protected TitanAccessDelegate mDelegate;
    protected TitanAccessModel mModel;
    protected RecyclerView.OnScrollListener mScrollListener;

    /**
     * mCurrentTotalSize is the number of items the model last returned, and mTotalCount is the
     * server's total. The scroll listener compares the two, and isLoadingMore blocks repeated page
     * requests.
     */
    protected int mPagesize;
    protected int mCurrentPage;
    protected int mCurrentTotalSize;
    protected int mTotalCount;
    protected boolean isLoadingMore;

    public TitanAccessController() {
        // Pages are 1-based with 20 items each.
        mPagesize = 20;
        mCurrentPage = 1;
        mCurrentTotalSize = 0;
        mTotalCount = 0;
        isLoadingMore = false;

        initListener();
    }

    protected void initListener() {
        // Loads the next page once the last loaded item becomes visible
        mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The cast requires the RecyclerView to use a GridLayoutManager. Example: with a
                // total of 45, page 1 sets mCurrentTotalSize to 20, so reaching position 19 raises
                // mCurrentPage to 2 and requests that page.
                GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (gridLayoutManager.findLastVisibleItemPosition() == mCurrentTotalSize - 1) {
                    if (mTotalCount > mCurrentTotalSize) {
                        if (!isLoadingMore) {
                            isLoadingMore = true;
                            mCurrentPage++;

                            getListTitanAccess(false);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void start() {
        mModel = new TitanAccessModel();

        // The chain always runs brand map, then SKU list, then listing, and skips any step whose
        // DataLocal value is already set.
        if (DataLocal.HM_BRAND == null) {
            requestBrandAttribute();
        } else {
            if (DataLocal.LIST_SKU_PREORDER == null) {
                requestSKUPreOrder();
            } else {
                getListTitanAccess(false);
            }
        }
    }

    //region Request brand attribute
    protected void requestBrandAttribute() {
        GlobalLoading.getInstance().showLoading(true);

        ProductsV2Model productsModel = new ProductsV2Model();
        productsModel.setShouldParseData(false);
        // Requests the m_brand attribute and keeps the raw response for parsing below.
        productsModel.addDataExtendUrl("attributes", "m_brand");
        productsModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                GlobalLoading.getInstance().showLoading(false);

                String response = productsModel.getOriginalData();
                try{
                    JSONObject js = new JSONObject(response);

                    Attribute attribute = new Attribute();
                    attribute.setJSON(js);

                    ArrayList<Entity> listAttributeOptions = attribute.getListAttributeOptions();
                    // HM_BRAND is created only when options exist, so an empty option list leaves
                    // it null and the next start asks again.
                    if(listAttributeOptions != null && listAttributeOptions.size() > 0){

                        DataLocal.HM_BRAND = new HashMap<>();

                        for (int i = 0; i < listAttributeOptions.size(); i++) {
                            Entity entity = listAttributeOptions.get(i);

                            String label = entity.getString("label");
                            String value = entity.getString("value");

                            // Maps each option's value to its label; an option with an empty label
                            // or value is skipped.
                            if(Utils.validateString(label) && Utils.validateString(value)){
                                DataLocal.HM_BRAND.put(value, label);
                            }
                        }
                    }

                    if (DataLocal.LIST_SKU_PREORDER == null) {
                        requestSKUPreOrder();
                    } else {
                        getListTitanAccess(false);
                    }
                }catch (Exception e){}
            }
        });
        productsModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                GlobalLoading.getInstance().showLoading(false);
                Utils.showError(error);

                // On failure the delegate is told there is nothing to show, and the chain stops
                // without requesting the listing.
                mDelegate.showTitanAccess(null);
            }
        });
        productsModel.request();
    }
    //endregion

    //region Get SKUs of pre-order products
    protected void requestSKUPreOrder(){
        GlobalLoading.getInstance().showLoading(true);

        // Set to an empty list before the request, so even after a failed request later starts
        // treat the SKUs as loaded and skip this step.
        DataLocal.LIST_SKU_PREORDER = new ArrayList<>();

        JSONObject dataBody = prepareDataBodyForGetConfig();

        GetConfigModel configModel = new GetConfigModel();
        configModel.setMethod(Model.Method.POST);
        configModel.setDataBody(dataBody);
        configModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                Object object = configModel.getDataForKey("rsvp_checkout_product_sku");

                if (object != null) {
                    String sku = (String) object;

                    // The config value is comma-separated: A,B yields two entries, each kept
                    // exactly as written.
                    String[] list = sku.split(",");
                    if (list != null && list.length > 0) {
                        for (int i = 0; i < list.length; i++) {
                            DataLocal.LIST_SKU_PREORDER.add(list[i]);
                        }
                    }
                }

                getListTitanAccess(false);
            }
        });
        configModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                // A failed config request still loads the listing, with the SKU list left empty.
                getListTitanAccess(false);
            }
        });
        configModel.request();
    }

    protected JSONObject prepareDataBodyForGetConfig(){
        JSONObject jsonObject = new JSONObject();

        JSONArray configArray = new JSONArray();
        configArray.put("rsvp/checkout/product_sku");

        try {
            jsonObject.put("config", configArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
    //endregion

    //region Request data
    protected void getListTitanAccess(final boolean isRefresh) {
        // A refresh ends through the fragment's refreshPageComplete instead of the global loading
        // overlay.
        if (!isRefresh) {
            GlobalLoading.getInstance().showLoading(true);
        }

        // Paging parameters are set again on the shared model before each request.
        mModel.addPageSize(mPagesize);
        mModel.addCurrentPage(mCurrentPage);
        mModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                Collection listProduct = mModel.getCollection("items");
                if (listProduct != null && !listProduct.isEmpty()) {
                    ArrayList<Entity> listEntities = listProduct.getListEntities();

                    // These counts drive the scroll listener's next-page check.
                    mCurrentTotalSize = listEntities.size();
                    mTotalCount = mModel.getTotalCount();

                    mDelegate.showTitanAccess(listEntities);

                    isLoadingMore = false;
                } else {
                    mDelegate.showTitanAccess(null);
                }

                // The cast requires the delegate to be a BaseFragment whenever a refresh is
                // requested.
                if (isRefresh) {
                    ((BaseFragment)mDelegate).refreshPageComplete();
                } else {
                    GlobalLoading.getInstance().showLoading(false);
                }
            }
        });
        mModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                if (isRefresh) {
                    ((BaseFragment)mDelegate).refreshPageComplete();
                } else {
                    GlobalLoading.getInstance().showLoading(false);
                }
                Utils.showError(error);

                mDelegate.showTitanAccess(null);

                // A failed load-more undoes the page increment, so the next scroll to the end asks
                // for the same page again.
                if (isLoadingMore) {
                    mCurrentPage--;
                }
                isLoadingMore = false;
            }
        });

        mModel.request();
    }
    //endregion

    //region Lifecycle
    @Override
    public void refresh() {
        // A fresh model drops earlier pages and parameters, and paging restarts at 1.
        mModel = new TitanAccessModel();
        mCurrentPage = 1;
        getListTitanAccess(true);
    }

    @Override
    public void resume() {
        // Shows again whatever the current model already holds, without a new request; when it
        // holds no items nothing is shown. It relies on start having created mModel.
        Collection listProduct = mModel.getCollection("items");
        if (listProduct != null && !listProduct.isEmpty()) {
            ArrayList<Entity> listEntities = listProduct.getListEntities();

            mCurrentTotalSize = listEntities.size();
            mTotalCount = mModel.getTotalCount();

            mDelegate.showTitanAccess(listEntities);
        }
    }

    @Override
    public void stop() {

    }
    //endregion

    //region Setter && Getter
    public void setDelegate(TitanAccessDelegate delegate) {
        this.mDelegate = delegate;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return mScrollListener;
    }
    //endregion
}
