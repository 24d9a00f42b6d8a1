/*
 * Adds one item to the server-side cart and creates a cart quote first when no quote id is stored
 * locally. addToCart strips "id" and "item_category" from the item JSON and keeps them for
 * analytics. It then shows the global loading indicator and either posts the item or requests a
 * quote id, whose success handler posts it. Logged-in users use the "mine" endpoints, and guests
 * use the stored quote id. Callbacks supplied by the caller replace the defaults; the default
 * success path tracks the event, hides loading, refreshes the cart badge and opens a confirmation
 * sheet. The setters must run before the request completes for their values to reach that sheet.
 */
package com.bratedex.catalog.product.helper;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.catalog.product.entity.ValueOptionEntity;
import com.bratedex.catalog.product.fragment.AddToCartBottomSheetFragment;
import com.bratedex.catalog.product.fragment.SizeOptionBottomSheetFragment;
import com.bratedex.checkout.cart.entity.QuoteItem;
import com.bratedex.checkout.cart.model.CartModel;
import com.bratedex.checkout.cart.model.GuestCartModel;
import com.bratedex.common.DataLocal;
import com.bratedex.common.TmpData;
import com.bratedex.common.TrackingAnalytics;
import com.bratedex.common.Utils;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.store.entity.Currency;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductHelper {
    protected JSONObject mDataAddToCart;
    protected ModelFailCallBack mFailCallBack;
    protected ModelSuccessCallBack mSuccessCallBack;
    protected String mProductId;
    protected String mCategoryName;
    protected String mSizeLabel;
    protected ValueOptionEntity mValueOptionEntity;

    /**
     * Changes the passed JSON in place by removing keys here and adding quote_id later. If "id" is
     * missing, getString throws before "item_category" is read, so neither key is removed. Only
     * the default handlers hide the loading indicator shown below; custom callbacks must hide it
     * themselves.
     */
    public void addToCart(ModelSuccessCallBack successCallBack, ModelFailCallBack failCallBack, JSONObject dataAddToCart) {
        mDataAddToCart = dataAddToCart;

        try {
            mProductId = mDataAddToCart.getString("id");
            mDataAddToCart.remove("id");

            mCategoryName = mDataAddToCart.getString("item_category");
            mDataAddToCart.remove("item_category");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        mFailCallBack = failCallBack;
        mSuccessCallBack = successCallBack;

        GlobalLoading.getInstance().showLoading(true);

        if (Utils.validateString(DataLocal.getQuoteId())) {
            addProductToCart();

        } else {
            getQuoteId();
        }
    }

    /**
     * POSTs to the cart endpoint with response parsing turned off, because the raw body is just a
     * quoted id.
     */
    protected void getQuoteId() {
        CartModel cartModel;
        if (DataLocal.IS_LOGGED_IN) {
            cartModel = new CartModel();
            cartModel.addDataExtendUrl("mine");
        } else {
            cartModel = new GuestCartModel();
        }

        CartModel finalCartModel = cartModel;
        cartModel.setShouldParseData(false);
        cartModel.setMethod(Model.Method.POST);
        cartModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                // The body is a JSON string, so the quotes are stripped: "\"abc\"" becomes abc. It
                // is then saved so that addProductToCart can use it.
                String quoteID = finalCartModel.getOriginalData().replace("\"", "");
                DataLocal.saveQuoteId(quoteID);
                addProductToCart();
            }
        });

        // A caller's fail callback replaces the default entirely, including the step that hides
        // loading.
        if (mFailCallBack != null) {
            cartModel.setFailCallBack(mFailCallBack);

        } else {
            cartModel.setFailCallBack(new ModelFailCallBack() {
                @Override
                public void onFail(com.bratedex.base.network.Error error) {
                    String message = error.getMessage();
                    if (!Utils.validateString(message)) {
                        message = "Something went wrong.Please try again.";
                    }
                    Utils.showToast(message);
                    GlobalLoading.getInstance().showLoading(false);
                }
            });
        }

        cartModel.request();
    }

    /**
     * The path becomes mine/items for logged-in users and <quoteId>/items for guests. The body is
     * {"cartItem":{...item fields, "quote_id":...}}, and quote_id is added for logged-in users
     * too.
     */
    protected void addProductToCart() {
        CartModel cartModel;
        if (DataLocal.IS_LOGGED_IN) {
            cartModel = new CartModel();
            cartModel.setTypeToken(Model.TypeToken.CUSTOMER);
            cartModel.addDataExtendUrl("mine");

        } else {
            cartModel = new GuestCartModel();
            cartModel.addDataExtendUrl(DataLocal.getQuoteId());
        }

        cartModel.addDataExtendUrl("items");
        cartModel.setMethod(Model.Method.POST);
        JSONObject jsonObject = new JSONObject();
        try {
            mDataAddToCart.put("quote_id", DataLocal.getQuoteId());
            jsonObject.put("cartItem", mDataAddToCart);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cartModel.setDataBody(jsonObject);

        if (mSuccessCallBack != null) {
            cartModel.setSuccessCallBack(mSuccessCallBack);

        } else {

            // Copied to an effectively final local so the anonymous callback can read the raw
            // response.
            CartModel finalCartModel = cartModel;
            cartModel.setSuccessCallBack(new ModelSuccessCallBack() {
                @Override
                public void onSuccess() {
                    sendTrackingAnalytics();

                    GlobalLoading.getInstance().showLoading(false);

                    MenuBottom.getInstance().updateQtyCart(true);

                    FragmentManager fragmentManager = Manager.getInstance().getFragmentManager();
                    // Closes any sheet registered under "size_option_fragment", but only if it is
                    // a SizeOptionBottomSheetFragment.
                    Fragment fragment = fragmentManager.findFragmentByTag("size_option_fragment");
                    if (fragment != null) {
                        if (fragment instanceof SizeOptionBottomSheetFragment) {
                            ((SizeOptionBottomSheetFragment) fragment).dismiss();
                        }
                    }

                    String originalData = finalCartModel.getOriginalData();

                    // The confirmation sheet opens only when the response parses as a JSON object;
                    // otherwise success ends quietly after the badge update.
                    JSONObject jsonObject1 = Utils.convertToJSON(originalData);
                    if (jsonObject1 != null) {
                        QuoteItem quoteItem = new QuoteItem();
                        quoteItem.setJSON(jsonObject1);

                        openAddToCartBottomSheetFragment(quoteItem);
                    }
                }
            });
        }

        if (mFailCallBack != null) {
            cartModel.setFailCallBack(mFailCallBack);

        } else {
            cartModel.setFailCallBack(new ModelFailCallBack() {
                @Override
                public void onFail(com.bratedex.base.network.Error error) {
                    String message = error.getMessage();
                    if (!Utils.validateString(message)) {
                        message = "Something went wrong.Please try again.";
                    }
                    Utils.showToast(message);
                    GlobalLoading.getInstance().showLoading(false);
                }
            });
        }

        cartModel.request();
    }

    /**
     * Sends an "add_to_cart" event with the quantity always set to 1. sku is left out if the item
     * has none. The category falls back to TmpData's "item_category" when the stripped value is
     * empty. A non-String value there throws ClassCastException.
     */
    protected void sendTrackingAnalytics() {
        Log.e("ProductHelper", "sendTrackingAnalytics " + mDataAddToCart.toString());
        Bundle bundle = new Bundle();
        try {
            bundle.putString("sku", mDataAddToCart.getString("sku"));
        } catch (JSONException ignored) {
        }

        bundle.putInt("quantity", 1);
        bundle.putString("item_id", mProductId);

        Log.e("ProductHelper", "sendTrackingAnalytics categoryName " + mCategoryName);
        if (Utils.validateString(mCategoryName)) {
            bundle.putString("item_category", mCategoryName);

        } else {

            Object cateName = TmpData.getInstance().get("item_category");
            Log.e("ProductHelper", "sendTrackingAnalytics cateName " + cateName);
            if(cateName != null){
                bundle.putString("item_category", (String) cateName);
            }
        }

        String baseCurrencySymbol = Currency.getInstance().getBaseCurrencySymbol();
        bundle.putString("currency", baseCurrencySymbol);


        TrackingAnalytics.getInstance().logEvent("add_to_cart", bundle);
    }

    /**
     * The option entity and size label stay null in the map unless their setters were called.
     */
    protected void openAddToCartBottomSheetFragment(QuoteItem quoteItem) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("quote_item", quoteItem);
        hashMap.put("value_option_entity", mValueOptionEntity);
        hashMap.put("size_label", mSizeLabel);

        BaseData baseData = new BaseData(hashMap);
        AddToCartBottomSheetFragment addToCartBottomSheetFragment = AddToCartBottomSheetFragment.newInstance(baseData);

        FragmentManager fragmentManager = Manager.getInstance().getFragmentManager();
        addToCartBottomSheetFragment.show(fragmentManager, "add_to_cart_fragment");
    }

    /**
     * Read only when the confirmation sheet opens; SizeOptionBottomSheetFragment sets it before
     * calling addToCart.
     */
    public void setValueOptionEntity(ValueOptionEntity valueOptionEntity) {
        this.mValueOptionEntity = valueOptionEntity;
    }

    public void setSizeLabel(String sizeLabel) {
        mSizeLabel = sizeLabel;
    }
}
