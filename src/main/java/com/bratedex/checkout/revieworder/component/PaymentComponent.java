/*
 * Runs the payment step of checkout. It stacks an ItemsTotalComponent and a
 * PaymentMethodsComponent inside llForms. setTotal and setPaymentMethods only store data;
 * updateView, which also runs on every setVisible, pushes that data into both children. When a
 * different method is chosen, it is passed to UpdatePaymentCallback; otherwise changeButtonTitle
 * relabels the Next button and rechecks completion. The Next button calls the step callback only
 * when a method passes validation.
 */
package com.bratedex.checkout.revieworder.component;

import android.view.View;
import android.widget.RelativeLayout;

import com.bratedex.R;
import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.network.Entity;
import com.bratedex.checkout.cart.entity.Total;
import com.bratedex.common.Utils;

import java.util.ArrayList;

public class PaymentComponent extends StepComponent {
    protected ItemsTotalComponent           mItemsTotalComponent;
    protected PaymentMethodsComponent       mPaymentMethodsComponent;

    protected UpdatePaymentCallback                 mUpdatePaymentCallback;
    protected Total                                 mTotal;
    protected ArrayList<Entity>                     mPaymentMethods;
    protected String                                mPaymentMethodSelected;

    @Override
    protected void initForms() {
        // The cast requires llForms to sit inside a RelativeLayout; any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llForms.getLayoutParams();
        params.topMargin = Utils.dpToPx(30);
        llForms.setLayoutParams(params);

        mItemsTotalComponent = new ItemsTotalComponent();
        View viewTotal = mItemsTotalComponent.createView();
        llForms.addView(viewTotal);

        mPaymentMethodsComponent = new PaymentMethodsComponent();
        mPaymentMethodsComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isSuccess, Object data) {
                // The data must be the method code as a String. A new code with a registered
                // callback is stored and forwarded, and the button title is not changed here. The
                // same code, or a missing callback, takes the changeButtonTitle branch.
                if (data != null){
                    String method = (String) data;
                    if (mUpdatePaymentCallback != null && !method.equals(mPaymentMethodSelected)){
                        mPaymentMethodSelected = method;

                        mUpdatePaymentCallback.updatePayment(mPaymentMethodSelected);
                    } else {
                        changeButtonTitle();
                    }
                }

            }
        });

        View view = mPaymentMethodsComponent.createView();
        llForms.addView(view);
    }

    public void changeButtonTitle(){
        //Change button title
        if ("cashondelivery".equals(mPaymentMethodSelected)){
            btnNext.setText("Place Order");
        } else {
            btnNext.setText("Next");
        }

        checkComplete();
    }

    @Override
    public void setVisible(boolean isVisible) {
        super.setVisible(isVisible);
        updateView();
    }

    @Override
    public void updateView() {
        updateTotalView();

        //Add payment methods
        mPaymentMethodsComponent.setPaymentMethods(mPaymentMethods);
        mPaymentMethodsComponent.updateView();
    }

    public void updateTotalView() {
        mItemsTotalComponent.setTotal(mTotal);
        mItemsTotalComponent.updateView();
    }

    @Override
    protected void checkComplete() {
        // setCompleteStep runs only when completion actually flips, so repeated checks in the same
        // state do nothing.
        boolean isComplete = isValidate();

        if (isCompleted != isComplete) {
            isCompleted = isComplete;
            setCompleteStep(isCompleted);
        }
    }

    @Override
    public Object getData() {
        // Returns whatever the methods component reports for the chosen method.
        return mPaymentMethodsComponent.getData();
    }

    @Override
    protected boolean isValidate() {
        return mPaymentMethodsComponent != null && mPaymentMethodsComponent.validate();
    }

    public void setTotal(Total total) {
        mTotal = total;
    }

    public void setPaymentMethods(ArrayList<Entity> paymentMethods) {
        mPaymentMethods = paymentMethods;
    }

    @Override
    protected void initAction() {
        //Next action
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidate()){
                    nextAction();
                }
            }
        });
    }

    @Override
    protected void nextAction() {
        // The button switches to its inactive background before the step callback runs.
        btnNext.setBackgroundResource(R.drawable.bg_button_next_register_inactive);

        if (mCallback != null){
            mCallback.nextAction();
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        if (btnNext != null){
            btnNext.setClickable(clickable);

            // Clickability always follows the argument. Full opacity and the alternate background
            // are restored only for a completed step; an incomplete step keeps its current look.
            if (isCompleted){
                btnNext.setAlpha(1.0F);
                btnNext.setBackgroundResource(R.drawable.bg_button_remove);
            }
        }
    }

    public Total getTotal() {
        return mTotal;
    }

    public interface UpdatePaymentCallback {
        void updatePayment(String method);
    }

    public void setUpdatePaymentCallback(UpdatePaymentCallback callback){
        mUpdatePaymentCallback = callback;
    }
}
