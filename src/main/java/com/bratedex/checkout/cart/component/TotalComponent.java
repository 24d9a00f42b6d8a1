/*
 * Renders the cart's price summary (subtotal, shipping, discount, grand total) from a Total and
 * hosts the coupon entry and removal controls. createView fills each row in a fixed order and
 * hides any row whose entry is missing. Coupon actions are not handled here but forwarded to the
 * TotalCallback: directly on apply, or through a confirmation dialog on delete. The applied-coupon
 * flag and the callback are plain fields set by the host, and the flag must be set before
 * createView because it decides which promo controls are built.
 */
package com.bratedex.checkout.cart.component;

import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.network.Entity;
import com.bratedex.checkout.cart.callback.TotalCallback;
import com.bratedex.checkout.cart.entity.Total;
import com.bratedex.common.Utils;

public class TotalComponent extends BaseComponent {

    protected Total mTotal;
    protected TotalCallback mCallback;
    /**
     * Tells whether the current discount came from a user-entered coupon; it gates the delete icon
     * and decides whether the coupon entry area is built.
     */
    protected boolean isAppliedCouponCode = false;

    /**
     * Set only once showInputDiscount runs; enableInputPromo treats a non-null tvInputPromo as the
     * sign that both are set.
     */
    protected RelativeLayout rltInputPromo;
    protected TextView tvInputPromo;

    public TotalComponent(Total total) {
        mTotal = total;
    }

    @Override
    public View createView() {
        // Without totals no view is built, and the host receives null.
        if (mTotal == null) {
            return null;
        }
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_total, null, false);
        showSubtotal();
        showShippingFee();
        showDiscountAmount();
        showGrandTotal();
        return rootView;
    }

    protected void showSubtotal() {
        LinearLayout llSubtotal = rootView.findViewById(R.id.ll_subtotal);
        Entity subTotal = mTotal.getSubTotal();
        if (subTotal != null) {
            float value = subTotal.getFloat("value");
            // A zero or negative subtotal hides the row rather than showing a zero price.
            if (value > 0) {
                TextView tvSubtotal = rootView.findViewById(R.id.tv_subtotal);
                tvSubtotal.setText(Utils.formatPrice(String.valueOf(value)));
            } else {
                llSubtotal.setVisibility(View.GONE);
            }
        } else {
            llSubtotal.setVisibility(View.GONE);
        }
    }

    protected void showShippingFee() {
        LinearLayout llShippingFee = rootView.findViewById(R.id.ll_shipping_fee);
        Entity shipping = mTotal.getShipping();
        if (shipping != null) {
            float value = shipping.getFloat("value");
            // Likewise, a zero shipping fee hides its row.
            if (value > 0) {
                TextView tvShippingFee = rootView.findViewById(R.id.tv_shipping_fee);
                tvShippingFee.setText(Utils.formatPrice(String.valueOf(value)));
            } else {
                llShippingFee.setVisibility(View.GONE);
            }
        } else {
            llShippingFee.setVisibility(View.GONE);
        }
    }

    protected void showDiscountAmount() {
        LinearLayout llPromo = rootView.findViewById(R.id.ll_promo);
        Entity discount = mTotal.getDiscount();
        if (discount != null) {
            float value = discount.getFloat("value");
            // Unlike the subtotal, any non-zero value shows, so a discount of -10 is passed to
            // formatPrice as "-10.0".
            if (value != 0) {
                llPromo.setVisibility(View.VISIBLE);
                // Hiding the entry area here is undone below when no coupon is flagged as applied,
                // so a discount from another rule shows both the discount row and the coupon
                // entry.
                rootView.findViewById(R.id.rlt_input_promo).setVisibility(View.GONE);
                TextView tvTitlePromo = rootView.findViewById(R.id.tv_title_promo);
                String title = discount.getString("title");
                if (Utils.validateString(title)) {
                    tvTitlePromo.setText(title);
                } else {
                    tvTitlePromo.setVisibility(View.GONE);
                }
                // INVISIBLE rather than GONE keeps the icon's space in the layout.
                if (isAppliedCouponCode) {
                    rootView.findViewById(R.id.img_delete_promo).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.img_delete_promo).setVisibility(View.INVISIBLE);
                }
                TextView tvPromo = rootView.findViewById(R.id.tv_promo);
                tvPromo.setText(Utils.formatPrice(String.valueOf(value)));
                RelativeLayout rltDeletePromo = rootView.findViewById(R.id.rlt_delete_promo);
                rltDeletePromo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is read at tap time, so calling setAppliedCouponCode after
                        // creation changes whether a tap opens the dialog.
                        if (isAppliedCouponCode) {
                            deletePromo();
                        }
                    }
                });
            } else {
                llPromo.setVisibility(View.GONE);
            }
        } else {
            llPromo.setVisibility(View.GONE);
        }
        // This runs even when the discount row is hidden, so any cart without the flag set gets
        // the coupon entry.
        if (!isAppliedCouponCode) {
            showInputDiscount();
        }
    }

    protected void deletePromo() {
        // Nothing is removed here; the callback is handed to the dialog along with a null second
        // argument.
        ConfirmDeleteCouponDialog dialog = new ConfirmDeleteCouponDialog(mContext, null, mCallback);
        dialog.show();
        // Place the confirmation dialog full-width near the bottom of the screen
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // With BOTTOM gravity, y is the offset up from the screen's bottom edge, here 70dp
        // converted to pixels.
        wmlp.y = Utils.dpToPx(70);
        dialog.getWindow().setAttributes(wmlp);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    protected void showInputDiscount() {
        rltInputPromo = rootView.findViewById(R.id.rlt_input_promo);
        rltInputPromo.setVisibility(View.VISIBLE);
        LinearLayout llWarning = rootView.findViewById(R.id.ll_warning);
        LinearLayout llInputPromo = rootView.findViewById(R.id.ll_input_promo);
        EditText edtInputPromo = rootView.findViewById(R.id.edt_input_promo);
        // Only afterTextChanged acts: once a warning is showing, the first non-empty text clears
        // it and restores the normal background.
        edtInputPromo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String value = s.toString();
                    if (value.length() > 0) {
                        if (llWarning.getVisibility() == View.VISIBLE) {
                            llWarning.setVisibility(View.GONE);
                            edtInputPromo.setBackgroundResource(R.drawable.bg_edt_promo);
                        }
                    }
                }
            }
        });
        Button btnApplyPromo = rootView.findViewById(R.id.btn_apply_promo);
        btnApplyPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String promo = edtInputPromo.getText().toString();
                // A valid code hides the whole entry area before the callback runs, and the host
                // must call enableInputPromo(true) to bring it back.
                if (Utils.validateString(promo)) {
                    llInputPromo.setVisibility(View.GONE);
                    rltInputPromo.setVisibility(View.GONE);
                    applyCouponCode(promo);
                    llWarning.setVisibility(View.GONE);
                } else {
                    // Empty input gets a warning background and shows the warning text, which the
                    // watcher above clears as soon as the user types.
                    edtInputPromo.setBackgroundResource(R.drawable.bg_input_warning);
                    llWarning.setVisibility(View.VISIBLE);
                }
            }
        });
        tvInputPromo = rootView.findViewById(R.id.tv_input_promo);
        // OR-ing in the underline flag keeps the view's existing paint flags.
        tvInputPromo.setPaintFlags(tvInputPromo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvInputPromo.setVisibility(View.VISIBLE);
        tvInputPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The underlined link reveals the input row and hides itself.
                llInputPromo.setVisibility(View.VISIBLE);
                tvInputPromo.setVisibility(View.GONE);
            }
        });
    }

    protected void applyCouponCode(String promo) {
        if (mCallback != null) {
            mCallback.applyCouponCode(promo);
        }
    }

    protected void showGrandTotal() {
        LinearLayout llGrandTotal = rootView.findViewById(R.id.ll_grand_total);
        Entity grandTotal = mTotal.getGrandTotal();
        if (grandTotal != null) {
            // Unlike the other rows, a zero grand total is still shown.
            float value = grandTotal.getFloat("value");
            TextView tvGrandTotal = rootView.findViewById(R.id.tv_grand_total);
            tvGrandTotal.setText(Utils.formatPrice(String.valueOf(value)));
        } else {
            llGrandTotal.setVisibility(View.GONE);
        }
    }

    public void enableInputPromo(boolean enable) {
        // False is ignored, so this can only reveal the controls, and only after showInputDiscount
        // has run.
        if (enable) {
            if (tvInputPromo != null) {
                rltInputPromo.setVisibility(View.VISIBLE);
                tvInputPromo.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setCallback(TotalCallback callback) {
        mCallback = callback;
    }

    public void setAppliedCouponCode(boolean isApplied) {
        isAppliedCouponCode = isApplied;
    }
}
