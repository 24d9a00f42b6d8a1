/*
 * Runs a three-step guest checkout: personal details, shipping details and payment, each held by
 * its own component whose view is added through the delegate, with a step bar above them. Step
 * callbacks and taps on the bar decide which single component is visible, and completeness flags
 * flow from each component back to the bar. Leaving the shipping step sends two chained requests,
 * estimating shipping methods for the merged address and then saving shipping information with the
 * first method returned, and their result fills the payment step. Picking a payment method posts
 * it and refreshes totals, while placing an order first runs a captcha check, then builds the
 * order body and sends it. The reply is routed by the method code stored in mPaymentMethod.
 * setDelegate must be called before start, because every init method adds a view through
 * mDelegate.
 */
package com.bratedex.checkout.revieworder.controller;

import com.bratedex.base.callback.NavigationStepCallback;
import com.bratedex.base.component.NavigationStepComponent;
import com.bratedex.base.controller.BaseController;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.checkout.cart.entity.Total;
import com.bratedex.checkout.cart.model.GuestCartModel;
import com.bratedex.checkout.revieworder.callback.PayPalCallback;
import com.bratedex.checkout.revieworder.callback.StepCallback;
import com.bratedex.checkout.revieworder.component.PaymentComponent;
import com.bratedex.checkout.revieworder.component.PersonalDetailComponent;
import com.bratedex.checkout.revieworder.component.ShippingDetailComponent;
import com.bratedex.checkout.revieworder.delegate.GuestCheckoutDelegate;
import com.bratedex.checkout.revieworder.entity.CustomPayment;
import com.bratedex.checkout.revieworder.helper.CreditCardHelper;
import com.bratedex.checkout.revieworder.helper.GCashHelper;
import com.bratedex.checkout.revieworder.helper.GoogleCaptchaHelper;
import com.bratedex.checkout.revieworder.helper.PaypalHelper;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.menu.bottom.MenuBottom;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestCheckoutController extends BaseController {
    /**
     * Receives the step bar view and the three step views; it is null until setDelegate is called.
     */
    protected GuestCheckoutDelegate mDelegate;

    /**
     * Step bar whose item positions 0, 1 and 2 match the positions given to the personal, shipping
     * and payment components.
     */
    protected NavigationStepComponent mNavigationComponent;
    protected PersonalDetailComponent mPersonalDetailComponent;
    protected ShippingDetailComponent mShippingDetailComponent;
    protected PaymentComponent mPaymentComponent;

    /**
     * Method code read from the payment component's data in placeOrder. It is read before any
     * "gcash" to "ccpp" rewrite, so placeOrderSuccess can still tell GCash apart from card
     * payment.
     */
    protected String mPaymentMethod;
    /**
     * Card details taken out of the order body in placeOrder and kept here, so that
     * CreditCardHelper can use them once the order ID comes back.
     */
    protected JSONObject mCardInfo;

    @Override
    public void start() {
        // The bar is built first: the step callbacks set up next forward their input state to
        // mNavigationComponent. Init order also sets the order in which views reach the delegate.
        initNavigationComponent();
        initPersonalDetailComponent();
        initShippingDetailComponent();
        initPaymentComponent();

        // Only the personal step is made visible here; the other components keep whatever
        // visibility they start with.
        mPersonalDetailComponent.setVisible(true);
    }

    // <editor-fold desc="Navigation Component">
    protected void initNavigationComponent() {
        // Titles are in step order, so a title's index equals the position given to the matching
        // component and the index handled in selectItemNavigation.
        ArrayList<String> data = new ArrayList<>();
        data.add("Personal details");
        data.add("Shipping details");
        data.add("Payment");

        mNavigationComponent = new NavigationStepComponent(data);
        mNavigationComponent.setCurrentStep(0);
        // A tap on the bar only switches the visible component. It sends no request, unlike
        // advancing with a step's next action.
        mNavigationComponent.setCallback(new NavigationStepCallback() {

            @Override
            public void selectItem(int position) {
                selectItemNavigation(position);
            }
        });

        mDelegate.addNavigationView(mNavigationComponent.createView());
    }

    /**
     * Shows exactly one of the three components. An index outside 0 to 2 leaves every visibility
     * unchanged.
     */
    protected void selectItemNavigation(int index) {
        if (index == 0) {
            mPersonalDetailComponent.setVisible(true);
            mShippingDetailComponent.setVisible(false);
            mPaymentComponent.setVisible(false);
        } else if (index == 1) {
            mPersonalDetailComponent.setVisible(false);
            mShippingDetailComponent.setVisible(true);
            mPaymentComponent.setVisible(false);
        } else if (index == 2) {
            mPersonalDetailComponent.setVisible(false);
            mShippingDetailComponent.setVisible(false);
            mPaymentComponent.setVisible(true);
        }
    }
    // </editor-fold>

    // <editor-fold desc="Personal Detail Component">
    protected void initPersonalDetailComponent() {
        mPersonalDetailComponent = new PersonalDetailComponent();
        mPersonalDetailComponent.setPosition(0);
        // inputComplete passes the component's completeness flag together with its position, so
        // the bar can mark the right step.
        mPersonalDetailComponent.setCallback(new StepCallback() {

            @Override
            public void inputComplete(boolean complete, int position) {
                mNavigationComponent.notifyDataChanged(complete, position);
            }

            @Override
            public void nextAction() {
                nextToShippingDetail();
            }
        });

        mDelegate.addStepComponentView(mPersonalDetailComponent.createView());
    }

    /**
     * Both calls are needed: setItemSelected moves the bar's highlight and selectItemNavigation
     * swaps the visible component, keeping the two in step.
     */
    protected void nextToShippingDetail() {
        mNavigationComponent.setItemSelected(1);
        selectItemNavigation(1);
    }
    // </editor-fold>

    // <editor-fold desc="Shipping Detail Component">
    protected void initShippingDetailComponent() {
        mShippingDetailComponent = new ShippingDetailComponent();
        mShippingDetailComponent.setPosition(1);
        mShippingDetailComponent.setCallback(new StepCallback() {

            @Override
            public void inputComplete(boolean complete, int position) {
                mNavigationComponent.notifyDataChanged(complete, position);
            }

            @Override
            public void nextAction() {
                nextToPayment();
            }
        });

        mDelegate.addStepComponentView(mShippingDetailComponent.createView());
    }

    /**
     * The payment step opens only after both shipping requests succeed. Without valid personal
     * data nothing happens and no loading indicator is shown.
     */
    protected void nextToPayment() {
        JSONObject objAddress = getShippingAddress();
        if (objAddress != null) {
            getShippingMethodAvailable(objAddress);
        }
    }

    /**
     * Personal details form the base, and shipping fields are merged onto them with
     * Utils.mergeJSON. If there is no shipping information the personal details are returned
     * alone, and without personal data the result is null.
     */
    protected JSONObject getShippingAddress() {
        Object objPersonalDetail = mPersonalDetailComponent.getData();
        if (objPersonalDetail == null || !(objPersonalDetail instanceof JSONObject))
            return null;
        JSONObject personalDetail = (JSONObject) objPersonalDetail;
        JSONObject shippingDetail = mShippingDetailComponent.getShippingInformation();
        if (shippingDetail == null || !(shippingDetail instanceof JSONObject))
            return personalDetail;
        return Utils.mergeJSON(personalDetail, (JSONObject) shippingDetail);
    }

    /**
     * Uses the billing information object and adds the email from the personal details. It fills
     * firstname and lastname only where the billing data lacks them and the personal value passes
     * Utils.validateString.
     */
    protected JSONObject getBillingAddress() {
        Object objPersonalDetail = mPersonalDetailComponent.getData();
        String email = null;
        String firstname = null;
        String lastname = null;
        if (objPersonalDetail != null && objPersonalDetail instanceof JSONObject) {
            JSONObject personalDetail = (JSONObject) objPersonalDetail;
            // The reads run in the order email, lastname, firstname. If one key is missing, the
            // exception skips the reads after it, so those values stay null.
            try {
                email = personalDetail.getString("email");
                lastname = personalDetail.getString("lastname");
                firstname = personalDetail.getString("firstname");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject shippingDetail = mShippingDetailComponent.getBillingInformation();
        if (shippingDetail == null || !(shippingDetail instanceof JSONObject))
            return null;
        JSONObject billingDetail = (JSONObject) shippingDetail;
        try {
            // If the email could not be read, org.json's put with a null value removes any
            // existing email key instead of storing null.
            billingDetail.put("email", email);
            if (!billingDetail.has("lastname") && Utils.validateString(lastname))
                billingDetail.put("lastname", lastname);
            if (!billingDetail.has("firstname") && Utils.validateString(firstname))
                billingDetail.put("firstname", firstname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return billingDetail;
    }

    /**
     * The loading indicator turns on here. It is turned off on failure or on an empty result, and
     * on success it stays on through saveShippingAddress.
     */
    protected void getShippingMethodAvailable(JSONObject objAddress) {
        GlobalLoading.getInstance().showLoading(true);

        GuestCartModel guestCartModel = new GuestCartModel();
        // The URL is built from the quote ID plus the "estimate-shipping-methods" segment. Parsing
        // is switched off, so the raw reply is read with getOriginalData.
        guestCartModel.addDataExtendUrl(DataLocal.getQuoteId());
        guestCartModel.addDataExtendUrl("estimate-shipping-methods");
        guestCartModel.setShouldParseData(false);
        guestCartModel.setMethod(Model.Method.POST);

        JSONObject objBody = new JSONObject();
        try {
            objBody.put("address", objAddress);
            guestCartModel.setDataBody(objBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        guestCartModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                JSONArray arraySuccess = Utils.convertToJSONArray(guestCartModel.getOriginalData());
                if (arraySuccess != null && arraySuccess.length() > 0) {
                    try {
                        // The first method returned is always used; the user does not choose a
                        // shipping method.
                        JSONObject objShippingMethodObj = arraySuccess.getJSONObject(0);
                        String carrierCode = objShippingMethodObj.getString("carrier_code");
                        String methodCode = objShippingMethodObj.getString("method_code");
                        saveShippingAddress(objAddress, carrierCode, methodCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    GlobalLoading.getInstance().showLoading(false);
                    Utils.showToast("No shipping methods available");
                }
            }
        });
        guestCartModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                GlobalLoading.getInstance().showLoading(false);
            }
        });
        guestCartModel.request();
    }

    /**
     * Posts both addresses with the chosen carrier and method codes to "shipping-information". The
     * reply supplies the totals and the payment methods for the payment step.
     */
    protected void saveShippingAddress(JSONObject objShippingAddress, String carrierCode, String methodCode) {
        JSONObject objBillingAddress = getBillingAddress();

        JSONObject objAddressInformation = new JSONObject();
        try {
            objAddressInformation.put("shipping_address", objShippingAddress);
            objAddressInformation.put("billing_address", objBillingAddress);
            objAddressInformation.put("shipping_method_code", methodCode);
            objAddressInformation.put("shipping_carrier_code", carrierCode);

            JSONObject objParams = new JSONObject();
            objParams.put("addressInformation", objAddressInformation);

            GuestCartModel guestCartModel = new GuestCartModel();
            guestCartModel.addDataExtendUrl(DataLocal.getQuoteId());
            guestCartModel.addDataExtendUrl("shipping-information");
            guestCartModel.setShouldParseData(false);
            guestCartModel.setMethod(Model.Method.POST);
            guestCartModel.setDataBody(objParams);

            guestCartModel.setSuccessCallBack(new ModelSuccessCallBack() {
                @Override
                public void onSuccess() {
                    JSONObject objShippingInformation = Utils.convertToJSON(guestCartModel.getOriginalData());
                    if (objShippingInformation != null) {
                        try {
                            JSONObject objTotal = objShippingInformation.getJSONObject("totals");
                            Total total = new Total();
                            total.setJSON(objTotal);

                            ArrayList<Entity> listPaymentMethod = null;
                            // Gives each method a priority: "ccpp" gets 0, "paypal_express" gets 1
                            // and any other valid code gets 2. Entries whose code fails validation
                            // keep their default priority.
                            JSONArray objPaymentMethods = objShippingInformation.getJSONArray("payment_methods");
                            if (objPaymentMethods != null && objPaymentMethods.length() > 0) {
                                listPaymentMethod = new ArrayList<>();
                                for (int i = 0; i < objPaymentMethods.length(); i++) {
                                    JSONObject objPaymentMethodObj = objPaymentMethods.getJSONObject(i);
                                    Entity entity = new Entity();
                                    entity.setJSON(objPaymentMethodObj);
                                    String methodCode = entity.getString("code");
                                    if (Utils.validateString(methodCode)) {
                                        if (methodCode.equals("ccpp")) {
                                            entity.setPriority(0);
                                        } else if (methodCode.equals("paypal_express")) {
                                            entity.setPriority(1);
                                        } else {
                                            entity.setPriority(2);
                                        }
                                    }
                                    listPaymentMethod.add(entity);
                                }
                            }
                            // The list is sorted by Entity's own ordering. For example, codes
                            // [checkmo, paypal_express, ccpp] get priorities 2, 1, 0.
                            Collections.sort(listPaymentMethod);
                            GlobalLoading.getInstance().showLoading(false);
                            openPaymentComponent(total, listPaymentMethod);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            guestCartModel.setFailCallBack(new ModelFailCallBack() {
                @Override
                public void onFail(com.bratedex.base.network.Error error) {
                    GlobalLoading.getInstance().showLoading(false);
                }
            });
            guestCartModel.request();
        } catch (JSONException e) {
        }
    }
    // </editor-fold>

    // <editor-fold desc="Payment Component">
    protected void openPaymentComponent(Total total, ArrayList<Entity> listPaymentMethod) {
        mPaymentComponent.setTotal(total);
        mPaymentComponent.setPaymentMethods(listPaymentMethod);

        mNavigationComponent.setItemSelected(2);
        selectItemNavigation(2);
    }

    protected void initPaymentComponent() {
        mPaymentComponent = new PaymentComponent();
        mPaymentComponent.setPosition(2);
        mPaymentComponent.setCallback(new StepCallback() {

            @Override
            public void inputComplete(boolean complete, int position) {
                mNavigationComponent.notifyDataChanged(complete, position);
            }

            @Override
            public void nextAction() {
                // Each order attempt first runs a captcha check, and placeOrder runs only from
                // requestCaptchaDone.
                GoogleCaptchaHelper helper = new GoogleCaptchaHelper();
                helper.setCallback(new GoogleCaptchaHelper.GoogleCaptchaCallback() {
                    @Override
                    public void requestCaptchaDone() {
                        placeOrder();
                    }
                });
                helper.checkCaptcha();
            }
        });
        // Selecting a method in the payment step sends it to the server right away through
        // updatePaymentMethod.
        mPaymentComponent.setUpdatePaymentCallback(new PaymentComponent.UpdatePaymentCallback() {
            @Override
            public void updatePayment(String code) {
                updatePaymentMethod(code);
            }
        });

        mDelegate.addStepComponentView(mPaymentComponent.createView());
    }

    /**
     * Posts the chosen method, billing address and email to "set-payment-information". "gcash" is
     * sent as "ccpp", so both use the same server method. Only a raw reply equal to "true",
     * ignoring case, counts as success; updateTotal then follows and hides the loading indicator.
     */
    protected void updatePaymentMethod(String code) {
        GlobalLoading.getInstance().showLoading(true);
        if ("gcash".equals(code))
            code = "ccpp";
        JSONObject objBody = new JSONObject();
        JSONObject objPaymnetMethod = new JSONObject();
        try {
            objPaymnetMethod.put("method", code);
            objBody.put("paymentMethod", objPaymnetMethod);
            JSONObject billingAddress = getBillingAddress();
            // If the billing address has no email, getString throws. The exception is caught, so
            // billing_address and email are left out of the body.
            String email = billingAddress.getString("email");
            objBody.put("billing_address", billingAddress);
            objBody.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final GuestCartModel cartModel = new GuestCartModel();
        cartModel.setMethod(Model.Method.POST);
        // Both path segments are passed in one call here, while other requests add them one at a
        // time.
        cartModel.addDataExtendUrl(DataLocal.getQuoteId(), "set-payment-information");
        cartModel.setDataBody(objBody);
        cartModel.setShouldParseData(false);
        cartModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                if ("true".equalsIgnoreCase(cartModel.getOriginalData())) {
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
     * Fetches the quote's totals and pushes them into the payment component, updating its button
     * title and total view. The loading indicator is hidden only when the reply parses as JSON, or
     * on failure.
     */
    protected void updateTotal() {
        final GuestCartModel totalModel = new GuestCartModel();
        totalModel.addDataExtendUrl(DataLocal.getQuoteId(), "totals");
        totalModel.setShouldParseData(false);
        totalModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                JSONObject objTotal = Utils.convertToJSON(totalModel.getOriginalData());
                if (objTotal != null) {
                    Total total = new Total();
                    total.setJSON(objTotal);
                    mPaymentComponent.setTotal(total);
                    mPaymentComponent.changeButtonTitle();
                    mPaymentComponent.updateTotalView();
                    GlobalLoading.getInstance().showLoading(false);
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

    /**
     * processPaymentMethod runs before the rewrite, so with "gcash" the body is sent as "ccpp"
     * while mPaymentMethod keeps "gcash" for routing the reply.
     */
    protected void placeOrder() {
        Object data = mPaymentComponent.getData();
        if (data == null || !(data instanceof JSONObject))
            return;

        JSONObject objData = (JSONObject) data;
        processPaymentMethod(objData);
        if ("gcash".equals(mPaymentMethod)) {
            try {
                JSONObject objPaymentMethod = objData.getJSONObject("paymentMethod");
                objPaymentMethod.remove("method");
                objPaymentMethod.put("method", "ccpp");
                objData.remove("paymentMethod");
                objData.put("paymentMethod", objPaymentMethod);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // For "braintree_paypal", the nonce object from PaypalHelper becomes the order body
        // instead of the component data, with the billing address added. A null nonce re-enables
        // clicks on the payment component and stops there.
        if ("braintree_paypal".equals(mPaymentMethod)) {
            PaypalHelper helper = new PaypalHelper();
            helper.setCallback(new PayPalCallback() {
                @Override
                public void nonceChanged(JSONObject objNonce) {
                    if (objNonce == null) {
                        mPaymentComponent.setClickable(true);
                        return;
                    }
                    try {
                        JSONObject billingAddress = getBillingAddress();
                        objNonce.put("billing_address", billingAddress);
                    } catch (Exception e) {

                    }
                    callAPIPlaceOrder(objNonce);
                }
            });
            helper.getToken();
        } else {
            // The card details are removed from the body before sending and stored in mCardInfo
            // for CreditCardHelper.
            if (objData.has("card_info")) {
                try {
                    mCardInfo = objData.getJSONObject("card_info");
                    objData.remove("card_info");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                JSONObject billingAddress = getBillingAddress();
                objData.put("billing_address", billingAddress);
            } catch (Exception e) {

            }
            callAPIPlaceOrder(objData);
        }
    }

    /**
     * Sends the order with PUT to the quote's "order" path. When a captcha token is stored, the
     * captcha data is added under paymentMethod.additional_data.
     */
    protected void callAPIPlaceOrder(final JSONObject objData) {
        GlobalLoading.getInstance().showLoading(true);

        GuestCartModel guestCartModel = new GuestCartModel();
        guestCartModel.addDataExtendUrl(DataLocal.getQuoteId());
        guestCartModel.addDataExtendUrl("order");
        guestCartModel.setShouldParseData(false);
        guestCartModel.setMethod(Model.Method.PUT);

        if (Utils.validateString(DataLocal.GOOGLE_CAPTCHA_TOKEN)) {
            try {
                JSONObject objPaymentMethod = objData.getJSONObject("paymentMethod");
                objPaymentMethod.put("additional_data", new GoogleCaptchaHelper().getJSONForPlaceOrder());
                objData.remove("paymentMethod");
                objData.put("paymentMethod", objPaymentMethod);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        guestCartModel.setDataBody(objData);
        guestCartModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                // The raw reply is a quoted string whose quotes are stripped; for example,
                // "\"000123\"" becomes 000123.
                String orderId = guestCartModel.getOriginalData().replace("\"", "");
                // Reset the cart quantity badge
                MenuBottom.getInstance().updateQtyCart("0");
                GlobalLoading.getInstance().showLoading(false);
                placeOrderSuccess(orderId);
            }
        });
        guestCartModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                // With an error object, the cart is checked again before anything else is decided.
                // A null error leads straight to the failure page.
                if (error != null) {
                    checkCartActive(error.getMessage());
                } else {
                    GlobalLoading.getInstance().showLoading(false);
                    goToPaymentFailPage();
                }
            }
        });
        guestCartModel.request();
    }

    /**
     * Requests the quote again. If it still loads, the order error message is shown as a toast and
     * the user stays on checkout. If that request fails too, goToPaymentFailPage runs.
     */
    protected void checkCartActive(final String errorMessage) {
        GuestCartModel guestCartModel = new GuestCartModel();
        guestCartModel.addDataExtendUrl(DataLocal.getQuoteId());
        guestCartModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                GlobalLoading.getInstance().showLoading(false);
                Utils.showToast(errorMessage);
            }
        });
        guestCartModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                GlobalLoading.getInstance().showLoading(false);
                goToPaymentFailPage();
            }
        });
        guestCartModel.request();
    }

    /**
     * Zeroes the cart badge, clears the stored quote ID and opens the payment failure page.
     */
    protected void goToPaymentFailPage() {
        MenuBottom.getInstance().updateQtyCart("0");
        DataLocal.saveQuoteId(null);
        Manager.getInstance().openPaymentFailFragment();
    }

    /**
     * Leaves mPaymentMethod unchanged when paymentMethod is missing or has no "method" key.
     */
    protected void processPaymentMethod(JSONObject objData) {
        try {
            JSONObject objPaymnetMethod = objData.getJSONObject("paymentMethod");
            if (objPaymnetMethod != null && objPaymnetMethod.has("method")) {
                mPaymentMethod = objPaymnetMethod.getString("method");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A method recognised by Utils.isCustomPayment gets the order ID, and the custom payment page
     * opens after all fragments are cleared. Otherwise "ccpp" starts CreditCardHelper with the
     * stored card info, "gcash" starts GCashHelper, and any other method opens the thank-you page.
     */
    protected void placeOrderSuccess(String orderId) {
        CustomPayment customPayment = Utils.isCustomPayment(mPaymentMethod);
        if (customPayment != null) {
            customPayment.addData("order_id", orderId);
            Manager.getInstance().clearAllFragment();
            Manager.getInstance().openCustomPaymentFragment(mPaymentComponent.getTotal(), customPayment);
        } else {
            switch (mPaymentMethod) {
                case "ccpp":
                    CreditCardHelper helper = new CreditCardHelper(mCardInfo, orderId);
                    helper.setTotal(mPaymentComponent.getTotal());
                    helper.checkout();
                    break;
                case "gcash":
                    GCashHelper gCashHelper = new GCashHelper();
                    gCashHelper.checkout(orderId, mPaymentComponent.getTotal());
                    break;
                default:
                    Manager.getInstance().openThankyouFragment(mPaymentComponent.getTotal(), orderId);
                    break;
            }
        }
    }
    // </editor-fold>

    public void setDelegate(GuestCheckoutDelegate delegate) {
        this.mDelegate = delegate;
    }

    @Override
    public void stop() {

    }
}
