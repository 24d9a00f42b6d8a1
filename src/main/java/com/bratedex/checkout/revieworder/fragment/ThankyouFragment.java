/*
 * Shows the thank-you screen after a normal checkout. initView caches the views and reads the cart
 * "total" for the items dialog. initController then loads the placed order: logged-in users fetch
 * it by order id, while guests fetch it by the stored quote id plus "order" and the order id. On
 * success, showData fills the order number, grand total, shipping cost, payment method and
 * shipping address, and logs an "ecommerce_purchase" event. On failure, the user is sent back to
 * the previous page.
 */
package com.bratedex.checkout.revieworder.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Collection;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.checkout.cart.entity.Total;
import com.bratedex.checkout.revieworder.component.ItemsTotalDialog;
import com.bratedex.checkout.revieworder.entity.Order;
import com.bratedex.checkout.revieworder.model.GuestOrderV2Model;
import com.bratedex.checkout.revieworder.model.OrderV2Model;
import com.bratedex.common.DataLocal;
import com.bratedex.common.TrackingAnalytics;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.Address;
import com.bratedex.customer.helper.AddressHelper;
import com.bratedex.customer.helper.CustomerHelper;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;
import com.bratedex.menu.top.MenuTopBackCallback;

public class ThankyouFragment extends BaseFragment {
    /**
     * View references found once in initView and written later by showData, so initView must run
     * before the order callback arrives.
     */
    protected TextView tvOrderNumber;
    protected TextView tvViewItems;
    protected TextView tvGrandTotal;
    protected TextView tvShippingMethod;
    protected TextView tvPaymentMethod;
    protected TextView tvName;
    protected TextView tvStreet;
    protected TextView tvCity;
    protected TextView tvStatePostcode;
    protected Button btnDone;
    /**
     * Cart totals passed in under "total" and handed unchanged to the items dialog.
     */
    protected Total mTotal;

    public static ThankyouFragment newInstance(BaseData data) {

        ThankyouFragment fragment = new ThankyouFragment();
        // With null data, no arguments are set at all.
        if (data != null) {
            Bundle args = new Bundle();
            args.putParcelable("data", data);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    protected void setupMenu(){
        MenuBottom.getInstance().showMenu(false);

        MenuTop.getInstance().resetToDefault();
        MenuTop.getInstance().enableBackButton(true);
        // The title reflects the login state that also picks the order request in initController.
        if(DataLocal.IS_LOGGED_IN){
            MenuTop.getInstance().setTitlePage("Checkout");
        }else{
            MenuTop.getInstance().setTitlePage("GUEST CHECKOUT");
        }
        MenuTop.getInstance().setPreTitle(null);
        MenuTop.getInstance().setBackCallback(new MenuTopBackCallback() {
            @Override
            public void backAction() {
                Manager.getInstance().openHomePage();
            }
        });

    }

    @Override
    protected void initView() {
        tvOrderNumber = (TextView) rootView.findViewById(R.id.tv_order_number);

        tvViewItems = (TextView) rootView.findViewById(R.id.tv_view_items);
        // ORing in the underline flag keeps the view's existing paint flags.
        tvViewItems.setPaintFlags(tvViewItems.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTotal = (Total) getValueWithKey("total");
        tvViewItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewMoreItems();
            }
        });

        tvGrandTotal = (TextView) rootView.findViewById(R.id.tv_grand_total);

        tvShippingMethod = (TextView) rootView.findViewById(R.id.tv_shipping_method);

        tvPaymentMethod = (TextView) rootView.findViewById(R.id.tv_payment_method);

        tvName = (TextView) rootView.findViewById(R.id.tv_name);

        tvStreet = (TextView) rootView.findViewById(R.id.tv_street);

        tvCity = (TextView) rootView.findViewById(R.id.tv_city);

        tvStatePostcode = (TextView) rootView.findViewById(R.id.tv_state_postcode);

        btnDone = (Button) rootView.findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Manager.getInstance().openHomePage();
            }
        });
    }

    @Override
    protected void initSwipeRefreshLayout() {
        super.initSwipeRefreshLayout();
        mSwipeRefreshLayout.setEnabled(false);
    }

    protected void viewMoreItems() {
        ItemsTotalDialog itemsDialog = new ItemsTotalDialog(Manager.getInstance().getCurrentActivity());
        itemsDialog.setTotal(mTotal);
        itemsDialog.show();

        Window window = itemsDialog.getWindow();

        // Stretches the dialog window to full width, with the height fitted to its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initController() {
        GlobalLoading.getInstance().showLoading(true);

        String orderId = (String) getValueWithKey("order_id");

        final OrderV2Model orderModel;

        // Logged-in users reach the order by id alone. Guests need the quote id and the order id
        // as URL parts.
        if (DataLocal.IS_LOGGED_IN) {
            orderModel = new OrderV2Model();

            orderModel.addDataExtendUrl(orderId);
        } else {
            orderModel = new GuestOrderV2Model();
            // The quote id must be read here, before saveQuoteId(null) clears it on the next step.
            orderModel.addDataExtendUrl(DataLocal.getQuoteId());
            orderModel.addDataExtendUrl("order", orderId);
        }
        // The stored quote id is cleared as soon as the request is built, whatever its outcome.
        DataLocal.saveQuoteId(null);

        orderModel.setSingleOrder(true);
        orderModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                GlobalLoading.getInstance().showLoading(false);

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
                // A failed load does not leave an empty thank-you screen; it returns to the
                // previous page.
                Manager.getInstance().backToPreviousPage();
            }
        });
        orderModel.request();

        if (DataLocal.IS_LOGGED_IN) {
            CustomerHelper customerHelper = new CustomerHelper(null, null);
            customerHelper.getCustomerInfo();
        }
    }

    protected void showData(Order order) {
        Bundle data = new Bundle();

        String incrementId = order.getIncrementId();
        data.putString("increment_id", incrementId);
        // An invalid increment id leaves the layout text. increment_id is still put into the
        // analytics Bundle.
        if (Utils.validateString(incrementId)) {
            String orderNumberText = "Your order number is #" + incrementId;
            tvOrderNumber.setText(orderNumberText);
        }

        String grandTotal = order.getGrandTotal();
        if (Utils.validateString(grandTotal)) {
            tvGrandTotal.setText(Utils.formatPrice(grandTotal));

            data.putString("grand_total", grandTotal);
            data.putString("transaction_value", grandTotal);
        }

        // shipping_amount is logged raw. It shows "Free" when Utils.convertStringToInt gives 0,
        // and the formatted price otherwise.
        String shippingAmount = order.getString("shipping_amount");
        if (Utils.validateString(shippingAmount)) {
            data.putString("shipping_amount", shippingAmount);
            if (Utils.convertStringToInt(shippingAmount) == 0) {
                tvShippingMethod.setText("Free");
            } else {
                tvShippingMethod.setText(Utils.formatPrice(shippingAmount));
            }
        }

        String paymentMethod = order.getPaymentMethod();
        if (Utils.validateString(paymentMethod)) {
            tvPaymentMethod.setText(paymentMethod);
            data.putString("payment_method", paymentMethod);
        }

        // This screen reads the order's shipping address rather than a billing address.
        Address shippingAddress = order.getShippingAddress();
        if (shippingAddress != null) {
            String firstname = shippingAddress.getFirstname();
            String lastname = shippingAddress.getLastname();
            String customerName = firstname + " " + lastname;
            tvName.setText(firstname + " " + lastname);

            data.putString("customer_name", customerName);

            tvStreet.setText(shippingAddress.getStreet());

            // Builds "subdistrict,  city" and skips empty parts. With only a city it shows just
            // the city; with only a subdistrict it ends in ",  ".
            String city = "";
            if (Utils.validateString(shippingAddress.getSubDistrict())) {
                city += shippingAddress.getSubDistrict() + ",  ";
            }

            if (Utils.validateString(shippingAddress.getCity())) {
                city += shippingAddress.getCity();
            }
            tvCity.setText(city);

            String countryCode = shippingAddress.getCountryId();
            String countryName = new AddressHelper().getCountryNameByCountryId(countryCode);
            // Joins region, postcode and country name, each followed by ",  " except the country.
            // For example "IL,  62701,  " plus the country name. Without a country name a trailing
            // separator remains.
            String statePostcode = "";
            if (Utils.validateString(shippingAddress.getRegion())) {
                statePostcode += shippingAddress.getRegion() + ",  ";
            }

            if (Utils.validateString(shippingAddress.getPostcode())) {
                statePostcode += shippingAddress.getPostcode() + ",  ";
            }

            if (Utils.validateString(countryName)) {
                statePostcode += countryName;
            }
            tvStatePostcode.setText(statePostcode);

            // The analytics address leaves out the subdistrict and country, unlike the lines shown
            // on screen.
            String shippingAddressStr = shippingAddress.getStreet() + "," + shippingAddress.getCity() + "," + shippingAddress.getRegion() + "," + shippingAddress.getPostcode();
            data.putString("shipping_address", shippingAddressStr);
        }

        sendDataTrackingPurchase(data);
    }

    protected void sendDataTrackingPurchase(Bundle data) {
        TrackingAnalytics trackingAnalytics = TrackingAnalytics.getInstance();
        trackingAnalytics.logEvent("ecommerce_purchase", data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the back callback on the shared top menu so it no longer routes back presses
        // through this destroyed fragment.
        MenuTop.getInstance().setBackCallback(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_thankyou;
    }

    @Override
    protected String getPageName() {
        return "Thankyou";
    }
}
