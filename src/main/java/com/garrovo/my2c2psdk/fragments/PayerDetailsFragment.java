/*
 * Payment fragment base that binds the payer name and email fields and adapts them to the
 * merchant's payment settings. initViews takes an inflated layout that may lack any of these
 * views, and setEmailVisibility shows or hides the email field together with its wrapper.
 */
package com.garrovo.my2c2psdk.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garrovo.my2c2psdk.R;

public class PayerDetailsFragment extends PaymentFragment {
    private LinearLayout emailLayout;
    protected EditText nameInput;
    protected EditText emailInput;

    protected void initViews(ViewGroup viewGroup) {
        emailLayout = viewGroup.findViewById(R.id.ll_Email);
        nameInput = viewGroup.findViewById(R.id.et_name);
        emailInput = viewGroup.findViewById(R.id.et_email);
        // Any view can be missing from the given layout (findViewById then returns null), so every
        // use is null-checked.
        EditText editText = nameInput;
        if (editText != null) {
            editText.setHint(getResources().getString(R.string.my2c2pSDK_payer_name) + " " + getResources().getString(R.string.my2c2pSDK_hint_input_required));
        }
        // Email setup is skipped entirely when merchantInfo, its payment settings or the email
        // field is missing.
        if (!(merchantInfo == null || merchantInfo.getPayment() == null || emailInput == null)) {
            // Email is hidden only when it is both optional and flagged hidden; a required email
            // always stays visible.
            if (!merchantInfo.getPayment().requireEmail() && merchantInfo.getPayment().hideEmail()) {
                setEmailVisibility(View.GONE);
            } else {
                setEmailVisibility(View.VISIBLE);
            }
            // The hint is the email label, a space, then the required or optional suffix depending
            // on requireEmail().
            emailInput.setHint(getResources().getString(R.string.my2c2pSDK_hint_email) + " " + (merchantInfo.getPayment().requireEmail() ? getResources().getString(R.string.my2c2pSDK_hint_input_required) : getResources().getString(R.string.my2c2pSDK_hint_email_optional)));
        }
    }

    /**
     * Applies the same visibility to the field and its wrapper layout, each only if bound.
     */
    protected void setEmailVisibility(int i) {
        EditText editText = emailInput;
        if (editText != null) {
            editText.setVisibility(i);
        }
        LinearLayout linearLayout = emailLayout;
        if (linearLayout != null) {
            linearLayout.setVisibility(i);
        }
    }
}
