/*
 * Runs the review-order step of checkout against the cart API. start() picks a shipping address
 * and asks for shipping methods. The first method found is saved with the addresses, and the
 * returned totals and payment methods are shown in a CheckoutComponent. The user's next action
 * runs a captcha check, places the order with a PUT, and passes the order id to the follow-up for
 * the chosen payment method. The addresses, carrier and method codes, payment method and card info
 * are fields shared across these asynchronous callbacks. Addresses can change through the
 * choose-address dialogs or through a broadcast event, which resume() acts on.
 */
package com.bratedex.checkout.revieworder.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bratedex.base.controller.BaseController;
import com.bratedex.base.event.EventManager;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.Error;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.checkout.cart.entity.Total;
import com.bratedex.checkout.cart.model.CartModel;
import com.bratedex.checkout.revieworder.callback.AddressDetailCallback;
import com.bratedex.checkout.revieworder.callback.ChooseAddressCallback;
import com.bratedex.checkout.revieworder.callback.PayPalCallback;
import com.bratedex.checkout.revieworder.callback.StepCallback;
import com.bratedex.checkout.revieworder.component.CheckoutComponent;
import com.bratedex.checkout.revieworder.component.ChooseAddressDialog;
import com.bratedex.checkout.revieworder.delegate.CheckoutDelegate;
import com.bratedex.checkout.revieworder.entity.CustomPayment;
import com.bratedex.checkout.revieworder.helper.CreditCardHelper;
import com.bratedex.checkout.revieworder.helper.GCashHelper;
import com.bratedex.checkout.revieworder.helper.GoogleCaptchaHelper;
import com.bratedex.checkout.revieworder.helper.PaypalHelper;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.Address;
import com.bratedex.customer.entity.Customer;
import com.bratedex.menu.bottom.MenuBottom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and step is protected, so a subclass can replace a single stage, such as what
 * happens after the order id arrives, and keep the rest of the chain.
 */
public class CheckoutController extends BaseController {

    /**
     * Receives the component view through addComponentView, so setDelegate must be called before
     * the first shipping-information response arrives.
     */
    protected CheckoutDelegate mDelegate;
    /**
     * Stays null until the first successful shipping-information response; openPaymentComponent
     * creates it, and later calls only refresh it.
     */
    protected CheckoutComponent mCheckoutComponent;
    /**
     * Used in every request body; start() fills it only when no address was set through the
     * setter.
     */
    protected Address mCurrentShippingAddress;
    /**
     * Null means billing follows shipping: saveShippingMethod sends the shipping data as billing,
     * and the component displays the shipping address.
     */
    protected Address mCurrentBillingAddress;
    /**
     * Taken, together with mMethodCode, from the first entry of the estimate response and sent
     * again on every shipping-information save.
     */
    protected String mCarrierCode;
    protected String mMethodCode;
    /**
     * Card details are taken out of the order body before the PUT and kept here for
     * CreditCardHelper once an order id exists.
     */
    protected JSONObject mCardInfo;
    /**
     * Set from the component's paymentMethod.method, it selects the GCash rewrite, the PayPal
     * branch and the post-order switch.
     */
    protected String mPaymentMethod;
    /**
     * Written only by the address broadcast receiver and read by resume() to choose which request
     * to repeat.
     */
    protected int mStateResume = STATE_RESUME.NORMAL;

    public interface STATE_RESUME {
        int NORMAL = 0;
        int NEW_SHIPPING_ADDRESS = 1;
        int NEW_BILLING_ADDRESS = 2;
    }

    @Override
    public void start() {
        // Registering first means an address added on the address screen during this checkout is
        // caught by the receiver.
        registerEventNewAddress();
        if (mCurrentShippingAddress == null) {
            Address defaultShippingAddress = Customer.getInstance().getDefaultShippingAddress();
            // The default address is used only if it validates; otherwise the customer's first
            // valid address is taken.
            if (defaultShippingAddress.isValidateAddress()) {
                mCurrentShippingAddress = defaultShippingAddress;
            } else {
                mCurrentShippingAddress = Customer.getInstance().getFirstValidAddress();
            }
        }
        // Starts the chain: estimate, then saveShippingMethod, then openPaymentComponent.
        getShippingMethodsAvailable();
    }

    @Override
    public void resume() {
        // Shipping methods depend on the shipping address, so a new shipping address needs a fresh
        // estimate. A new billing address only needs the shipping information saved again with the
        // existing codes. Any other state just re-adds the existing view.
        if (mStateResume == STATE_RESUME.NEW_SHIPPING_ADDRESS) {
            getShippingMethodsAvailable();
        } else if (mStateResume == STATE_RESUME.NEW_BILLING_ADDRESS) {
            saveShippingMethod();
        } else {
            reAttachComponentView();
        }
    }

    @Override
    public void stop() {

    }

    /**
     * Listens on the "checkout" / "new_address_for_checkout" event. The payload is a Bundle under
     * "data" holding a BaseData parcelable "event_data". Its map carries an int "type_address" and
     * either an Address under "address" or a JSONObject under "address_data". The receiver only
     * updates fields and mStateResume; the network work happens later in resume().
     */
    protected void registerEventNewAddress() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getBundleExtra("data");
                BaseData baseData = bundle.getParcelable("event_data");
                if (baseData != null) {
                    HashMap<String, Object> data = baseData.getData();
                    if (data.containsKey("type_address")) {
                        int typeSaveAddress = (int) data.get("type_address");
                        Address address = null;
                        // When both keys are present, "address" wins. An "address_data" value that
                        // is not a JSONObject leaves address null, and the event is then ignored.
                        if (data.containsKey("address")) {
                            address = (Address) data.get("address");
                        } else if (data.containsKey("address_data")) {
                            Object objectData = data.get("address_data");
                            if (objectData instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) objectData;
                                // For a logged-in customer, a missing first or last name is filled
                                // from the profile. Any exception from put is swallowed, so the
                                // Address is still built.
                                if (DataLocal.IS_LOGGED_IN) {
                                    try {
                                        if (!jsonObject.has("lastname")) {
                                            jsonObject.put("lastname", Customer.getInstance().getLastname());
                                        }
                                        if (!jsonObject.has("firstname")) {
                                            jsonObject.put("firstname", Customer.getInstance().getFirstname());
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                address = new Address();
                                address.setJSON(jsonObject);
                            }
                        }

                        if (address != null) {
                            // 1 = shipping address, otherwise billing address
                            if (typeSaveAddress == 1) {
                                mCurrentShippingAddress = address;
                                mStateResume = STATE_RESUME.NEW_SHIPPING_ADDRESS;
                                // When the component marks billing as the same as shipping, both
                                // fields refer to the same Address object, so the two stay in
                                // step.
                                if (mCheckoutComponent.isSameBillingShipping()) {
                                    mCurrentBillingAddress = mCurrentShippingAddress;
                                }
                            } else {
                                mCurrentBillingAddress = address;
                                mStateResume = STATE_RESUME.NEW_BILLING_ADDRESS;
                                if (mCheckoutComponent.isSameBillingShipping()) {
                                    mCurrentShippingAddress = mCurrentBillingAddress;
                                }
                            }
                        }
                    }
                }
            }
        };

        EventManager.getInstance().registerEvent("checkout", "new_address_for_checkout", receiver);
    }

    protected void getShippingMethodsAvailable() {
        // The loading indicator shown here stays on through saveShippingMethod when a method is
        // found. It is hidden here only on an empty result or a failure.
        GlobalLoading.getInstance().showLoading(true);
        final CartModel cartModel = new CartModel();
        cartModel.addDataExtendUrl("mine", "estimate-shipping-methods");
        // The response is read raw through getOriginalData and converted to a JSONArray, not
        // parsed by the model.
        cartModel.setShouldParseData(false);
        cartModel.setMethod(Model.Method.POST);
        JSONObject body = new JSONObject();
        try {
            body.put("address", mCurrentShippingAddress.toData());
            cartModel.setDataBody(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        cartModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                JSONArray arrayShippings = Utils.convertToJSONArray(cartModel.getOriginalData());
                if (arrayShippings != null && arrayShippings.length() > 0) {
                    try {
                        // Only the first estimated method is used; the user is never offered a
                        // choice of carrier.
                        JSONObject jsonObject = arrayShippings.getJSONObject(0);
                        mCarrierCode = jsonObject.getString("carrier_code");
                        mMethodCode = jsonObject.getString("method_code");
                        saveShippingMethod();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    GlobalLoading.getInstance().showLoading(false);
                    Utils.showToast("No shipping methods available");
                }
            }
        });

        cartModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(Error error) {
                GlobalLoading.getInstance().showLoading(false);
                Utils.showToast("Something went wrong");
            }
        });
        cartModel.request();
    }

    /**
     * Posts {"addressInformation": {shipping_address, billing_address, shipping_method_code,
     * shipping_carrier_code}} to mine/shipping-information. billing_address is always sent, either
     * the chosen billing address or the shipping data. Called after an estimate, after a billing
     * change, and from resume().
     */
    protected void saveShippingMethod() {
        JSONObject body = new JSONObject();
        try {
            body.put("shipping_address", mCurrentShippingAddress.toData());
            if (mCurrentBillingAddress != null) {
                JSONObject jsonBillingAddress = mCurrentBillingAddress.toData();
                // When billing equals shipping (isTheSame), or is built from shipping,
                // save_in_address_book is removed from the billing part, so the flag is carried
                // only by shipping_address.
                if (mCurrentBillingAddress.isTheSame(mCurrentShippingAddress) && jsonBillingAddress.has("save_in_address_book")) {
                    jsonBillingAddress.remove("save_in_address_book");
                }
                body.put("billing_address", jsonBillingAddress);
            } else {
                JSONObject jsonBillingAddress = mCurrentShippingAddress.toData();
                if (jsonBillingAddress.has("save_in_address_book")) {
                    jsonBillingAddress.remove("save_in_address_book");
                }
                body.put("billing_address", jsonBillingAddress);
            }
            body.put("shipping_method_code", mMethodCode);
            body.put("shipping_carrier_code", mCarrierCode);

            JSONObject dataParams = new JSONObject();
            dataParams.put("addressInformation", body);

            final CartModel cartModel = new CartModel();
            cartModel.addDataExtendUrl("mine", "shipping-information");
            cartModel.setShouldParseData(false);
            cartModel.setMethod(Model.Method.POST);
            cartModel.setDataBody(dataParams);
            cartModel.setSuccessCallBack(new ModelSuccessCallBack() {
                @Override
                public void onSuccess() {
                    // The response must hold both "totals" and "payment_methods". If either is
                    // missing, getJSONObject or getJSONArray throws, and the component is not
                    // opened or refreshed.
                    JSONObject jsonData = Utils.convertToJSON(cartModel.getOriginalData());
                    if (jsonData != null) {
                        try {
                            JSONObject jsonTotals = jsonData.getJSONObject("totals");
                            Total total = new Total();
                            total.setJSON(jsonTotals);
                            JSONArray jsonArrayPaymentMethods = jsonData.getJSONArray("payment_methods");
                            ArrayList<Entity> entities = null;
                            if (jsonArrayPaymentMethods != null && jsonArrayPaymentMethods.length() > 0) {
                                entities = new ArrayList<>();
                                for (int i = 0; i < jsonArrayPaymentMethods.length(); i++) {
                                    JSONObject jsonPaymentMethod = jsonArrayPaymentMethods.getJSONObject(i);
                                    Entity entity = new Entity();
                                    entity.setJSON(jsonPaymentMethod);
                                    String code = entity.getString("code");
                                    // credit card first, then PayPal, then the rest
                                    if (Utils.validateString(code)) {
                                        if (code.equals("ccpp")) {
                                            entity.setPriority(0);
                                        } else if (code.equals("braintree_paypal")) {
                                            entity.setPriority(1);
                                        } else {
                                            entity.setPriority(2);
                                        }
                                    }
                                    entities.add(entity);
                                }
                            }
                            // entities stays null when the response lists no payment methods, and
                            // null is what the component receives.
                            if (entities != null) {
                                Collections.sort(entities);
                            }
                            openPaymentComponent(total, entities);
                            // The component is shown or refreshed before loading is hidden, so the
                            // user never sees an empty screen between the two.
                            GlobalLoading.getInstance().showLoading(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            cartModel.setFailCallBack(new ModelFailCallBack() {
                @Override
                public void onFail(Error error) {
                    Utils.showToast("Something went wrong");
                    GlobalLoading.getInstance().showLoading(false);
                }
            });
            cartModel.request();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On the first call, builds the component, wires its callbacks and adds its view through the
     * delegate. On later calls, pushes the new addresses, totals and methods into the same
     * instance, calls updateView and re-adds its root view. In both cases the billing shown falls
     * back to the shipping address when none was chosen.
     */
    protected void openPaymentComponent(final Total total, final ArrayList<Entity> entities) {
        if (mCheckoutComponent == null) {
            mCheckoutComponent = new CheckoutComponent();
            mCheckoutComponent.setCallback(new StepCallback() {
                @Override
                public void inputComplete(boolean complete, int step) {

                }

                @Override
                public void nextAction() {
                    // The next action never places the order directly; placeOrderAction runs only
                    // from requestCaptchaDone.
                    GoogleCaptchaHelper googleCaptchaHelper = new GoogleCaptchaHelper();
                    googleCaptchaHelper.setCallback(new GoogleCaptchaHelper.GoogleCaptchaCallback() {
                        @Override
                        public void requestCaptchaDone() {
                            placeOrderAction();
                        }
                    });
                    googleCaptchaHelper.checkCaptcha();
                }
            });

            // Address changes from the component go to changeAddressAction with its type, or to
            // the billing-only dialog.
            mCheckoutComponent.setAddressDetailCallback(new AddressDetailCallback() {
                @Override
                public void changeAddress(int type) {
                    changeAddressAction(type);
                }

                @Override
                public void selectBillingAddress() {
                    selectBillingAddressAction();
                }
            });

            mCheckoutComponent.setShippingAddress(mCurrentShippingAddress);
            if (mCurrentBillingAddress != null) {
                mCheckoutComponent.setBillingAddress(mCurrentBillingAddress);
            } else {
                mCheckoutComponent.setBillingAddress(mCurrentShippingAddress);
            }
            mCheckoutComponent.setTotal(total);
            mCheckoutComponent.setPaymentMethods(entities);
            mDelegate.addComponentView(mCheckoutComponent.createView());
            mCheckoutComponent.setVisible(true);
        } else {
            mCheckoutComponent.setShippingAddress(mCurrentShippingAddress);
            if (mCurrentBillingAddress != null) {
                mCheckoutComponent.setBillingAddress(mCurrentBillingAddress);
            } else {
                mCheckoutComponent.setBillingAddress(mCurrentShippingAddress);
            }
            mCheckoutComponent.setTotal(total);
            mCheckoutComponent.setPaymentMethods(entities);
            mCheckoutComponent.updateView();
            reAttachComponentView();
        }
    }

    /**
     * Assumes the component exists; it is used on an ordinary resume() and after each refresh, so
     * the delegate shows the current root view again.
     */
    protected void reAttachComponentView() {
        View view = mCheckoutComponent.getRootView();
        mDelegate.addComponentView(view);
    }

    /**
     * The dialog opens only while a current activity exists and is not finishing. Type 1 edits
     * shipping, and any other type edits billing.
     */
    protected void changeAddressAction(final int type) {
        if (Manager.getInstance().getCurrentActivity() != null && !Manager.getInstance().getCurrentActivity().isFinishing()) {
            ChooseAddressDialog chooseAddressDialog = new ChooseAddressDialog(Manager.getInstance().getCurrentActivity());
            chooseAddressDialog.setType(type);
            String valueSelected = "";
            if (type == 1) {
                valueSelected = mCurrentShippingAddress.getID();
                // The preselected value is the address ID, or its "id" field when getID is empty,
                // which covers addresses built from JSON.
                valueSelected = Utils.validateString(valueSelected) ? valueSelected : mCurrentShippingAddress.getString("id");
            } else {
                // With no billing address yet, billing is set to the shipping address here, so the
                // dialog preselects it.
                if (mCurrentBillingAddress == null) {
                    mCurrentBillingAddress = mCurrentShippingAddress;
                }
                valueSelected = mCurrentBillingAddress.getID();
                valueSelected = Utils.validateString(valueSelected) ? valueSelected : mCurrentBillingAddress.getString("id");
            }

            chooseAddressDialog.setValueSelected(valueSelected);
            chooseAddressDialog.setCallback(new ChooseAddressCallback() {
                @Override
                public void changeAddress(String ID) {
                    // "tmp-<index>" refers to an address in the temporary list
                    if (ID.contains("tmp-")) {
                        // For example, "tmp-2" gives index 2 and is used only if TEMP_LIST_ADDRESS
                        // has at least three entries. Any parse or lookup exception is swallowed,
                        // which leaves the addresses unchanged.
                        String temp = ID.replace("tmp-", "");
                        try {
                            int index = Integer.parseInt(temp);
                            if (index < DataLocal.TEMP_LIST_ADDRESS.size()) {
                                Address address = DataLocal.TEMP_LIST_ADDRESS.get(index);
                                saveAddressAction(address, type);
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // Any other ID is looked up among the customer's saved addresses.
                        Address address = Customer.getInstance().getAddressById(ID);
                        saveAddressAction(address, type);
                    }
                }

                @Override
                public void useAnotherAddress() {
                    openAnotherAddress(type);
                }
            });
            chooseAddressDialog.show();
            // The layout is set after show() so the dialog fills the screen width and wraps its
            // content height.
            chooseAddressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * A billing-only picker: nothing is preselected, there is no "tmp-" handling, and every ID is
     * resolved through Customer.getAddressById.
     */
    protected void selectBillingAddressAction() {
        ChooseAddressDialog chooseAddressDialog = new ChooseAddressDialog(Manager.getInstance().getCurrentActivity());
        chooseAddressDialog.setType(2);
        chooseAddressDialog.setCallback(new ChooseAddressCallback() {
            @Override
            public void changeAddress(String ID) {
                Address address = Customer.getInstance().getAddressById(ID);
                saveAddressAction(address, 2);
            }

            @Override
            public void useAnotherAddress() {
                openAnotherAddress(2);
            }
        });
        chooseAddressDialog.show();
        chooseAddressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * type_open 1 opens the address screen in the mode given by the fragment, and type_address
     * carries the same key that registerEventNewAddress reads to decide between shipping and
     * billing.
     */
    protected void openAnotherAddress(int typeAddress) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("type_open", 1);
        data.put("type_address", typeAddress);
        Manager.getInstance().openAddressFragment(data);
    }

    /**
     * A shipping change repeats the whole estimate, because methods may differ. A billing change
     * only saves the shipping information again with the current codes. Unlike the broadcast path,
     * this does not copy the address onto the other side.
     */
    protected void saveAddressAction(final Address address, int typeAddress) {
        if (typeAddress == 1) {
            mCurrentShippingAddress = address;
            getShippingMethodsAvailable();
        } else {
            mCurrentBillingAddress = address;
            saveShippingMethod();
        }
    }

    protected void placeOrderAction() {
        // Null or non-JSONObject data from the component ends the action without any request.
        Object object = mCheckoutComponent.getData();
        if (object != null && object instanceof JSONObject) {
            JSONObject body = (JSONObject) object;
            // Records the chosen method before the branches below, which all read mPaymentMethod.
            processPaymentMethod(body);
            // GCash orders are placed through the credit card method
            if ("gcash".equals(mPaymentMethod)) {
                // Only paymentMethod.method is changed to "ccpp"; mPaymentMethod keeps "gcash", so
                // placeOrderSuccess still routes to GCashHelper after the order is created.
                try {
                    JSONObject jsonPaymentMethod = body.getJSONObject("paymentMethod");
                    jsonPaymentMethod.remove("method");
                    jsonPaymentMethod.put("method", "ccpp");
                    body.remove("paymentMethod");
                    body.put("paymentMethod", jsonPaymentMethod);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // For PayPal, the component's body is not sent; the object delivered by nonceChanged
            // is sent instead, with billing_address added.
            if ("braintree_paypal".equals(mPaymentMethod)) {
                PaypalHelper paypalHelper = new PaypalHelper();
                paypalHelper.setCallback(new PayPalCallback() {
                    @Override
                    public void nonceChanged(JSONObject object) {
                        // A null object means no payment data came back, so the component becomes
                        // clickable again and nothing is placed.
                        if (object == null) {
                            mCheckoutComponent.setClickable(true);
                            return;
                        }
                        JSONObject jsonBillingAddress;
                        try {
                            // Shipping data serves as billing when no billing address exists or
                            // the same-address flag is set. The flag also drops
                            // save_in_address_book.
                            if (mCurrentBillingAddress == null || (mCurrentBillingAddress != null && mCheckoutComponent.isSameBillingShipping())) {
                                jsonBillingAddress = mCurrentShippingAddress.toData();
                            } else {
                                jsonBillingAddress = mCurrentBillingAddress.toData();
                            }
                            if (mCheckoutComponent.isSameBillingShipping() && jsonBillingAddress.has("save_in_address_book")) {
                                jsonBillingAddress.remove("save_in_address_book");
                            }
                            object.put("billing_address", jsonBillingAddress);
                        } catch (Exception e) {
                        }
                        callAPIPlaceOrder(object);
                    }
                });
                paypalHelper.getToken();
            } else {
                // card_info is taken out of the request and kept in mCardInfo for CreditCardHelper
                // after the order id returns.
                if (body.has("card_info")) {
                    try {
                        mCardInfo = body.getJSONObject("card_info");
                        body.remove("card_info");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callAPIPlaceOrder(body);
            }
        }
    }


    /**
     * Sends PUT mine/order with the given body. When a captcha token is stored,
     * GoogleCaptchaHelper's data becomes paymentMethod.additional_data. A failure with an Error
     * checks whether the cart still exists, and a failure with a null Error goes straight to the
     * failure page.
     */
    protected void callAPIPlaceOrder(final JSONObject body) {
        GlobalLoading.getInstance().showLoading(true);
        final CartModel cartModel = new CartModel();
        cartModel.addDataExtendUrl("mine");
        cartModel.addDataExtendUrl("order");
        cartModel.setShouldParseData(false);
        cartModel.setMethod(Model.Method.PUT);
        if (Utils.validateString(DataLocal.GOOGLE_CAPTCHA_TOKEN)) {
            try {
                JSONObject jsonPaymentMethod = body.getJSONObject("paymentMethod");
                jsonPaymentMethod.put("additional_data", new GoogleCaptchaHelper().getJSONForPlaceOrder());
                body.remove("paymentMethod");
                body.put("paymentMethod", jsonPaymentMethod);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cartModel.setDataBody(body);
        cartModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                String orderId = cartModel.getOriginalData();
                // The body is the order id as a JSON string, so quotes are stripped: a raw
                // "\"123\"" becomes 123.
                orderId = orderId.replace("\"", "");

                GlobalLoading.getInstance().showLoading(false);
                // With the order created, the cart badge shows 0, and the quote id and temporary
                // addresses are cleared before the payment follow-up.
                MenuBottom.getInstance().updateQtyCart("0");
                DataLocal.saveQuoteId(null);
                DataLocal.TEMP_LIST_ADDRESS.clear();
                placeOrderSuccess(orderId);
            }
        });

        cartModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(Error error) {
                if (error != null) {
                    checkCartActive(error.getMessage());
                } else {
                    GlobalLoading.getInstance().showLoading(false);
                    goToPaymentFailPage();
                }
            }
        });
        cartModel.request();
    }

    /**
     * Opens the failure screen and also clears the cart badge and quote id, but leaves
     * TEMP_LIST_ADDRESS untouched.
     */
    protected void goToPaymentFailPage() {
        Manager.getInstance().openPaymentFailFragment();
        MenuBottom.getInstance().updateQtyCart("0");
        DataLocal.saveQuoteId(null);
    }

    /**
     * Requests the customer's cart. If it still loads, the user stays on checkout with the
     * component clickable and sees the order error. If it fails, the order attempt is treated as
     * failed. Loading is hidden in both cases.
     */
    protected void checkCartActive(final String errorMessage) {
        CartModel cartModel = new CartModel();
        cartModel.addDataExtendUrl("mine");
        cartModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                GlobalLoading.getInstance().showLoading(false);
                mCheckoutComponent.setClickable(true);
                Utils.showToast(errorMessage);
            }
        });
        cartModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(Error error) {
                GlobalLoading.getInstance().showLoading(false);
                goToPaymentFailPage();
            }
        });
        cartModel.request();
    }

    /**
     * Copies paymentMethod.method into mPaymentMethod. A body without paymentMethod throws inside
     * the try, which leaves the previous value in place.
     */
    protected void processPaymentMethod(JSONObject body) {
        try {
            JSONObject jsonPaymentMethod = body.getJSONObject("paymentMethod");
            if (jsonPaymentMethod != null && jsonPaymentMethod.has("method")) {
                mPaymentMethod = jsonPaymentMethod.getString("method");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void placeOrderSuccess(String orderId) {
        // A non-null result from Utils.isCustomPayment takes priority over the switch below. The
        // order id is added to it, and its fragment opens on a cleared back stack.
        CustomPayment customPayment = Utils.isCustomPayment(mPaymentMethod);
        if (customPayment != null) {
            customPayment.addData("order_id", orderId);
            Manager.getInstance().clearAllFragment();
            Manager.getInstance().openCustomPaymentFragment(mCheckoutComponent.getTotal(), customPayment);
        } else {
            // "ccpp" starts CreditCardHelper with the saved card info, and "gcash" starts
            // GCashHelper. Every other method goes to the thank-you page. Each branch uses the
            // total last pushed into the component.
            switch (mPaymentMethod) {
                case "ccpp":
                    CreditCardHelper creditCardHelper = new CreditCardHelper(mCardInfo, orderId);
                    creditCardHelper.setTotal(mCheckoutComponent.getTotal());
                    creditCardHelper.checkout();
                    break;
                case "gcash":
                    GCashHelper gCashHelper = new GCashHelper();
                    gCashHelper.checkout(orderId, mCheckoutComponent.getTotal());
                    break;
                default:
                    Manager.getInstance().openThankyouFragment(mCheckoutComponent.getTotal(), orderId);
                    break;
            }
        }
    }


    public void setDelegate(CheckoutDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    /**
     * Setting this before start() makes start skip the default-address lookup.
     */
    public void setCurrentShippingAddress(Address mCurrentAddress) {
        this.mCurrentShippingAddress = mCurrentAddress;
    }

    /**
     * A non-null value here is sent and displayed as billing instead of the shipping fallback.
     */
    public void setCurrentBillingAddress(Address mCurrentBillingAddress) {
        this.mCurrentBillingAddress = mCurrentBillingAddress;
    }
}
