/*
 * Inflates one row of the address dropdown with its title and a selected tick. When the address is
 * not valid, the row shows an invalid notice and gets no click listener, so it cannot be picked by
 * tapping.
 */
package com.bratedex.checkout.revieworder.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.component.ItemDropdownComponent;
import com.bratedex.common.Utils;

class AddressItemDropdownComponent extends ItemDropdownComponent {

    protected boolean isValid;

    @Override
    public View createView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_address_item_dropdown, null, false);

        TextView tvInvalid = rootView.findViewById(R.id.tvInvalid);
        // Only valid rows react to taps, and a tap on a row that is already selected does nothing.
        if (isValid) {
            tvInvalid.setVisibility(View.GONE);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSelected) {
                        selectedAction();
                    }
                }
            });
        } else {
            tvInvalid.setVisibility(View.VISIBLE);
        }

        tvTitle = rootView.findViewById(R.id.tv_title);
        if (Utils.validateString(mTitle)) {
            tvTitle.setText(mTitle);
        }

        imgSelected = rootView.findViewById(R.id.img_selected_icon);

        // This only turns the tick on. An unselected row keeps whatever visibility the layout
        // gives the icon.
        if (isSelected) {
            imgSelected.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * Must be called before createView, because the flag is read only there.
     */
    public void setValid(boolean valid) {
        isValid = valid;
    }
}
