/*
 * Shows the confirmation screen after a pre-order is placed. When the controller starts, it sends
 * two separate requests. The first loads the order whose id was passed in the arguments. The
 * second reads a config text about the release. A loaded order fills the order number, the first
 * item row, the subtotal, the grand total and the billing address. While doing so it builds a
 * Bundle that is then logged as an "ecommerce_purchase" analytics event. The Done button, the
 * top-menu close button and the back action all lead to the home page.
 */
package com.bratedex.checkout.revieworder.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.checkout.revieworder.entity.Order;
import com.bratedex.checkout.revieworder.model.GetConfigModel;
import com.bratedex.checkout.revieworder.model.OrderV2Model;
import com.bratedex.common.DataLocal;
import com.bratedex.common.TrackingAnalytics;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.Address;
import com.bratedex.customer.helper.CustomerHelper;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;
import com.bratedex.menu.top.MenuTopBackCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreOrderConfirmedFragment extends BaseFragment {
    /**
     * Wraps the given data in the fragment arguments under the key "data".
     */
    public static PreOrderConfirmedFragment newInstance(BaseData data) {

        Bundle args = new Bundle();
        args.putParcelable("data", data);
        PreOrderConfirmedFragment fragment = new PreOrderConfirmedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        // Done leaves checkout for the home page and does not return to earlier checkout screens.
        Button btnDone = (Button) rootView.findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Manager.getInstance().openHomePage();
            }
        });
    }

    @Override
    protected void initController() {
        // Both requests start right away, with no order between them. Each callback touches only
        // its own views, so either may finish first.
        getOrderInfo();

        getReleaseInfo();
    }

    protected void getOrderInfo() {
        // The loading overlay is tied only to the order request and is hidden in both of its
        // callbacks. The config request never shows or hides it.
        GlobalLoading.getInstance().showLoading(true);

        // The cast to String throws ClassCastException if "order_id" holds another type.
        String orderId = (String) getValueWithKey("order_id");

        final OrderV2Model orderModel = new OrderV2Model();
        // Single-order mode plus the id appended to the URL asks for one specific order.
        orderModel.setSingleOrder(true);
        orderModel.addDataExtendUrl(orderId);
        orderModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                GlobalLoading.getInstance().showLoading(false);

                // Only the first entity of the "order" collection is used. A missing or empty
                // collection leaves every order view at its layout defaults, and no analytics
                // event is sent.
                Collection collection = orderModel.getCollection("order");
                if (collection != null && !collection.isEmpty()) {
                    Order order = (Order) collection.getListEntities().get(0);
                    if (order != null) {
                        showData(order);
                    }
                }
            }
        });
        orderModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                GlobalLoading.getInstance().showLoading(false);
            }
        });
        orderModel.request();

        // Logged-in users also get their customer info refreshed. The helper gets null arguments,
        // and nothing here uses its result.
        if (DataLocal.IS_LOGGED_IN) {
            CustomerHelper customerHelper = new CustomerHelper(null, null);
            customerHelper.getCustomerInfo();
        }
    }

    protected void getReleaseInfo() {
        // The request names the setting by its slash path. The response is read under an
        // underscored key instead.
        JSONObject data = prepareDataBodyForGetConfig();
        final GetConfigModel configModel = new GetConfigModel();
        configModel.setMethod(Model.Method.POST);
        configModel.setDataBody(data);
        configModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                // The value is cast to String and rendered as HTML. If the key is absent, or the
                // request fails, the release-info view is hidden instead.
                Object releaseInfo = configModel.getDataForKey("rsvp_checkout_release_info");
                TextView tvReleaseInfo = (TextView) rootView.findViewById(R.id.tv_release_info);

                if (releaseInfo != null) {
                    String releaseInfoStr = (String) releaseInfo;
                    tvReleaseInfo.setText(Html.fromHtml(releaseInfoStr));
                } else {
                    tvReleaseInfo.setVisibility(View.GONE);
                }

            }
        });
        configModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                TextView tvReleaseInfo = (TextView) rootView.findViewById(R.id.tv_release_info);
                tvReleaseInfo.setVisibility(View.GONE);
            }
        });
        configModel.request();
    }

    protected JSONObject prepareDataBodyForGetConfig() {
        // Produces {"config":["rsvp/checkout/release_info"]}. A JSONException on put is only
        // printed, so the body would then be sent without "config".
        JSONObject postData = new JSONObject();
        JSONArray arrConfig = new JSONArray();
        arrConfig.put("rsvp/checkout/release_info");
        try {
            postData.put("config", arrConfig);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postData;
    }

    protected void showData(Order order) {
        // Collects the analytics parameters while the views are filled. Most keys are added only
        // when their value is present.
        Bundle data = new Bundle();

        String incrementId = order.getIncrementId();
        // increment_id is put even when it is null or empty, unlike the other analytics keys.
        data.putString("increment_id", incrementId);
        TextView tvOrderNumber = (TextView) rootView.findViewById(R.id.tv_order_number);
        // For example, an incrementId of "100000123" shows "Your order number is #100000123". An
        // invalid id leaves the layout text in place.
        if (Utils.validateString(incrementId)) {
            String orderNumberText = "Your order number is #" + incrementId;
            tvOrderNumber.setText(orderNumberText);
        }

        showItems(order);

        // A missing subtotal hides its whole row. A missing grand total only leaves its text
        // unchanged.
        LinearLayout llSubtotal = (LinearLayout) rootView.findViewById(R.id.ll_subtotal);
        String subTotal = order.getSubTotal();
        if (Utils.validateString(subTotal)) {
            TextView tvSubtotal = (TextView) rootView.findViewById(R.id.tv_subtotal);
            tvSubtotal.setText(Utils.formatPrice(subTotal));
        } else {
            llSubtotal.setVisibility(View.GONE);
        }

        String grandTotal = order.getGrandTotal();
        TextView tvGranTotal = (TextView) rootView.findViewById(R.id.tv_grand_total);
        if (Utils.validateString(grandTotal)) {
            tvGranTotal.setText(Utils.formatPrice(grandTotal));

            // Both analytics keys receive the raw grand-total string, not the formatted price.
            data.putString("grand_total", grandTotal);
            data.putString("transaction_value", grandTotal);
        }

        // The address comes from "billing_address". Its parts are still logged below under the key
        // "shipping_address".
        JSONObject jsonBillingAddress = order.getJSONWithKey("billing_address");
        if (jsonBillingAddress != null) {
            Address address = new Address();
            address.setJSON(jsonBillingAddress);

            TextView tvName = (TextView) rootView.findViewById(R.id.tv_name);
            String firstname = address.getFirstname();
            String lastname = address.getLastname();
            // Java string concatenation turns a null first or last name into the text "null".
            String customerName = firstname + " " + lastname;
            tvName.setText(firstname + " " + lastname);

            data.putString("customer_name", customerName);

            TextView tvStreet = (TextView) rootView.findViewById(R.id.tv_street);
            tvStreet.setText(address.getStreet());

            TextView tvCity = (TextView) rootView.findViewById(R.id.tv_city);
            tvCity.setText(address.getCity());

            TextView tvStatePostcode = (TextView) rootView.findViewById(R.id.tv_state_postcode);
            // Region and postcode are joined with a comma and two spaces, e.g. "IL,  62701".
            tvStatePostcode.setText(address.getRegion() + ",  " + address.getPostcode());

            // The analytics form uses bare commas, e.g. "1 Main St,Springfield,IL,62701".
            String shippingAddress = address.getStreet() + "," + address.getCity() + "," + address.getRegion() + "," + address.getPostcode();
            data.putString("shipping_address", shippingAddress);
        }

        // Sent once for each successful order load, after all views are filled.
        sendDataTrackingPurchase(data);
    }

    protected void sendDataTrackingPurchase(Bundle data) {
        TrackingAnalytics trackingAnalytics = TrackingAnalytics.getInstance();
        trackingAnalytics.logEvent("ecommerce_purchase", data);
    }

    protected void showItems(Order order) {
        // Only the first item of the order is displayed. An empty or missing "items" array leaves
        // the item row as laid out.
        JSONArray arrItems = order.getJSONArray("items");

        if (arrItems != null && arrItems.length() > 0) {
            try {
                JSONObject jsonItem = arrItems.getJSONObject(0);
                Entity item = new Entity();
                item.setJSON(jsonItem);
                showItemRow(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the single item row with the name, up to two RSVP options, the quantity and the price.
     */
    protected void showItemRow(Entity item) {
        TextView tvProductName = (TextView) rootView.findViewById(R.id.tv_product_name);
        String productName = item.getString("name");
        if (Utils.validateString(productName)) {
            tvProductName.setText(productName.trim());
        }

        // The first RSVP option fills the location row and the second fills the size row. Each row
        // becomes visible only when that option has both "option_label" and "option_value". Any
        // further options are ignored.
        JSONObject jsonSelectedCustomOptions = item.getJSONWithKey("extension_attributes");
        if (jsonSelectedCustomOptions != null && jsonSelectedCustomOptions.has("rsvp_options")) {
            try {
                JSONArray arrSelectedCustomOptions = jsonSelectedCustomOptions.getJSONArray("rsvp_options");
                if (arrSelectedCustomOptions.length() > 0) {
                    TextView tvTitleLocation = (TextView) rootView.findViewById(R.id.tv_title_location);
                    TextView tvLocation = (TextView) rootView.findViewById(R.id.tv_location);

                    JSONObject jsonSelOption = arrSelectedCustomOptions.getJSONObject(0);
                    if (jsonSelOption.has("option_label") && jsonSelOption.has("option_value")) {
                        String optionLabel = jsonSelOption.getString("option_label");
                        String optionValue = jsonSelOption.getString("option_value");

                        tvTitleLocation.setVisibility(View.VISIBLE);
                        tvTitleLocation.setText(optionLabel + ": ");

                        tvLocation.setVisibility(View.VISIBLE);
                        tvLocation.setText(optionValue);
                    }

                    // The size row is checked only when a second option exists, so a single-option
                    // item keeps the size views as laid out.
                    if (arrSelectedCustomOptions.length() > 1) {
                        TextView tvTitleSize = (TextView) rootView.findViewById(R.id.tv_title_size);
                        TextView tvSize = (TextView) rootView.findViewById(R.id.tv_size);

                        jsonSelOption = arrSelectedCustomOptions.getJSONObject(1);
                        if (jsonSelOption.has("option_label") && jsonSelOption.has("option_value")) {
                            String optionLabel = jsonSelOption.getString("option_label");
                            String optionValue = jsonSelOption.getString("option_value");

                            tvTitleSize.setVisibility(View.VISIBLE);
                            tvTitleSize.setText(optionLabel + ": ");

                            tvSize.setVisibility(View.VISIBLE);
                            tvSize.setText(optionValue);
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }

        // Quantity and price are set even if option parsing failed, because the exception above is
        // swallowed. The quantity is shown raw, while the price goes through formatPrice.
        TextView tvQty = (TextView) rootView.findViewById(R.id.tv_qty);
        tvQty.setText(item.getString("qty_ordered"));

        TextView tvPrice = (TextView) rootView.findViewById(R.id.tv_price);
        tvPrice.setText(Utils.formatPrice(item.getString("price")));
    }


    @Override
    protected void initSwipeRefreshLayout() {
        super.initSwipeRefreshLayout();
        // Pull-to-refresh is turned off after the base setup creates the layout.
        mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    protected void setupMenu(){
        // The bottom menu is hidden. Close and back both go home, so the user cannot step back
        // into the finished checkout.
        MenuBottom.getInstance().showMenu(false);

        MenuTop.getInstance().resetToDefault();
        MenuTop.getInstance().setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Manager.getInstance().openHomePage();
            }
        });

        MenuTop.getInstance().enableBackButton(true);
        MenuTop.getInstance().setTitlePage("Checkout");
        MenuTop.getInstance().setPreTitle(null);
        MenuTop.getInstance().setBackCallback(new MenuTopBackCallback() {
            @Override
            public void backAction() {
                Manager.getInstance().openHomePage();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_preorder_confirmed;
    }

    @Override
    protected String getPageName() {
        return "Pre-Order Confirmed";
    }
}
