/*
 * Draws one selectable payment-method card from an Entity carrying "title" and "code".
 * setPaymentMethod must be called first, because createView returns null without it. Otherwise
 * createView inflates the layout, runs initView, initData and updateView in that order, and
 * attaches the click handler. A click sends the code to PaymentMethodCallback and logs a
 * "checkout_progress" analytics event. The selected state is only changed from outside through
 * setSelected, after which updateView must be called to redraw the card. getData wraps the code
 * for submission.
 */
package com.bratedex.checkout.revieworder.component;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.network.Entity;
import com.bratedex.checkout.revieworder.callback.PaymentMethodCallback;
import com.bratedex.common.TrackingAnalytics;
import com.bratedex.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodComponent extends BaseComponent {
    protected Entity                    mPaymentMethod;
    protected RelativeLayout            rltPayment;
    protected ImageView                 imgIcon;
    protected TextView                  tvPayment;
    protected TextView                  tvGuide;
    protected boolean                   isSelected = false;
    protected PaymentMethodCallback     mCallback;


    @Override
    public View createView() {
        if (mPaymentMethod == null){
            return null;
        }

        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_payment_method, null, false);

        // initView must run first because initData and updateView use the views it finds.
        // Subclasses override initView and updateView to swap icons.
        initView();

        initData();

        updateView();

        //Add click action to select payment method
        rltPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPaymentAction();
            }
        });

        return rootView;
    }

    public boolean isValidate(){
        // Valid only while selected, which is set from outside through setSelected.
        return isSelected;
    }

    protected void initView() {
        rltPayment = rootView.findViewById(R.id.rlt_payment);

        imgIcon = rootView.findViewById(R.id.img_icon_payment);
        imgIcon.setImageResource(R.drawable.ic_cod);

        tvPayment = rootView.findViewById(R.id.tv_payment);

        tvGuide = rootView.findViewById(R.id.tv_guide);

    }

    protected void initData() {
        //Payment method title
        String title = mPaymentMethod.getString("title");
        if (Utils.validateString(title)){
            tvPayment.setText(title);
        }
    }

    protected void selectPaymentAction() {
        if (mCallback != null){
            // A click does not set isSelected; the callback's owner decides the selection and
            // redraws the card.
            String method = mPaymentMethod.getString("code");
            mCallback.selectPayment(method);

            //Send analytics
            sendTrackingAnalytics(method);
        }
    }

    /**
     * Called only inside the callback branch above, so nothing is logged when no callback is set.
     */
    protected void sendTrackingAnalytics(String method){
        Bundle params = new Bundle();
        params.putString("payment_method", method);
        TrackingAnalytics.getInstance().logEvent("checkout_progress", params);
    }

    @Override
    public void updateView(){
        if (isSelected){
            imgIcon.setImageResource(R.drawable.ic_cod_active);
            rltPayment.setBackgroundResource(R.drawable.bg_payment_selected);
            tvPayment.setTextColor(Color.parseColor("#000000"));
        } else {
            imgIcon.setImageResource(R.drawable.ic_cod);
            rltPayment.setBackgroundResource(R.drawable.bg_payment_normal);
            tvPayment.setTextColor(Color.parseColor("#666666"));
        }
    }

    @Override
    public Object getData() {
        // A code of "cashondelivery" becomes {"paymentMethod":{"method":"cashondelivery"}}. A
        // JSONException returns null.
        JSONObject dataPayment = new JSONObject();
        String method = mPaymentMethod.getString("code");
        try {
            dataPayment.put("method", method);

            JSONObject data = new JSONObject();
            data.put("paymentMethod", dataPayment);

            return data;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String getIDComponent() {
        // The method code is the component's ID, so two methods sharing a code also share an ID.
        return mPaymentMethod.getString("code");
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setPaymentMethod(Entity paymentMethod) {
        mPaymentMethod = paymentMethod;
    }

    public void setCallback(PaymentMethodCallback callback) {
        mCallback = callback;
    }
}
