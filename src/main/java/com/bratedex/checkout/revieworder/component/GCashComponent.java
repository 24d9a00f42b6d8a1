/*
 * Shows the GCash payment option as a fixed row with no extra form. Selection only swaps the icon,
 * the background and the title colour.
 */
package com.bratedex.checkout.revieworder.component;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratedex.R;

public class GCashComponent extends PaymentMethodComponent {

    @Override
    protected void initView() {
        rltPayment = rootView.findViewById(R.id.rlt_payment);
        imgIcon = rootView.findViewById(R.id.img_icon_payment);
        // Starts with the unselected icon; updateView switches it when the row is selected.
        imgIcon.setImageResource(R.drawable.ic_payment_gcash);

        tvPayment = rootView.findViewById(R.id.tv_payment);
        tvGuide = rootView.findViewById(R.id.tv_guide);
    }

    @Override
    public void updateView() {
        // super.updateView is not called, so these three views are the only ones that change with
        // selection.
        if (isSelected) {
            imgIcon.setImageResource(R.drawable.ic_payment_gcash_selected);
            rltPayment.setBackgroundResource(R.drawable.bg_payment_selected);
            tvPayment.setTextColor(Color.parseColor("#000000"));
        } else {
            imgIcon.setImageResource(R.drawable.ic_payment_gcash);
            rltPayment.setBackgroundResource(R.drawable.bg_payment_normal);
            tvPayment.setTextColor(Color.parseColor("#666666"));
        }
    }
}
