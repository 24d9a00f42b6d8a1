/*
 * Modal confirmation for removing one cart line: it shows the item's name, size label and
 * quantity, and on confirm broadcasts a removal request instead of deleting anything itself. The
 * item is supplied at construction and is read only when the dialog is created and when Remove is
 * tapped. Removal is handed to whoever listens for the "remove_quote_item" event on the shared
 * EventManager, so the cart screen must be subscribed for the tap to have any effect.
 */
package com.bratedex.checkout.cart.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.event.EventManager;
import com.bratedex.catalog.listingproduct.entity.Attribute;
import com.bratedex.checkout.cart.entity.QuoteItem;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;

import java.util.HashMap;

public class ConfirmRemoveQuoteItemPopup extends Dialog {

    protected QuoteItem mQuoteItem;

    public ConfirmRemoveQuoteItemPopup(Context context, QuoteItem quoteItem) {
        super(context);
        mQuoteItem = quoteItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no item, no layout is inflated and no listeners are attached, so the dialog has no
        // content.
        if (mQuoteItem == null) {
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_confirm_remove_quote_item);
        ImageView imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tvProductName = findViewById(R.id.tv_product_name);
        String name = mQuoteItem.getName();
        if (Utils.validateString(name)) {
            tvProductName.setText(name);
        }
        String attributeId = mQuoteItem.getAttributeId();
        String optionValue = mQuoteItem.getOptionValue();
        // The size text appears only when both the attribute id and the option value pass
        // validation and DataLocal.SIZE_ATTRIBUTE holds an attribute for that id; otherwise the
        // size view keeps whatever text the layout gives it.
        if (Utils.validateString(attributeId) && Utils.validateString(optionValue)) {
            Attribute attribute = DataLocal.SIZE_ATTRIBUTE.get(attributeId);
            if (attribute != null) {
                String sizeLabel = attribute.getOptionLabelByValue(optionValue);
                ((TextView) findViewById(R.id.tv_size_option)).setText(sizeLabel + " ,");
            }
        }
        TextView tvQty = findViewById(R.id.tv_qty);
        tvQty.setText(String.valueOf(mQuoteItem.getQty()));
        Button btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button btnRemove = findViewById(R.id.btn_remove);
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = mQuoteItem.getItemId();
                HashMap<String, Object> data = new HashMap<>();
                // The item id travels under the key "quote_id", so listeners must read that key to
                // find which line to remove.
                data.put("quote_id", id);
                EventManager.getInstance().dispatchEvent("remove_quote_item", data);
                dismiss();
            }
        });
    }
}
