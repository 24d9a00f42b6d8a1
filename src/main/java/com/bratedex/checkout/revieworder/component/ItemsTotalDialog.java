/*
 * Shows a dialog with the cart lines and the price breakdown of a Total. setTotal must be called
 * before the dialog is shown, because onCreate builds content only when mTotal is non-null.
 * onCreate sets the title, then showItems inflates one row per entry of the Total's "items" JSON
 * array. showTotal then fills the subtotal, handling fee, shipping, discount and grand total rows.
 * Each row is hidden when its entry is missing, and some rows also hide when the amount is zero.
 */
package com.bratedex.checkout.revieworder.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.network.Entity;
import com.bratedex.checkout.cart.entity.QuoteItem;
import com.bratedex.checkout.cart.entity.Total;
import com.bratedex.common.Utils;
import com.bratedex.store.entity.StoreConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsTotalDialog extends Dialog {
    protected Total         mTotal;

    public ItemsTotalDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mTotal != null){
            // The window feature must be requested before setContentView, or the call fails.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_items_total);

            findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            TextView tvTitle = findViewById(R.id.tv_title);
            String itemsQty = mTotal.getString("items_qty");
            // Same pluralisation as the summary line: "[2] items in cart" versus "[1] item in
            // cart".
            String title = "[" + itemsQty;

            if (Utils.convertStringToInt(itemsQty) > 1){
                title += "] items in cart";
            } else {
                title += "] item in cart";
            }
            tvTitle.setText(title);

            showItems();
            showTotal();
        }
    }

    protected void showItems() {
        LinearLayout llItems = findViewById(R.id.ll_items);
        // Clearing first keeps rows from being doubled if the list is filled again.
        llItems.removeAllViews();

        JSONObject data = mTotal.getJSON();

        if (data.has("items")) {
            // Any exception while reading an item stops adding rows; rows already added stay in
            // the list.
            try {
                JSONArray items = data.getJSONArray("items");
                if (items != null && items.length() > 0){
                    for (int i = 0; i < items.length(); i++){
                        JSONObject entity = items.getJSONObject(i);
                        QuoteItem quoteItem = new QuoteItem();
                        quoteItem.setJSON(entity);

                        View item = createItemRow(quoteItem);
                        llItems.addView(item);
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one cart row. Fields with invalid text keep whatever the layout defines.
     */
    protected View createItemRow(QuoteItem quoteItem) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.view_quote_item, null, false);

        //Product name
        TextView tvProductName = view.findViewById(R.id.tv_product_name);
        String productName = quoteItem.getName();
        if (Utils.validateString(productName)){
            tvProductName.setText(productName);
        }

        //Option
        TextView tvOption = view.findViewById(R.id.tv_option);

        TextView tvTitleOption = view.findViewById(R.id.tv_title_option);
        // "options" is stored as a JSON string. Only the first option's value is shown, and the
        // option label and value are both hidden when the list is empty or that value is blank. If
        // the first option has no "value", the exception is caught and both views stay visible
        // with their layout defaults.
        JSONArray options = Utils.convertToJSONArray(quoteItem.getString("options"));
        if (options != null && options.length() > 0){
            try {
                JSONObject optionData = options.getJSONObject(0);
                String value = optionData.getString("value");
                if (Utils.validateString(value)){
                    tvOption.setText(value);
                } else {
                    tvOption.setVisibility(View.GONE);
                    tvTitleOption.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            tvOption.setVisibility(View.GONE);
            tvTitleOption.setVisibility(View.GONE);
        }

        //Quantity
        TextView tvQty = view.findViewById(R.id.tv_qty);
        tvQty.setText(String.valueOf(quoteItem.getQty()));

        //Price
        TextView tvPrice = view.findViewById(R.id.tv_price);
        tvPrice.setText(Utils.formatPrice(quoteItem.getPrice()));

        return view;
    }

    /**
     * Each call fills or hides its own row independently, reading straight from mTotal.
     */
    protected void showTotal() {
        showSubtotal();
        showHandlingFee();
        showShippingFee();
        showDiscountAmount();
        showGrandTotal();
    }

    protected void showSubtotal() {
        LinearLayout llSubtotal = findViewById(R.id.ll_subtotal);
        Entity subTotal = mTotal.getSubTotal();

        if (subTotal != null){
            // The subtotal shows only when it is positive. The float goes through String.valueOf
            // before formatting, so 25.5 reaches formatPrice as "25.5".
            float value = subTotal.getFloat("value");
            if (value > 0){
                TextView tvSubtotal = findViewById(R.id.tv_subtotal);
                tvSubtotal.setText(Utils.formatPrice(String.valueOf(value)));
            } else {
                llSubtotal.setVisibility(View.GONE);
            }
        } else {
            llSubtotal.setVisibility(View.GONE);
        }
    }

    protected void showHandlingFee() {
        LinearLayout llHandlingFee = findViewById(R.id.ll_handling_fee);

        Entity feeAmount = mTotal.getFeeAmount();
        if (feeAmount != null){
            // A missing or non-positive fee hides both the row and its divider. The row title
            // comes from the store's cash-on-delivery handling title, and the layout text is kept
            // when that title is invalid.
            float value = feeAmount.getFloat("value");
            if (value > 0){
                TextView tvHandlingFee = findViewById(R.id.tv_handling_fee);
                tvHandlingFee.setText(Utils.formatPrice(String.valueOf(value)));

                TextView tvTitle = findViewById(R.id.tv_title_handling_fee);
                String title = StoreConfig.getInstance().getTitleHandlingCOD();

                if (Utils.validateString(title)){
                    tvTitle.setText(title);
                }
            } else {
                llHandlingFee.setVisibility(View.GONE);
                findViewById(R.id.line_handling_fee).setVisibility(View.GONE);
            }
        } else {
            llHandlingFee.setVisibility(View.GONE);
            findViewById(R.id.line_handling_fee).setVisibility(View.GONE);
        }
    }

    protected void showShippingFee() {
        LinearLayout llShippingFee = findViewById(R.id.ll_shipping_fee);

        Entity shipping = mTotal.getShipping();
        if (shipping != null){
            // Unlike the subtotal, shipping is shown whenever the entry exists, so a zero fee is
            // displayed as a formatted 0.0.
            float value = shipping.getFloat("value");

            TextView tvShippingFee = findViewById(R.id.tv_shipping_fee);
            tvShippingFee.setText(Utils.formatPrice(String.valueOf(value)));
        } else {
            llShippingFee.setVisibility(View.GONE);
        }
    }

    protected void showDiscountAmount() {
        LinearLayout llDiscount = findViewById(R.id.ll_promo);

        Entity discount = mTotal.getDiscount();
        if (discount != null){
            float value = discount.getFloat("value");
            // The discount row appears for any non-zero amount, including negative ones such as
            // -10.0. A blank title hides only the title view; the amount is still shown.
            if (value != 0){
                TextView tvPromo = findViewById(R.id.tv_title_promo);
                String title = discount.getString("title");

                if (Utils.validateString(title)){
                    tvPromo.setText(title);
                } else {
                    tvPromo.setVisibility(View.GONE);
                }

                tvPromo = findViewById(R.id.tv_promo);
                tvPromo.setText(Utils.formatPrice(String.valueOf(value)));
            } else {
                llDiscount.setVisibility(View.GONE);
            }
        } else {
            llDiscount.setVisibility(View.GONE);
        }
    }

    protected void showGrandTotal() {
        LinearLayout llGrantTotal = findViewById(R.id.ll_grand_total);

        Entity grandTotal = mTotal.getGrandTotal();

        if (grandTotal != null){
            // The grand total is shown whenever the entry exists, even when it is zero.
            float value = grandTotal.getFloat("value");

            TextView tvGrandTotal = findViewById(R.id.tv_grand_total);
            tvGrandTotal.setText(Utils.formatPrice(String.valueOf(value)));
        } else {
            llGrantTotal.setVisibility(View.GONE);
        }
    }

    public void setTotal(Total total) {
        mTotal = total;
    }
}
