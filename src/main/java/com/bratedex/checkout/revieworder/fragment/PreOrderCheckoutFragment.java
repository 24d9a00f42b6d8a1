/*
 * Runs the pre-order checkout screen. It loads the cart's items, totals and available payment
 * methods from the "mine" cart endpoints and shows the items with a billing address, then places
 * the order. initController picks a starting billing address and starts three independent
 * requests. Loading the items builds the address section, and loading the payment methods builds
 * the selector whose validation enables the button. A click posts the billing address, builds the
 * order body from the selected payment method, PUTs the order, and then routes to a follow-up step
 * chosen by mPaymentMethod. The billing address, method code, totals and card info live in fields
 * shared across these asynchronous callbacks, and address changes come from a dialog or from a
 * broadcast event registered under "pre_order_checkout".
 */
package com.bratedex.checkout.revieworder.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.event.EventManager;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.ImageLoader;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.checkout.cart.entity.QuoteItem;
import com.bratedex.checkout.cart.entity.Total;
import com.bratedex.checkout.cart.model.CartModel;
import com.bratedex.checkout.revieworder.callback.AddressDetailCallback;
import com.bratedex.checkout.revieworder.callback.ChooseAddressCallback;
import com.bratedex.checkout.revieworder.callback.PayPalCallback;
import com.bratedex.checkout.revieworder.component.AddressDetailComponent;
import com.bratedex.checkout.revieworder.component.ChooseAddressDialog;
import com.bratedex.checkout.revieworder.component.PaymentMethodsComponent;
import com.bratedex.checkout.revieworder.entity.CustomPayment;
import com.bratedex.checkout.revieworder.helper.CreditCardHelper;
import com.bratedex.checkout.revieworder.helper.GCashHelper;
import com.bratedex.checkout.revieworder.helper.PaypalHelper;
import com.bratedex.common.DataLocal;
import com.bratedex.common.TmpData;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.Address;
import com.bratedex.customer.entity.Customer;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the pre-order checkout screen; the BaseFragment hooks below supply its layout,
 * menu, views and startup requests.
 */
public class PreOrderCheckoutFragment extends BaseFragment {

    /**
     * Receives one row per QuoteItem; rows are appended and existing children are not removed
     * first.
     */
    protected LinearLayout llItems;

    protected LinearLayout llPaymentMethods;
    /**
     * Stays null until the payment-methods request succeeds, which is why the click handler and
     * getDataForPlaceOrder depend on it having loaded.
     */
    protected PaymentMethodsComponent mPaymentMethodsComponent;

    /**
     * The same key is read from the fragment data in initController and written into mHashMapData
     * when a new-address event arrives.
     */
    public static String BILLING_ADDRESS_KEY = "billing_address";
    protected AddressDetailComponent mBillingAddressComponent;
    /**
     * Chosen in initController and later replaced by the address dialog or the new-address event;
     * placeOrderAction calls toData() on it, so it must be non-null by then.
     */
    protected Address mCurrentBillingAddress;

    protected Button btnNext;

    /**
     * Filled from paymentMethod.method in getDataForPlaceOrder; it keeps the selected code (for
     * example "gcash") even when the request body's method is rewritten.
     */
    protected String mPaymentMethod;
    /**
     * Filled asynchronously by getTotal; it stays null if that request fails or has not returned
     * before the order completes.
     */
    protected Total mTotal;
    /**
     * Holds the "card_info" object taken out of the order body, so CreditCardHelper can use it
     * after the order is created.
     */
    protected JSONObject mCardInfo;

    /**
     * An arguments bundle is always set, but the "data" entry is only added when baseData is
     * non-null.
     */
    public static PreOrderCheckoutFragment newInstance(BaseData baseData) {

        PreOrderCheckoutFragment fragment = new PreOrderCheckoutFragment();

        Bundle args = new Bundle();
        if (baseData != null)
            args.putParcelable("data", baseData);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_preorder_checkout;
    }

    @Override
    protected String getPageName() {
        return "Pre-Order Checkout";
    }

    @Override
    protected void setupMenu() {
        MenuTop.getInstance().resetToDefault();
        MenuBottom.getInstance().showMenu(false);

        MenuTop.getInstance().setTitlePage("CHECKOUT");
        MenuTop.getInstance().enableBackButton(true);
    }

    @Override
    protected void initSwipeRefreshLayout() {
        super.initSwipeRefreshLayout();
        // Pull-to-refresh is turned off after the base setup so the swipe gesture does nothing on
        // this screen.
        mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    protected void initView() {
        llPaymentMethods = rootView.findViewById(R.id.ll_payment_methods);
        llItems = rootView.findViewById(R.id.ll_items);
        btnNext = rootView.findViewById(R.id.btn_next);

        // Ignores clicks until the payment methods have loaded. When validation passes, it
        // disables the button before starting the request chain so the order cannot be submitted
        // twice while requests are in flight.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPaymentMethodsComponent == null) {
                    return;
                }

                if (mPaymentMethodsComponent.validate()) {
                    enablePlaceOrderButton(false);
                    placeOrderAction();
                }
            }
        });

        // Starts disabled; the payment component's change callback enables it once a valid
        // selection exists.
        enablePlaceOrderButton(false);
    }

    /**
     * Toggles both clickability and opacity, dimming to 0.8 when disabled.
     */
    protected void enablePlaceOrderButton(boolean enable) {
        if (enable) {
            btnNext.setClickable(true);
            btnNext.setAlpha(1.0F);
        } else {
            btnNext.setClickable(false);
            btnNext.setAlpha(0.8F);
        }
    }

    protected void placeOrderAction() {
        // The order flow starts by converting the current billing address to JSON;
        // prepareForPlaceOrder only runs after the server accepts it.
        JSONObject data = mCurrentBillingAddress.toData();
        assignBillingAddressToQuote(data);
    }

    /**
     * POSTs {"address": data} to mine/billing-address. On success it continues to
     * prepareForPlaceOrder. On failure it hides loading, opens the payment-fail screen, resets the
     * cart badge to "0" and clears the stored quote id.
     */
    protected void assignBillingAddressToQuote(final JSONObject data) {

        final JSONObject requestParams = new JSONObject();

        try {
            requestParams.put("address", data);

            // The loading overlay shown here stays up on success and is hidden later by
            // callAPIPlaceOrder's callbacks.
            GlobalLoading.getInstance().showLoading(true);
            final CartModel cartModel = new CartModel();
            cartModel.addDataExtendUrl("mine", "billing-address");
            // Raw response mode: the body is not parsed into entities, and callers read it through
            // getOriginalData.
            cartModel.setShouldParseData(false);
            cartModel.setMethod(Model.Method.POST);
            cartModel.setDataBody(requestParams);
            cartModel.setSuccessCallBack(new ModelSuccessCallBack() {
                @Override
                public void onSuccess() {
                    prepareForPlaceOrder();
                }
            });
            cartModel.setFailCallBack(new ModelFailCallBack() {
                @Override
                public void onFail(com.bratedex.base.network.Error error) {
                    GlobalLoading.getInstance().showLoading(false);
                    Manager.getInstance().openPaymentFailFragment();

                    MenuBottom.getInstance().updateQtyCart("0");

                    DataLocal.saveQuoteId(null);
                }
            });
            cartModel.request();

        } catch (JSONException e) {
            // A JSON error while building the body only prints a stack trace; no request is sent
            // and the button stays disabled.
            e.printStackTrace();
        }
    }

    /**
     * Turns the payment component's data into an order body, adjusts it for the selected method,
     * and sends it. A null body re-enables the button so the user can retry.
     */
    protected void prepareForPlaceOrder() {
        JSONObject quoteData = getDataForPlaceOrder();

        if (quoteData != null) {
            // For "gcash" the request body's method is rewritten to "ccpp", while mPaymentMethod
            // stays "gcash". For example {"paymentMethod":{"method":"gcash"}} becomes
            // {"paymentMethod":{"method":"ccpp"}}, and placeOrderSuccess still takes the
            // GCashHelper branch.
            if ("gcash".equals(mPaymentMethod)) {
                try {
                    JSONObject paymentMethod = quoteData.getJSONObject("paymentMethod");
                    paymentMethod.remove("method");
                    paymentMethod.put("method", "ccpp");
                    quoteData.remove("paymentMethod");
                    quoteData.put("paymentMethod", paymentMethod);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Check payment type Braintree
            if ("braintree_paypal".equals(mPaymentMethod)) {
                // For this method quoteData is not sent. PaypalHelper's callback supplies the
                // order body, and callAPIPlaceOrder only runs when that body is non-null.
                PaypalHelper paypalHelper = new PaypalHelper();
                paypalHelper.setCallback(new PayPalCallback() {
                    @Override
                    public void nonceChanged(JSONObject orderData) {
                        if (orderData == null) {
                            // Only clickability is restored here; the alpha set by
                            // enablePlaceOrderButton(false) stays at 0.8.
                            btnNext.setClickable(true);
                            return;
                        }

                        callAPIPlaceOrder(orderData);
                    }
                });
                paypalHelper.getToken();

            } else {
                // Card details are removed from the body before sending and kept in mCardInfo for
                // the "ccpp" follow-up in placeOrderSuccess.
                if (quoteData.has("card_info")) {
                    try {
                        mCardInfo = quoteData.getJSONObject("card_info");
                        quoteData.remove("card_info");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callAPIPlaceOrder(quoteData);
            }

        } else {
            enablePlaceOrderButton(true);
        }
    }

    /**
     * Returns the component's data only when it is a JSONObject. As a side effect it records the
     * selected method code. If "paymentMethod" is absent, getJSONObject throws, the exception is
     * caught, mPaymentMethod keeps its previous value, and the data is still returned.
     */
    protected JSONObject getDataForPlaceOrder() {
        Object objData = mPaymentMethodsComponent.getData();
        if (objData == null || !(objData instanceof JSONObject)) {
            return null;
        }

        JSONObject data = (JSONObject) objData;

        try {
            JSONObject jsonObject = data.getJSONObject("paymentMethod");
            if (jsonObject != null) {
                if (jsonObject.has("method"))
                    mPaymentMethod = jsonObject.getString("method");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * PUTs the prepared body to mine/order. Whatever the outcome, the loading overlay is hidden,
     * the cart badge is set to "0" and the stored quote id is cleared.
     */
    protected void callAPIPlaceOrder(final JSONObject orderData) {
        GlobalLoading.getInstance().showLoading(true);
        final CartModel cartModel = new CartModel();
        cartModel.addDataExtendUrl("mine");
		cartModel.addDataExtendUrl("order");
        cartModel.setShouldParseData(false);
        cartModel.setMethod(Model.Method.PUT);
        cartModel.setDataBody(orderData);
        cartModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                // The raw response is a quoted string, so the quotes are stripped: a body of "57"
                // in quotes becomes 57.
                String orderId = cartModel.getOriginalData();
                orderId = orderId.replace("\"", "");

                GlobalLoading.getInstance().showLoading(false);

                MenuBottom.getInstance().updateQtyCart("0");

                // Clear quote ID
                DataLocal.saveQuoteId(null);

                // Clear temp list address
                DataLocal.TEMP_LIST_ADDRESS.clear();

                // The temporary address list is cleared only on success, before routing to the
                // payment follow-up.
                placeOrderSuccess(orderId);
            }
        });
        cartModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                GlobalLoading.getInstance().showLoading(false);
                // Failure leads to the payment-fail screen with the quote cleared, so the user
                // cannot retry on this screen.
                Manager.getInstance().openPaymentFailFragment();

                MenuBottom.getInstance().updateQtyCart("0");

                // Clear quote ID
                DataLocal.saveQuoteId(null);
            }
        });
        cartModel.request();
    }

    /**
     * Routes by method code after the order exists. A custom payment gets the order id and the
     * pre-order flag, and the fragment stack is cleared before its screen opens. "ccpp" goes to
     * CreditCardHelper with the saved card info, "gcash" goes to GCashHelper, and any other code
     * opens the confirmation screen directly.
     */
    protected void placeOrderSuccess(String orderId) {
        CustomPayment customPayment = Utils.isCustomPayment(mPaymentMethod);

        if (customPayment != null) {
            customPayment.addData("order_id", orderId);
            customPayment.setPreOrder(true);

            // Only the custom-payment branch clears the fragment stack before navigating.
            Manager.getInstance().clearAllFragment();
            Manager.getInstance().openCustomPaymentFragment(mTotal, customPayment);
        } else if (mPaymentMethod.equals("ccpp")) {
            CreditCardHelper creditCardHelper = new CreditCardHelper(mCardInfo, orderId);
            creditCardHelper.setPreOrder(true);
            creditCardHelper.setTotal(mTotal);
            creditCardHelper.checkout();
        } else if (mPaymentMethod.equals("gcash")) {
            GCashHelper gCashHelper = new GCashHelper();
            gCashHelper.setPreOrder(true);
            // mTotal is passed as is, so it is null if the totals request never succeeded.
            gCashHelper.checkout(orderId, mTotal);
        } else {
            Manager.getInstance().openPreOrderConfirmed(orderId);
        }
    }

    @Override
    protected void initController() {
        // Any receiver already registered under "pre_order_checkout" is removed before a new one
        // is registered.
        EventManager.getInstance().unregisterEvent("pre_order_checkout");
        registerEventNewAddress();

        // Get billing address
        Object objBillingAddress = getValueWithKey(BILLING_ADDRESS_KEY);
        // The billing address is resolved in priority order: a value stored under
        // BILLING_ADDRESS_KEY, then the customer's default billing address if isValidateAddress()
        // passes, then the customer's first valid address.
        if (objBillingAddress != null &&
                objBillingAddress instanceof Address) {
            mCurrentBillingAddress = (Address) objBillingAddress;
        }

        // Try to get default address
        if (mCurrentBillingAddress == null) {
            Address address = Customer.getInstance().getDefaultBillingAddress();
            if (address != null && address.isValidateAddress()) {
                mCurrentBillingAddress = address;
            } else {
                mCurrentBillingAddress = Customer.getInstance().getFirstValidAddress();
            }
        }

        // The three requests run independently and can complete in any order; the address section
        // waits for the items, and the button waits for the payment methods.
        getQuoteItems();
        getTotal();
        getAvailablePaymentMethods();
    }

    /**
     * Fetches mine/totals as raw JSON. It updates the cart badge from items_qty, stores a Total in
     * mTotal, and saves the grand total's "value" in TmpData under "final_grand_total".
     */
    protected void getTotal() {
        final CartModel totalModel = new CartModel();
        totalModel.addDataExtendUrl("mine", "totals");
        totalModel.setShouldParseData(false);
        totalModel.setSuccessCallBack(new ModelSuccessCallBack() {

            @Override
            public void onSuccess() {
                JSONObject jsonTotal = Utils.convertToJSON(totalModel.getOriginalData());
                if (jsonTotal != null) {
                    if (jsonTotal.has("items_qty")) {
                        try {
                            String itemsQty = jsonTotal.getString("items_qty");
                            // items_qty is read as a string and passed straight to the badge.
                            MenuBottom.getInstance().updateQtyCart(itemsQty);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    Total total = new Total();
                    total.setJSON(jsonTotal);
                    mTotal = total;

                    // Assumes the grand total object has a "value" entry; getString throws if it
                    // is missing.
                    String totalPrice = total.getGrandTotal().getString("value");
                    TmpData.getInstance().set("final_grand_total", totalPrice);
                }
            }
        });
        // Failures are ignored, leaving mTotal unchanged.
        totalModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {

            }
        });
        totalModel.request();
    }

    /**
     * Fetches the methods as a raw JSON array and shows a loading overlay that both callbacks
     * hide. An empty or unparseable array shows a toast and builds no component, so the button
     * stays disabled and clicks return early.
     */
    protected void getAvailablePaymentMethods() {
        GlobalLoading.getInstance().showLoading(true);
        final CartModel cartModel = new CartModel();
        cartModel.addDataExtendUrl("mine", "payment-methods");
        cartModel.setShouldParseData(false);
        cartModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                GlobalLoading.getInstance().showLoading(false);

                JSONArray jsonMethods = Utils.convertToJSONArray(cartModel.getOriginalData());
                if (jsonMethods != null && jsonMethods.length() > 0) {
                    ArrayList<Entity> entities = new ArrayList<>();
                    // Array entries that are not JSON objects are skipped, and the rest are still
                    // shown.
                    for (int i = 0; i < jsonMethods.length(); i++) {
                        try {
                            JSONObject json = jsonMethods.getJSONObject(i);
                            Entity entity = new Entity();
                            entity.setJSON(json);
                            entities.add(entity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    showPaymentMethods(entities);
                } else {
                    Utils.showToast("No payment methods is available.");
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
     * Uses default parsing and reads the "items" collection. If that collection is empty or the
     * request fails, showQuoteItems is not called, so the billing address section is not built
     * either.
     */
    protected void getQuoteItems() {
        final CartModel mCartModel = new CartModel();
        mCartModel.addDataExtendUrl("mine", "items");
        mCartModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                Collection collection = mCartModel.getCollection("items");
                if (collection != null && !collection.isEmpty()) {
                    ArrayList<Entity> listItems = collection.getListEntities();
                    showQuoteItems(listItems);
                }
            }
        });
        mCartModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {

            }
        });
        mCartModel.request();
    }

    /**
     * Builds the selector with "ccpp" preselected. Its change callback only enables and restyles
     * the button when validation passes; it never disables it.
     */
    protected void showPaymentMethods(ArrayList<Entity> paymentMethods) {
        mPaymentMethodsComponent = new PaymentMethodsComponent();
        mPaymentMethodsComponent.setValueSelected("ccpp");
        mPaymentMethodsComponent.setPaymentMethods(paymentMethods);
        mPaymentMethodsComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean needHideError, Object data) {
                if (mPaymentMethodsComponent.validate()) {
                    btnNext.setAlpha(1.0F);
                    btnNext.setBackgroundResource(R.drawable.bg_button_remove);
                    if (!btnNext.isClickable()) {
                        btnNext.setClickable(true);
                    }
                }
            }
        });

        // The component's view is appended to the container; it does not replace an existing one.
        llPaymentMethods.addView(mPaymentMethodsComponent.createView());
    }

    /**
     * Entities that are not QuoteItem are skipped. The billing address is rendered after the item
     * rows.
     */
    protected void showQuoteItems(ArrayList<Entity> listItems) {
        for (Entity item : listItems) {
            if (item instanceof QuoteItem) {
                QuoteItem quoteItem = (QuoteItem) item;
                llItems.addView(createItemRow(quoteItem));
            }
        }

        showBillingAddress();
    }

    /**
     * Inflates one row without a parent. The first two rsvp_options fill the left and right
     * label/value pairs, and each pair is shown only when its entry has both option_label and
     * option_value. For example, [{"option_label":"Size","option_value":"M"}] shows "Size: " and
     * "M" in the left pair only.
     */
    protected View createItemRow(final QuoteItem quoteItem) {

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_item_pre_order_checkout, null, false);

        ImageView imageProduct = rootView.findViewById(R.id.img_product);
        // The image is drawn from quoteItem.getImage() with a new ImageLoader for each row.
        new ImageLoader().drawProductImage(imageProduct, quoteItem.getImage());

        TextView productName = rootView.findViewById(R.id.tv_product_name);
        String name = quoteItem.getName();
        // The name is trimmed and set only when Utils.validateString accepts it; otherwise the
        // layout's default text remains.
        if (Utils.validateString(name))
            productName.setText(name.trim());

        JSONObject extensionAttributes = quoteItem.getJSONWithKey("extension_attributes");
        if (extensionAttributes != null && extensionAttributes.has("rsvp_options")) {
            try {
                JSONArray rsvpOptions = extensionAttributes.getJSONArray("rsvp_options");
                if (rsvpOptions.length() > 0) {
                    TextView tvLeftTitle = rootView.findViewById(R.id.tv_title_location);
                    TextView tvLeft = rootView.findViewById(R.id.tv_location);

                    JSONObject object = rsvpOptions.getJSONObject(0);
                    if (object.has("option_label") && object.has("option_value")) {
                        String optionLabel = object.getString("option_label");
                        String optionValue = object.getString("option_value");

                        tvLeftTitle.setVisibility(View.VISIBLE);
                        tvLeftTitle.setText(optionLabel + ": ");
                        tvLeft.setVisibility(View.VISIBLE);
                        tvLeft.setText(optionValue);
                    }

                    if (rsvpOptions.length() > 1) {
                        TextView tvRightTitle = rootView.findViewById(R.id.tv_title_size);
                        TextView tvRight = rootView.findViewById(R.id.tv_size);

                        JSONObject secondObject = rsvpOptions.getJSONObject(1);
                        if (secondObject.has("option_label") && secondObject.has("option_value")) {
                            String optionLabel = secondObject.getString("option_label");
                            String optionValue = secondObject.getString("option_value");

                            tvRightTitle.setVisibility(View.VISIBLE);
                            tvRightTitle.setText(optionLabel + ": ");
                            tvRight.setVisibility(View.VISIBLE);
                            tvRight.setText(optionValue);
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed options array stops filling the option fields but still builds the
                // rest of the row.
                e.printStackTrace();
            }
        }

        final TextView tvQty = rootView.findViewById(R.id.tv_qty);
        tvQty.setText(String.valueOf(quoteItem.getQty()));

        TextView productPrice = rootView.findViewById(R.id.tv_price);
        productPrice.setText(Utils.formatPrice(quoteItem.getPrice()));

        final LinearLayout llQuoteInfo = rootView.findViewById(R.id.ll_quote_items_info);
        final LinearLayout llQuoteItemImage = rootView.findViewById(R.id.ll_quote_items_image);
        // Waits for the first layout pass, then sizes the image container as a square matching the
        // info column's height, with an 11dp start margin and a 13dp top margin. For example, an
        // info height of 300 px gives a 300 × 300 px image.
        llQuoteItemImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener removes itself first so the resize runs only once; otherwise
                // setting new layout params would trigger it again.
                llQuoteItemImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int parentHeight = llQuoteInfo.getHeight();

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(parentHeight, parentHeight);
                int topMargin = Utils.dpToPx(13);
                layoutParams.setMargins(Utils.dpToPx(11), topMargin, 0, 0);
                llQuoteItemImage.setLayoutParams(layoutParams);
                llQuoteItemImage.invalidate();
            }
        });

        return rootView;
    }

    /**
     * Clears the container before adding a new component, so repeated calls replace the section
     * instead of stacking copies.
     */
    protected void showBillingAddress() {
        LinearLayout llBillingAddress = rootView.findViewById(R.id.ll_billing_address);
        llBillingAddress.removeAllViews();

        mBillingAddressComponent = new AddressDetailComponent();
        mBillingAddressComponent.setAddress(mCurrentBillingAddress);
        // Type 2 is the same value passed to the dialog and to openAnotherAddress.
        mBillingAddressComponent.setType(2);
        mBillingAddressComponent.setCallback(new AddressDetailCallback() {
            @Override
            public void changeAddress(int type) {
                changeBillingAddressAction();
            }

            @Override
            public void selectBillingAddress() {

            }
        });

        llBillingAddress.addView(mBillingAddressComponent.createView());
    }

    /**
     * Opens the address picker only when a live activity exists. The preselected id falls back to
     * the address's "id" field when getID() is not a valid string.
     */
    protected void changeBillingAddressAction() {
        if (Manager.getInstance().getCurrentActivity() == null ||
                Manager.getInstance().getCurrentActivity().isFinishing()) {
            return;
        }

        ChooseAddressDialog mDialog = new ChooseAddressDialog(Manager.getInstance().getCurrentActivity());
        mDialog.setType(2);
        String id = mCurrentBillingAddress.getID();
        id = !Utils.validateString(id) ? mCurrentBillingAddress.getString("id") : id;
        mDialog.setValueSelected(id);
        mDialog.setCallback(new ChooseAddressCallback() {
            @Override
            public void changeAddress(String idAddress) {
                // Ids prefixed "tmp-" index into DataLocal.TEMP_LIST_ADDRESS; for example "tmp-2"
                // selects position 2 if it is less than the list size. A parse or lookup exception
                // is swallowed, and the current address stays unchanged.
                if (idAddress.contains("tmp-")) {
                    idAddress = idAddress.replace("tmp-", "");

                    try {
                        int position = Integer.parseInt(idAddress);
                        if (position < DataLocal.TEMP_LIST_ADDRESS.size()) {
                            Address tempAddress = DataLocal.TEMP_LIST_ADDRESS.get(position);
                            mCurrentBillingAddress = tempAddress;
                            updateBillingAddress();
                        }

                    } catch (Exception e) {
                    }
                } else {
                    // Saved addresses are looked up by id, and the result is assigned without a
                    // null check before updateBillingAddress.
                    Address selectedAddress = Customer.getInstance().getAddressById(idAddress);
                    mCurrentBillingAddress = selectedAddress;
                    updateBillingAddress();
                }
            }

            @Override
            public void useAnotherAddress() {
                openAnotherAddress(2);
            }
        });
        mDialog.show();
        // The window is widened to full width after show(), once the dialog window exists.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Pushes the current address into the existing component and refreshes it; showBillingAddress
     * must have run first.
     */
    protected void updateBillingAddress() {
        mBillingAddressComponent.setAddress(mCurrentBillingAddress);
        mBillingAddressComponent.updateView();
    }

    /**
     * Opens the address screen with type_open 5 and the given address type in its data map.
     */
    protected void openAnotherAddress(int type) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("type_open", 5);
        hashMap.put("type_address", type);
        Manager.getInstance().openAddressFragment(hashMap);
    }

    /**
     * Handles "new_address_for_checkout" events that carry type_address. The address comes either
     * as an Address object or as JSON under "address_data". It becomes the current billing address
     * and is stored in mHashMapData, but the displayed component is not refreshed here.
     */
    protected void registerEventNewAddress() {
        BroadcastReceiver mEventNewAddress = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getBundleExtra("data");
                BaseData eventData = bundle.getParcelable("event_data");
                if (eventData != null) {
                    HashMap<String, Object> hashMap = eventData.getData();
                    if (hashMap.containsKey("type_address")) {
                        Address newAddress = null;

                        if (hashMap.containsKey("address")) {
                            newAddress = (Address) hashMap.get("address");

                        } else if (hashMap.containsKey("address_data")) {
                            Object addressData = hashMap.get("address_data");
                            if (addressData instanceof JSONObject) {
                                JSONObject jsonAddress = (JSONObject) addressData;

                                // Add missing lastname and firstname
                                if (DataLocal.IS_LOGGED_IN) {
                                    try {
                                        if (!jsonAddress.has("lastname")) {
                                            jsonAddress.put("lastname", Customer.getInstance().getLastname());
                                        }
                                        if (!jsonAddress.has("firstname")) {
                                            jsonAddress.put("firstname", Customer.getInstance().getFirstname());
                                        }
                                    } catch (Exception e) {

                                    }
                                }

                                newAddress = new Address();
                                newAddress.setJSON(jsonAddress);
                            }
                        }

                        if (newAddress != null) {
                            mCurrentBillingAddress = newAddress;

                            mHashMapData.put(BILLING_ADDRESS_KEY, mCurrentBillingAddress);
                        }
                    }
                }
            }
        };
        EventManager.getInstance().registerEvent("pre_order_checkout", "new_address_for_checkout", mEventNewAddress);
    }

    /**
     * Unregisters the receiver on destroy so events stop reaching this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregisterEvent("pre_order_checkout");
    }
}
