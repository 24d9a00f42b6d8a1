/*
 * Builds the address part of order review. It holds a shipping address card, a "Same as billing
 * address" checkbox, and a billing address card that is created only when needed. The addresses
 * and the callback must be set before createView, which hands them to the child cards. The
 * checkbox starts checked, and it is unchecked with the billing card added when billing differs
 * from shipping. Later, updateView re-syncs both cards and the checkbox with the current
 * addresses, and toggling the checkbox shows or hides the billing card.
 */
package com.bratedex.checkout.revieworder.component;

import android.view.View;
import android.widget.LinearLayout;

import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.component.CheckboxComponent;
import com.bratedex.checkout.revieworder.callback.AddressDetailCallback;
import com.bratedex.customer.entity.Address;

public class AddressCheckoutComponent extends BaseComponent {
    protected LinearLayout llContainer;
    protected AddressDetailComponent mShippingAddressComponent;
    /**
     * Null until the billing address first differs from shipping or the box is first unchecked.
     */
    protected AddressDetailComponent mBillingAddressComponent;
    /**
     * Checked means billing equals shipping and the billing card is hidden.
     */
    protected CheckboxComponent isSameBillingCheckbox;
    protected Address mShippingAddress;
    /**
     * A null billing address counts as the same as shipping.
     */
    protected Address mBillingAddress;
    protected AddressDetailCallback mCallback;

    @Override
    public View createView() {
        llContainer = new LinearLayout(mContext);
        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llContainer.setLayoutParams(llParam);
        llContainer.setOrientation(LinearLayout.VERTICAL);

        mShippingAddressComponent = new AddressDetailComponent();
        // The child keeps the reference passed here, so a callback set after createView never
        // reaches the shipping card.
        mShippingAddressComponent.setCallback(mCallback);
        mShippingAddressComponent.setAddress(mShippingAddress);
        mShippingAddressComponent.setType(AddressDetailComponent.Type.SHIPPING_ADDRESS);
        llContainer.addView(mShippingAddressComponent.createView());

        isSameBillingCheckbox = new CheckboxComponent();
        isSameBillingCheckbox.setTitle("Same as billing address");
        isSameBillingCheckbox.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isComplete, Object data) {
                selectBillingAddress(isComplete);
            }
        });
        isSameBillingCheckbox.setChecked(true);
        llContainer.addView(isSameBillingCheckbox.createView());

        // Example: when the billing address's isTheSame(shipping) returns false, the box is
        // unchecked and the billing card is appended below it.
        if (!hasSameBilling()) {
            isSameBillingCheckbox.setChecked(false);
            isSameBillingCheckbox.updateState();
            initBillingAddressComponent();
        }

        return llContainer;
    }

    public boolean isSameBillingShipping() {
        // This is only valid after createView, because the checkbox is created there.
        return isSameBillingCheckbox.isChecked();
    }

    @Override
    public void updateView() {
        // The shipping card gets the current address first, so a replacement set through
        // setShippingAddress shows up here.
        mShippingAddressComponent.setAddress(mShippingAddress);
        mShippingAddressComponent.updateView();

        if (!hasSameBilling()) {
            isSameBillingCheckbox.setChecked(false);
            // The card is built lazily, so the first mismatch after creation adds it to the
            // container at this point.
            if (mBillingAddressComponent == null) {
                initBillingAddressComponent();
            } else {
                mBillingAddressComponent.setAddress(mBillingAddress);
                mBillingAddressComponent.updateView();
                mBillingAddressComponent.setVisible(true);
            }
            isSameBillingCheckbox.updateState();
        } else {
            isSameBillingCheckbox.setChecked(true);
            isSameBillingCheckbox.updateState();
            // The card is hidden rather than removed, so it can be shown again without being
            // rebuilt.
            if (mBillingAddressComponent != null) {
                mBillingAddressComponent.setVisible(false);
            }
        }
    }

    protected void initBillingAddressComponent() {
        mBillingAddressComponent = new AddressDetailComponent();
        mBillingAddressComponent.setAddress(mBillingAddress);
        mBillingAddressComponent.setType(AddressDetailComponent.Type.BILLING_ADDRESS);
        mBillingAddressComponent.setCallback(mCallback);
        llContainer.addView(mBillingAddressComponent.createView());
    }

    protected void selectBillingAddress(boolean isComplete) {
        // Unchecking the box for the first time creates the card, and after that only its
        // visibility changes.
        if (mBillingAddressComponent == null) {
            initBillingAddressComponent();
        }
        // isComplete is the checkbox state, so checked (true) hides the billing card and unchecked
        // shows it.
        mBillingAddressComponent.setVisible(!isComplete);
    }

    protected boolean hasSameBilling() {
        // With no billing address set, billing is taken to match shipping, so the box stays
        // checked.
        if (mBillingAddress != null) {
            return mBillingAddress.isTheSame(mShippingAddress);
        }

        return true;
    }

    public void setShippingAddress(Address address) {
        mShippingAddress = address;
    }

    public void setBillingAddress(Address address) {
        mBillingAddress = address;
    }

    public void setCallback(AddressDetailCallback callback) {
        mCallback = callback;
    }
}
