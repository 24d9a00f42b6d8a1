/*
 * Wraps customer account requests and reports their outcome to the success and fail callbacks
 * given at construction. getCustomerInfo and assignCustomerToCart show the global loading
 * indicator and hide it when the request ends, and they fall back to a toast when no fail callback
 * is set. getQtyCartCustomer runs silently and pushes the cart quantity to the bottom menu. The
 * same two callbacks serve every request, so the callback alone does not say which request
 * completed. getListShoeSize builds a fixed option list without any request.
 */
package com.bratedex.customer.helper;

import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.checkout.cart.model.CartModel;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.Customer;
import com.bratedex.customer.model.CustomerModel;
import com.bratedex.menu.bottom.MenuBottom;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerHelper {
    /**
     * Either callback may be null, and each use checks before calling.
     */
    protected ModelSuccessCallBack mSuccessCallBack;
    protected ModelFailCallBack mFailCallBack;

    public CustomerHelper(ModelSuccessCallBack successCallBack, ModelFailCallBack failCallBack) {
        mSuccessCallBack = successCallBack;
        mFailCallBack = failCallBack;
    }

    /**
     * The "me" response is parsed by CustomerModel into the Customer singleton. Success is
     * reported only when that singleton then has an id.
     */
    public void getCustomerInfo() {
        GlobalLoading.getInstance().showLoading(true);
        CustomerModel customerModel = new CustomerModel();
        customerModel.addDataExtendUrl("me");
        customerModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                GlobalLoading.getInstance().showLoading(false);
                if (Customer.getInstance().getID() != null) {
                    if (mSuccessCallBack != null) {
                        mSuccessCallBack.onSuccess();
                    }
                }else{
                    DataLocal.saveUserInfo(null, null);
                    Utils.showToast("Something went wrong");
                }
            }
        });
        customerModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                GlobalLoading.getInstance().showLoading(false);
                if (mFailCallBack != null) {
                    mFailCallBack.onFail(error);
                }else{
                    Utils.showToast("Something went wrong");
                }
            }
        });

        customerModel.request();
    }

    /**
     * Sends a PUT to the cart merge path with the stored guest quote id.
     */
    public void assignCustomerToCart() {
        // Assign quote id of not login to new customer login
        CartModel cartModel = new CartModel();
        cartModel.addDataExtendUrl("merge", DataLocal.getQuoteId());
        cartModel.setMethod(Model.Method.PUT);
        GlobalLoading.getInstance().showLoading(true);
        cartModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                GlobalLoading.getInstance().showLoading(false);

                // The guest quote id is cleared only after a successful merge, so it is not merged
                // again; on failure it stays stored.
                DataLocal.saveQuoteId(null);
                if (mSuccessCallBack != null) {
                    mSuccessCallBack.onSuccess();
                }
            }
        });
        cartModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                GlobalLoading.getInstance().showLoading(false);
                if (mFailCallBack != null) {
                    mFailCallBack.onFail(error);
                }else{
                    Utils.showToast("Something went wrong");
                }
            }
        });
        cartModel.request();
    }

    /**
     * Shows no loading indicator and has no failure handling, so the bottom menu keeps its old
     * count when the request fails or items_qty is absent.
     */
    public void getQtyCartCustomer() {
        final CartModel totalModel = new CartModel();
        totalModel.addDataExtendUrl("mine", "totals");

        totalModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                JSONObject jObj = Utils.convertToJSON(totalModel.getOriginalData());
                if (jObj != null && jObj.has("items_qty")) {
                    try {
                        // Read as a string, so a numeric value such as 3 reaches updateQtyCart as
                        // "3".
                        String valueQty = jObj.getString("items_qty");
                        MenuBottom.getInstance().updateQtyCart(valueQty);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        totalModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
            }
        });
        totalModel.request();
    }

    /**
     * Builds 26 fixed options in the order listed, each with identical label and value text. A new
     * list is built on every call.
     */
    public ArrayList<Entity> getListShoeSize(){
        String[] arrShoeSize = new String[]{"M 3.5 / W 5", "M 4 / W 5.5", "M 4.5 / W 6", "M 5 / W 6.5", "M 5.5 / W 7",
                "M 6 / W 7.5", "M 6.5 / W 8", "M 7 / W 8.5", "M 7.5 / W 9", "M 8 / W 9.5", "M 8.5 / W 10", "M 9 / W 10.5",
                "M 9.5 / W 11", "M 10 / W 11.5", "M 10.5 / W 12", "M 11 / W 12.5", "M 11.5 / W 13", "M12 / W 13.5",
                "M 12.5 / W 14", "M 13 / W 14.5", "M 13.5 / W 15", "M 14 / W 15.5", "M 15 / W 16.5", "M 16 / W 17.5",
                "M 17 / W 18.5", "M 18 / W 19.5"};
        ArrayList<Entity> listShoeSize = new ArrayList<>();
        for (int i = 0; i < arrShoeSize.length; i++) {
            String item = arrShoeSize[i];
            Entity entity = new Entity();
            entity.addData("label",item);
            entity.addData("value",item);
            listShoeSize.add(entity);
        }

        return listShoeSize;
    }
}
