/*
 * Information dialog that tells the shopper about a promotion, showing an optional quoted coupon
 * code and optional body text; the close icon and Done both just dismiss it. The two setters must
 * be called before the dialog is first shown, because the text is read only in onCreate and later
 * calls do not update views that are already built.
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
import com.bratedex.common.Utils;

public class PromoNotifyDialog extends Dialog {

    protected String mCouponCode;
    protected String mContentPromo;

    public PromoNotifyDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_promo_notify);
        ImageView imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tvCouponCode = findViewById(R.id.tv_coupon_code);
        // An empty or missing code hides its view entirely rather than showing empty quotes; for
        // example, code SAVE10 displays as 'SAVE10'.
        if (Utils.validateString(mCouponCode)) {
            tvCouponCode.setVisibility(View.VISIBLE);
            tvCouponCode.setText("'" + mCouponCode + "'");
        } else {
            tvCouponCode.setVisibility(View.GONE);
        }
        TextView tvContentPromo = findViewById(R.id.tv_content_promo);
        // The same rule applies to the body text: absent content collapses the view.
        if (Utils.validateString(mContentPromo)) {
            tvContentPromo.setVisibility(View.VISIBLE);
            tvContentPromo.setText(mContentPromo);
        } else {
            tvContentPromo.setVisibility(View.GONE);
        }
        Button btnDone = findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setCouponCode(String couponCode) {
        mCouponCode = couponCode;
    }

    public void setContentPromo(String contentPromo) {
        mContentPromo = contentPromo;
    }
}
