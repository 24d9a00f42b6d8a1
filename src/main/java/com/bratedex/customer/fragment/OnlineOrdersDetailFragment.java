/*
 * Shows the details of one online order. initView takes an Order passed under the "order" key,
 * titles the page with its increment id, starts a fetch of the full order and fills the totals
 * section straight away from the order it was given. When the fetch succeeds, getOrderInfo either
 * draws a single row for a virtual order through showItemRow, or replaces mOrder with the fetched
 * order and draws each top-level item through createItemRow plus any handling fee. The totals and
 * item methods all read mOrder and write into views found on rootView, and item rows go into the
 * ll_items container, which each drawing path clears before adding. A global loading indicator
 * stays up while the request runs.
 */
package com.bratedex.customer.fragment;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.ImageLoader;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.checkout.revieworder.entity.Order;
import com.bratedex.checkout.revieworder.model.OrderV2Model;
import com.bratedex.common.Utils;
import com.bratedex.menu.top.MenuTop;
import com.bratedex.store.entity.StoreConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineOrdersDetailFragment extends BaseFragment{
    /**
     * Starts as the order passed in. For non-virtual orders the fetch callback swaps it for the
     * fetched copy, so later reads see the server's data.
     */
    protected Order mOrder;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_online_orders_detail;
    }

    @Override
    protected void initController() {
    }

    @Override
    protected void initView() {
        Object object = getValueWithKey("order");

        // When the value is missing or is not an Order, nothing is drawn and no request is made,
        // so the layout keeps its defaults.
        if (object != null && object instanceof Order){
            mOrder = (Order) object;

            String title = "ORDER #" + mOrder.getIncrementId();
            MenuTop.getInstance().setTitlePage(title);

            // The request is asynchronous, so showTotal below runs first and uses the passed-in
            // order's figures, not the fetched ones.
            getOrderInfo();

            showTotal();
        }
    }

    /**
     * Builds a single-order request whose URL is extended with the order's entity_id, and hides
     * the loading indicator on both success and failure. On failure nothing else changes, so the
     * item list stays empty.
     */
    protected void getOrderInfo(){
        GlobalLoading.getInstance().showLoading(true);

        final OrderV2Model orderModel = new OrderV2Model();
        orderModel.setSingleOrder(true);
        orderModel.addDataExtendUrl(mOrder.getString("entity_id"));
        orderModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                GlobalLoading.getInstance().showLoading(false);

                Collection orderCollection = orderModel.getCollection("order");
                // Only the first entity of the returned "order" collection is used; a missing or
                // empty collection leaves the item list untouched.
                if (orderCollection != null && !orderCollection.isEmpty()){

                    Order order = (Order) orderCollection.getListEntities().get(0);
                    // The virtual test reads is_virtual from the passed-in order, not the fetched
                    // one. In that branch mOrder is not replaced and the handling fee is not
                    // drawn.
                    if (order != null && 1 == mOrder.getInt("is_virtual")){
                        showItemVirtual(order);
                    }
                    else{
                        mOrder = order;
                        showItems();
                        showHandlingFee();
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
    }

    /**
     * Draws only the first entry of the order's items array, wrapped as an Entity. An absent or
     * empty array draws nothing, and a JSON error is only logged.
     */
    protected void showItemVirtual(Order order){
        JSONArray itemsArray = order.getJSONArray("items");
        if (itemsArray != null && itemsArray.length() > 0){
            JSONObject item;
            try {
                item = itemsArray.getJSONObject(0);
                Entity itemEntity = new Entity();
                itemEntity.setJSON(item);
                showItemRow(itemEntity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills a view_quote_pre_order row for a virtual item: image, name, up to two rsvp_options
     * shown as label and value pairs, quantity and price. It clears ll_items before adding, so
     * each call leaves exactly one row.
     */
    protected void showItemRow(Entity itemEntity){
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_quote_pre_order, null ,false);
        itemView.setBackgroundResource(R.drawable.background_bottom_line);

        ImageView imgProduct = (ImageView) itemView.findViewById(R.id.img_product);
        ImageLoader imageLoader = new ImageLoader();
        String imageUrl = getImageFromItemEntity(itemEntity);
        if (Utils.validateString(imageUrl)){
            imageLoader.drawProductImage(imgProduct, imageUrl);
        }

        TextView tvProductName = (TextView) itemView.findViewById(R.id.tv_product_name);
        String productName = itemEntity.getString("name");
        if (Utils.validateString(productName)){
            tvProductName.setText(productName);
        }

        JSONObject extensionAttributes = itemEntity.getJSONWithKey("extension_attributes");
        if (extensionAttributes != null && extensionAttributes.has("rsvp_options")){
            try {
                JSONArray rsvpOptions = extensionAttributes.getJSONArray("rsvp_options");
                // The first option fills the location pair and the second fills the size pair;
                // options after the second are ignored. An option lacking option_label or
                // option_value leaves its pair hidden.
                if (rsvpOptions.length() > 0) {
                    TextView tvTitleLocation = (TextView) itemView.findViewById(R.id.tv_title_location);
                    TextView tvLocation = (TextView) itemView.findViewById(R.id.tv_location);

                    JSONObject option = rsvpOptions.getJSONObject(0);
                    if (option.has("option_label") && option.has("option_value")){
                        String optionLabel = option.getString("option_label");
                        String optionValue = option.getString("option_value");

                        tvTitleLocation.setVisibility(View.VISIBLE);
                        tvTitleLocation.setText(optionLabel + ": ");

                        tvLocation.setVisibility(View.VISIBLE);
                        tvLocation.setText(optionValue);
                    }

                    if (rsvpOptions.length() > 1) {
                        TextView tvTitleSize = (TextView) itemView.findViewById(R.id.tv_title_size);
                        TextView tvSize = (TextView) itemView.findViewById(R.id.tv_size);

                        option = rsvpOptions.getJSONObject(1);
                        if (option.has("option_label") && option.has("option_value")){
                            String optionLabel = option.getString("option_label");
                            String optionValue = option.getString("option_value");

                            tvTitleSize.setVisibility(View.VISIBLE);
                            tvTitleSize.setText(optionLabel + ": ");

                            tvSize.setVisibility(View.VISIBLE);
                            tvSize.setText(optionValue);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        TextView tvQty = (TextView) itemView.findViewById(R.id.tv_qty);
        // Quantity and price are set without the presence check used for the name.
        tvQty.setText(itemEntity.getString("qty_ordered"));

        TextView tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
        tvPrice.setText(Utils.formatPrice(itemEntity.getString("price")));

        final LinearLayout llQuoteInfo = (LinearLayout) itemView.findViewById(R.id.ll_quote_items_info);
        final LinearLayout llQuoteItemImage = (LinearLayout) itemView.findViewById(R.id.ll_quote_items_image);

        // Heights are only known after layout, so the image box is sized in a global layout
        // callback that removes itself on its first run. For example, if the info column measures
        // 240 px tall, the image container becomes 240 by 240 px, with an 11 dp left margin and 13
        // dp top and bottom margins, converted by Utils.dpToPx.
        llQuoteItemImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                llQuoteItemImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int height = llQuoteInfo.getHeight();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, height);
                int marginTopBottom = Utils.dpToPx(13);
                params.setMargins(Utils.dpToPx(11), marginTopBottom, 0, marginTopBottom);
                llQuoteItemImage.setLayoutParams(params);
                llQuoteItemImage.invalidate();
            }
        });

        LinearLayout llItems = (LinearLayout) rootView.findViewById(R.id.ll_items);
        llItems.removeAllViews();
        llItems.addView(itemView);
    }

    /**
     * Scans extension_attributes.attribute_value in order and returns the value of the first entry
     * whose attribute_code is "image". It returns null when the key is absent, when no entry
     * matches or when a JSON error occurs, and showItemRow then skips loading an image.
     */
    protected String getImageFromItemEntity(Entity itemEntity){
        JSONObject extension_attributes = itemEntity.getJSONWithKey("extension_attributes");
        if (extension_attributes != null && extension_attributes.has("attribute_value")){
            try {
                JSONArray attributes = extension_attributes.getJSONArray("attribute_value");
                if (attributes != null && attributes.length() > 0) {
                    JSONObject attribute;
                    for (int i = 0; i < attributes.length(); i++) {
                        attribute = attributes.getJSONObject(i);

                        if (attribute.has("attribute_code") && "image".equals(attribute.getString("attribute_code"))) {
                            return attribute.getString("value");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Wraps the navigation data under the "data" argument key. With null data the fragment gets no
     * arguments at all.
     */
    public static OnlineOrdersDetailFragment newInstance(BaseData data){
        OnlineOrdersDetailFragment fragment = new OnlineOrdersDetailFragment();

        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", data);

            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    protected String getPageName() {
        return "OnlineOrdersDetail";
    }

    @Override
    protected void initSwipeRefreshLayout() {
        super.initSwipeRefreshLayout();
        // Pull-to-refresh is turned off on this page.
        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setEnabled(false);
    }

    /**
     * Rebuilds ll_items from mOrder's items array, with one view_order_item row per entry. Entries
     * that carry parent_item_id are skipped. Each item is parsed inside its own try, so a
     * malformed entry is logged and skipped while the others are still drawn.
     */
    protected void showItems() {
        LinearLayout llItems = (LinearLayout) rootView.findViewById(R.id.ll_items);
        llItems.removeAllViews();

        if (mOrder.hasKey("items")) {
            JSONArray items = mOrder.getJSONArray("items");
            if (items != null && items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    try {
                        JSONObject item = items.getJSONObject(i);
                        if (!item.has("parent_item_id")) {
                            Entity itemEntity = new Entity();
                            itemEntity.setJSON(item);

                            View itemView = createItemRow(itemEntity);
                            if (itemView != null) {
                                llItems.addView(itemView);
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Shows the handling fee row only when extension_attributes.payment_additional_fee has a first
     * entry holding both description and fee. Only that first entry is read, and the row title
     * comes from StoreConfig rather than from the entry's description. Without such an entry, the
     * fee row and its divider keep the layout's default visibility.
     */
    protected void showHandlingFee(){
        if (mOrder.hasKey("extension_attributes")){
            JSONObject extension_attributes = mOrder.getJSONWithKey("extension_attributes");
            if (extension_attributes != null && extension_attributes.has("payment_additional_fee")){
                try {
                    JSONArray paymentAdditionFee = extension_attributes.getJSONArray("payment_additional_fee");
                    if (paymentAdditionFee != null && paymentAdditionFee.length() > 0){
                        JSONObject fee = paymentAdditionFee.getJSONObject(0);
                        if (fee.has("description") && fee.has("fee")){
                            final String value = fee.getString("fee");
                            String titleHandlingCOD = StoreConfig.getInstance().getTitleHandlingCOD();

                            rootView.findViewById(R.id.line_handling_fee).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.ll_handling_fee).setVisibility(View.VISIBLE);

                            TextView tvTitleHandlingFee = (TextView) rootView.findViewById(R.id.tv_title_handling_fee);
                            tvTitleHandlingFee.setText(titleHandlingCOD);

                            TextView tvHandlingFee = (TextView) rootView.findViewById(R.id.tv_handling_fee);
                            tvHandlingFee.setText(Utils.formatPrice(value));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills subtotal, shipping, discount and grand total from mOrder. For a virtual order, where
     * is_virtual equals 1, the shipping row and the divider under the subtotal are hidden instead
     * of filled.
     */
    protected void showTotal(){
        showSubtotal();

        if (1 == mOrder.getInt("is_virtual")){
            rootView.findViewById(R.id.ll_shipping_fee).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_sub_total).setVisibility(View.GONE);
        }
        else{
            showShippingFee();
        }

        showDiscountAmount();

        showGrandTotal();
    }

    /**
     * Builds one row for a non-virtual order item and returns it unattached; showItems adds it to
     * ll_items. The option label and value start hidden and are revealed only by a usable
     * product_options attribute.
     */
    protected View createItemRow(Entity itemEntity){
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_order_item, null, false);

        TextView tvProductName = (TextView) itemView.findViewById(R.id.tv_product_name);
        String productName = itemEntity.getString("name");
        if (Utils.validateString(productName)){
            tvProductName.setText(productName);
        }

        TextView tvOption = (TextView) itemView.findViewById(R.id.tv_option);
        TextView tvTitleOption = (TextView) itemView.findViewById(R.id.tv_title_option);
        tvOption.setVisibility(View.GONE);
        tvTitleOption.setVisibility(View.GONE);

        TextView tvQty = (TextView) itemView.findViewById(R.id.tv_qty);
        tvQty.setText(String.valueOf(itemEntity.getString("qty_ordered")));

        TextView tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
        tvPrice.setText(Utils.formatPrice(itemEntity.getString("price")));

        ImageView imageView = (ImageView) itemView.findViewById(R.id.img_product);
        try {
            JSONObject extension_attributes = itemEntity.getJSONWithKey("extension_attributes");
            if (extension_attributes != null && extension_attributes.has("attribute_value")){
                JSONArray attributes = extension_attributes.getJSONArray("attribute_value");
                if (attributes != null && attributes.length() > 0) {
                    JSONObject attribute;
                    String attribute_code, value;
                    // Each attribute must carry both attribute_code and value. A missing key
                    // throws, and the outer catch then ends the loop silently, so the row keeps
                    // whatever was already set on it.
                    for (int i = 0; i < attributes.length(); i++) {
                        attribute = attributes.getJSONObject(i);
                        attribute_code = attribute.getString("attribute_code");
                        value = attribute.getString("value");

                        switch (attribute_code) {
                            case "image": {
                                ImageLoader loader = new ImageLoader();
                                loader.drawProductImage(imageView, value);
                                break;
                            }
                            case "product_options": {
                                // product_options holds Base64-encoded JSON
                                JSONObject product_options = Utils.convertToJSON(new String(Base64.decode(value, Base64.DEFAULT)));
                                // Only the first attributes_info entry is shown, and only when
                                // both its label and its value pass Utils.validateString.
                                if (product_options != null && product_options.has("attributes_info")) {
                                    JSONArray attributes_info = product_options.getJSONArray("attributes_info");
                                    if (attributes_info != null && attributes_info.length() > 0) {
                                        JSONObject attributeInfo = attributes_info.getJSONObject(0);
                                        String label = attributeInfo.getString("label");
                                        String attributeValue = attributeInfo.getString("value");

                                        if (Utils.validateString(label) && Utils.validateString(attributeValue)) {
                                            tvOption.setVisibility(View.VISIBLE);
                                            tvTitleOption.setVisibility(View.VISIBLE);

                                            tvOption.setText(attributeValue);
                                            tvTitleOption.setText(label + ": ");
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e){

        }

        final LinearLayout llQuoteInfo = (LinearLayout) itemView.findViewById(R.id.ll_quote_items_info);
        final LinearLayout llQuoteItemImage = (LinearLayout) itemView.findViewById(R.id.ll_quote_items_image);

        // Applies the same one-shot square sizing as showItemRow: the image container takes the
        // info column's measured height as both its width and its height.
        llQuoteItemImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                llQuoteItemImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int height = llQuoteInfo.getHeight();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, height);
                int marginTopBottom = Utils.dpToPx(13);
                params.setMargins(Utils.dpToPx(11), marginTopBottom, 0, marginTopBottom);
                llQuoteItemImage.setLayoutParams(params);
                llQuoteItemImage.invalidate();
            }
        });

        return itemView;
    }

    /**
     * A missing or empty subtotal leaves the text view's layout text unchanged; showShippingFee
     * and showGrandTotal follow the same rule.
     */
    protected void showSubtotal(){
        String value = mOrder.getString("subtotal");
        TextView tvSubtotal = (TextView) rootView.findViewById(R.id.tv_subtotal);
        if (Utils.validateString(value)){
            tvSubtotal.setText(Utils.formatPrice(value));
        }
    }

    protected void showShippingFee(){
        String value = mOrder.getString("shipping_amount");
        TextView tvShippingFee = (TextView) rootView.findViewById(R.id.tv_shipping_fee);
        if (Utils.validateString(value)){
            tvShippingFee.setText(Utils.formatPrice(value));
        }
    }

    /**
     * The promo row is filled only when discount_amount is non-empty and Utils.convertStringToInt
     * gives a non-zero result; otherwise the promo row and the shipping fee divider are hidden.
     * The promo title is shown only when discount_description is non-empty.
     */
    protected void showDiscountAmount(){
        final String value = mOrder.getString("discount_amount");
        if (Utils.validateString(value) && 0 != Utils.convertStringToInt(value)){
            TextView tvPromo = (TextView) rootView.findViewById(R.id.tv_promo);
            tvPromo.setText(Utils.formatPrice(value));

            final String couponCode = mOrder.getString("discount_description");
            if (Utils.validateString(couponCode)) {
                TextView tvTitlePromo = (TextView) rootView.findViewById(R.id.tv_title_promo);
                tvTitlePromo.setVisibility(View.VISIBLE);
                tvTitlePromo.setText(couponCode);
            }
        }
        else{
            rootView.findViewById(R.id.ll_promo).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_shipping_fee).setVisibility(View.GONE);
        }
    }

    protected void showGrandTotal(){
        String value = mOrder.getString("grand_total");
        if (Utils.validateString(value)){
            TextView tvGrandTotal = (TextView) rootView.findViewById(R.id.tv_grand_total);
            tvGrandTotal.setText(Utils.formatPrice(value));
        }
    }

}
