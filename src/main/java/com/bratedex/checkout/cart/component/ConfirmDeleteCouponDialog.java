/*
 * Builds a title-less confirmation dialog from a fixed layout and wires its three controls; only
 * the Remove button reaches outside the dialog, through the TotalCallback given at construction.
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
import com.bratedex.checkout.cart.callback.TotalCallback;
import com.bratedex.common.Utils;

/**
 * Asks the user to confirm removing the applied coupon. Remove dismisses the dialog and asks the
 * callback to delete the coupon; cancel and the close icon only dismiss it.
 */
public class ConfirmDeleteCouponDialog extends Dialog {

    /**
     * Set only by the constructor; onCreate reads both when the dialog is first shown.
     */
    protected String mMessage;
    protected TotalCallback mCallback;

    /**
     * A null or empty message keeps the layout's question.
     */
    public ConfirmDeleteCouponDialog(Context context, String message, TotalCallback callback) {
        super(context);
        mMessage = message;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm_delete_coupon);

        // Each findViewById assumes the id exists in dialog_confirm_delete_coupon; a missing view
        // would be null and setOnClickListener would throw.
        ImageView imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView tvMessage = findViewById(R.id.tv_message);
        if (Utils.validateString(mMessage)) {
            tvMessage.setText(mMessage);
        }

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
                // Dismissing first means the dialog is already closed even if deleteCouponCode
                // throws.
                dismiss();
                // With no callback, Remove acts like Cancel.
                if (mCallback != null) mCallback.deleteCouponCode();
            }
        });
    }
}
