/*
 * Runs the final review step of checkout. It stacks an address summary, an items total and a
 * payment-method picker into llForms. Choosing a method posts it, together with a billing address,
 * to the cart's set-payment-information endpoint. On a reply of "true" it fetches the totals,
 * redraws the totals view and rechecks completion. The loading indicator stays up from the save
 * until the totals arrive or a request fails. The setters must run before initForms and
 * updateView, because both read these fields.
 */
package com.bratedex.checkout.revieworder.component;

import com.bratedex.R;
import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.checkout.cart.entity.Total;
import com.bratedex.checkout.cart.model.CartModel;
import com.bratedex.checkout.revieworder.callback.AddressDetailCallback;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.Address;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutComponent extends StepComponent {

    protected Address mBillingAddress, mShippingAddress;
    protected Total mTotal;

    protected ArrayList<Entity> mPaymentMethods;

    protected AddressCheckoutComponent mAddressCheckoutComponent;
    protected ItemsTotalComponent mItemsTotalComponent;
    protected PaymentMethodsComponent mPaymentMethodsComponent;

    protected AddressDetailCallback mAddressDetailCallback;

    @Override
    protected void initForms() {
        // Uses the addresses and callback stored by the setters, so they must already be set.
        mAddressCheckoutComponent = new AddressCheckoutComponent();
        mAddressCheckoutComponent.setBillingAddress(mBillingAddress);
        mAddressCheckoutComponent.setShippingAddress(mShippingAddress);
        mAddressCheckoutComponent.setCallback(mAddressDetailCallback);

        llForms.addView(mAddressCheckoutComponent.createView());

        /**
         * Items total
         */
        mItemsTotalComponent = new ItemsTotalComponent();
        mItemsTotalComponent.setTotal(mTotal);

        llForms.addView(mItemsTotalComponent.createView());
        // updateView runs after createView so the totals are drawn into views that now exist.
        mItemsTotalComponent.updateView();

        /**
         * Payment methods
         */
        mPaymentMethodsComponent = new PaymentMethodsComponent();
        mPaymentMethodsComponent.setPaymentMethods(mPaymentMethods);
        mPaymentMethodsComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isSelected, Object value) {
                // A null selection skips the save, and changeButtonTitle also ignores null, so the
                // button text stays as it was.
                if (value != null) {
                    String paymentCode = (String) value;
                    savePaymentMethod(paymentCode);
                }
                changeButtonTitle(value);
            }
        });

        llForms.addView(mPaymentMethodsComponent.createView());
    }

    protected void savePaymentMethod(String paymentCode) {

        // The "gcash" choice is sent to the server under the method code "ccpp".
        if ("gcash".equals(paymentCode)) {
            paymentCode = "ccpp";
        }

        GlobalLoading.getInstance().showLoading(true);

        final CartModel cartModel = new CartModel();
        cartModel.setMethod(Model.Method.POST);
        cartModel.addDataExtendUrl("mine", "set-payment-information");

        JSONObject body = new JSONObject();
        JSONObject paymentMethod = new JSONObject();
        try {
            paymentMethod.put("method", paymentCode);
            body.put("paymentMethod", paymentMethod);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject addressJson = null;
        try {
            // The shipping address is used as billing when there is no separate billing address or
            // the same-address option is on. Otherwise the billing address is used.
            if (mBillingAddress == null || isSameBillingShipping()) {
                addressJson = mShippingAddress.toData();
            } else {
                addressJson = mBillingAddress.toData();
            }

            // When billing copies shipping, the save_in_address_book flag is dropped. Any
            // exception here, such as a null shipping address, is swallowed: the body is sent
            // without billing_address.
            if (isSameBillingShipping() && addressJson.has("save_in_address_book")) {
                addressJson.remove("save_in_address_book");
            }

            body.put("billing_address", addressJson);
        } catch (Exception e) {

        }

        cartModel.setDataBody(body);
        // The raw response is kept unparsed because success is judged by comparing it to the text
        // "true", ignoring case.
        cartModel.setShouldParseData(false);

        cartModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                String isSuccess = cartModel.getOriginalData();
                if ("true".equalsIgnoreCase(isSuccess)) {
                    // The loading indicator stays up here; updateTotal turns it off when its own
                    // request finishes.
                    updateTotal();
                } else {
                    GlobalLoading.getInstance().showLoading(false);
                    Utils.showToast("Something went wrong. Please try again");
                }
            }
        });

        cartModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                GlobalLoading.getInstance().showLoading(false);
                Utils.showError(error);
            }
        });

        cartModel.request();
    }

    /**
     * Fetches mine/totals as raw text and replaces mTotal with a new Total built from it. The
     * totals view is then redrawn before completion is rechecked.
     */
    protected void updateTotal() {
        final CartModel totalModel = new CartModel();
        totalModel.addDataExtendUrl("mine", "totals");

        totalModel.setShouldParseData(false);

        totalModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                JSONObject totalJson = Utils.convertToJSON(totalModel.getOriginalData());
                // A response that does not convert to JSON leaves mTotal unchanged and shows a
                // toast.
                if (totalJson != null) {
                    mTotal = new Total();
                    mTotal.setJSON(totalJson);

                    mItemsTotalComponent.setTotal(mTotal);
                    mItemsTotalComponent.updateView();

                    GlobalLoading.getInstance().showLoading(false);

                    // Completion is rechecked only after fresh totals arrive, so the step cannot
                    // complete on a failed payment save.
                    checkComplete();
                } else {
                    GlobalLoading.getInstance().showLoading(false);
                    Utils.showToast("Something went wrong. Please try again");
                }
            }
        });

        totalModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                GlobalLoading.getInstance().showLoading(false);
                Utils.showError(error);
            }
        });

        totalModel.request();
    }

    protected void changeButtonTitle(Object value) {
        if (value != null) {
            String code = (String) value;
            // Only "cashondelivery" reads "Place Order"; every other code reads "Next".
            if ("cashondelivery".equals(code)) {
                btnNext.setText("Place Order");
            } else {
                btnNext.setText("Next");
            }
        }
    }

    @Override
    public void updateView() {
        mAddressCheckoutComponent.setShippingAddress(mShippingAddress);
        mAddressCheckoutComponent.setBillingAddress(mBillingAddress);

        mAddressCheckoutComponent.updateView();

        mItemsTotalComponent.setTotal(mTotal);
        mItemsTotalComponent.updateView();

        mPaymentMethodsComponent.setPaymentMethods(mPaymentMethods);
        mPaymentMethodsComponent.updateView();
    }

    @Override
    protected void nextAction() {
        // Greys out and disables the button before forwarding, so a double tap cannot fire two
        // orders. Nothing in this class turns it back on.
        btnNext.setBackgroundResource(R.drawable.bg_button_next_register_inactive);
        btnNext.setClickable(false);

        if (mCallback != null) {
            mCallback.nextAction();
        }
    }

    @Override
    protected void checkComplete() {
        boolean isAllRequiredFillValid = isValidate();

        // setCompleteStep is called only when the state flips. For example, a second valid check
        // after completion leaves the step untouched.
        if (isCompleted != isAllRequiredFillValid) {
            isCompleted = isAllRequiredFillValid;
            setCompleteStep(isCompleted);
        }
    }

    @Override
    public Object getData() {
        // The step's data is whatever the payment component returns; addresses and totals are not
        // included.
        return mPaymentMethodsComponent.getData();
    }

    @Override
    protected boolean isValidate() {
        // Returns false until initForms has created the payment component.
        return (mPaymentMethodsComponent != null && mPaymentMethodsComponent.validate());
    }

    public void setTotal(Total total) {
        mTotal = total;
    }

    public void setPaymentMethods(ArrayList<Entity> paymentMethods) {
        mPaymentMethods = paymentMethods;
    }

    public void setShippingAddress(Address shippingAddress) {
        mShippingAddress = shippingAddress;
    }

    public void setBillingAddress(Address billingAddress) {
        mBillingAddress = billingAddress;
    }

    public void setAddressDetailCallback(AddressDetailCallback addressDetailCallback) {
        mAddressDetailCallback = addressDetailCallback;
    }

    public boolean isSameBillingShipping() {
        // Depends on initForms having created the address component.
        return mAddressCheckoutComponent.isSameBillingShipping();
    }

    public Total getTotal() {
        return mTotal;
    }
}
