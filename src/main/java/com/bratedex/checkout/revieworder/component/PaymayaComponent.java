/*
 * Changes only the payment icon of the base payment-method card. initView loads this method's
 * inactive icon, and updateView switches between the active and inactive icon. The background and
 * text colours follow the same rule as the base class. Title, click handling, analytics and
 * submitted data all come from PaymentMethodComponent.
 */
package com.bratedex.checkout.revieworder.component;

import android.graphics.Color;

import com.bratedex.R;

public class PaymayaComponent extends PaymentMethodComponent {

    @Override
    protected void initView() {
        rltPayment = rootView.findViewById(R.id.rlt_payment);

        imgIcon = rootView.findViewById(R.id.img_icon_payment);
        imgIcon.setImageResource(R.drawable.ic_payment_paymaya_normal);

        tvPayment = rootView.findViewById(R.id.tv_payment);

        tvGuide = rootView.findViewById(R.id.tv_guide);
    }

    @Override
    public void updateView(){
        if (isSelected){
            imgIcon.setImageResource(R.drawable.ic_payment_paymaya);
            rltPayment.setBackgroundResource(R.drawable.bg_payment_selected);
            // Black text marks the selected card and grey the unselected one, matching the base
            // class.
            tvPayment.setTextColor(Color.parseColor("#000000"));
        } else {
            imgIcon.setImageResource(R.drawable.ic_payment_paymaya_normal);
            rltPayment.setBackgroundResource(R.drawable.bg_payment_normal);
            tvPayment.setTextColor(Color.parseColor("#666666"));
        }
    }
}
