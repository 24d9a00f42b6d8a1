/*
 * Shows the checkout summary line: the item count and the formatted grand total, both read from a
 * Total passed in through setTotal and drawn by updateView. An underlined link opens
 * ItemsTotalDialog with the same Total for the full breakdown. updateView also copies the raw
 * grand total into TmpData under "final_grand_total", so other code can read it.
 */
package com.bratedex.checkout.revieworder.component;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.checkout.cart.entity.Total;
import com.bratedex.common.TmpData;
import com.bratedex.common.Utils;

public class ItemsTotalComponent extends BaseComponent {
    protected TextView      tvItems;
    protected TextView      tvViewItems;
    protected TextView      tvGrandTotal;
    protected Total         mTotal;

    @Override
    public View createView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_items_total, null, false);

        tvItems = rootView.findViewById(R.id.tv_items);
        tvViewItems = rootView.findViewById(R.id.tv_view_items);
        // The link stays invisible until updateView has a Total, because the dialog shows no
        // content without one.
        tvViewItems.setVisibility(View.INVISIBLE);
        tvViewItems.setPaintFlags(tvViewItems.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvViewItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewMoreItems();
            }
        });

        tvGrandTotal = rootView.findViewById(R.id.tv_grand_total);

        return rootView;
    }

    protected void viewMoreItems() {
        ItemsTotalDialog dialog = new ItemsTotalDialog(mContext);
        dialog.setTotal(mTotal);
        dialog.show();
        // The window layout is set after show() to make the dialog full width and only as tall as
        // its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void updateView() {
        if (mTotal != null) {
            //Show view more
            tvViewItems.setVisibility(View.VISIBLE);

            //Show number items
            String itemsQty = mTotal.getString("items_qty");
            String items = "Checking out [" + itemsQty;
            // Pluralises the count: items_qty "3" gives "Checking out [3] items", and "1" gives
            // "Checking out [1] item".
            if (Utils.convertStringToInt(itemsQty) > 1){
                items += "] items";
            } else {
                items += "] item";
            }
            tvItems.setText(items);


            //Show grand total
            String grandTotal = mTotal.getGrandTotal().getString("value");
            // The value is stored before it is validated, so TmpData holds the latest grand total
            // even when it is empty. getGrandTotal is dereferenced here without a null check.
            TmpData.getInstance().set("final_grand_total", grandTotal);

            if (Utils.validateString(grandTotal)){
                tvGrandTotal.setText(Utils.formatPrice(grandTotal));
            }
        }
    }

    public void setTotal(Total total) {
        mTotal = total;
    }
}
