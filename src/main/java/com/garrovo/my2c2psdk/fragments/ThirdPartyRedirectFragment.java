/*
 * Collects payer details for a set of payment channels and starts the payment once they pass
 * validation. The channel passed to newInstance is copied onto the shared sdk object in onCreate.
 * onCreateView uses it to show the account-number row for WAVEPAY, TRUE_MONEY and OK_DOLLAR, and
 * the mobile-number row for GRAB_PAY, BOOST, TOUCH_N_GO, GCASH and MOMO. onClick checks name,
 * email, account number and mobile number in that order, copies the values onto sdk, then calls
 * the inherited validateRequest before startPayment.
 */
package com.garrovo.my2c2psdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovo.my2c2psdk.utils.EditTextUtils;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.utils.DialogUtils;
import com.garrovo.my2c2psdk.utils.ValidationUtils;

public class ThirdPartyRedirectFragment extends PayerDetailsFragment implements View.OnClickListener{

    private LinearLayout rootLayout;
    /**
     * View references set in onCreateView and cleared in onDestroy; onClick tells the two buttons
     * apart by comparing references.
     */
    private Button cancelButton;
    private Button submitButton;
    private TextView titleText;

    /**
     * Shown only for channels that take an account number.
     */
    private LinearLayout accountNoLayout;
    private TextView accountNoLabel;
    private EditText accountNoInput;

    /**
     * Shown for channels that accept an optional mobile number.
     */
    private LinearLayout mobileNoLayout;
    private EditText mobileNoInput;

    /**
     * The channel is stored as a Serializable enum under "PaymentChannel"; onCreate is the only
     * place in this class that reads an argument back.
     */
    public static ThirdPartyRedirectFragment newInstance(My2c2pSDK merchantInfo, String paymentTypeTitle,
                                                  My2c2pSDK.PaymentChannel paymentChannel){
        Bundle args = new Bundle();
        args.putParcelable("My2c2pSDK", merchantInfo);
        args.putString("PaymentTypeTitle", paymentTypeTitle);
        ThirdPartyRedirectFragment fragment = new ThirdPartyRedirectFragment();
        args.putSerializable("PaymentChannel", paymentChannel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        sdk.version = String.valueOf(9.4);
        if (getArguments() != null) {
            // Without arguments, sdk.paymentChannel keeps its previous value, and onCreateView
            // calls equals on it, so a null channel throws there.
            sdk.paymentChannel = (My2c2pSDK.PaymentChannel) getArguments().getSerializable("PaymentChannel");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                       Bundle savedInstanceState){
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_my2c2p_third_party_redirect_payment,
                container, false);
        initViews(rootView);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);
        titleText = (TextView) rootView.findViewById(R.id.tv_fragment_title);
        titleText.setText(paymentTypeTitle);
        //Init page layout and its views
        accountNoLayout = (LinearLayout) rootView.findViewById(R.id.ll_account_no);
        accountNoLabel = (TextView) rootView.findViewById(R.id.tv_account_no);
        accountNoInput = (EditText) rootView.findViewById(R.id.et_account_no);
        mobileNoLayout = (LinearLayout) rootView.findViewById(R.id.ll_mobile_no);
        TextView mobileNoLabel = (TextView) rootView.findViewById(R.id.tv_mobile_no);
        mobileNoInput = (EditText) rootView.findViewById(R.id.et_mobile_no);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // A channel in neither list shows neither row; channels in the first list must enter an
        // account number, while those in the second may enter a mobile number.
        if (sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.WAVEPAY)
                || sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.TRUE_MONEY)
                || sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.OK_DOLLAR)) {
            accountNoLayout.setVisibility(View.VISIBLE);
        } else {
            accountNoLayout.setVisibility(View.GONE);
        }
        if (sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.GRAB_PAY)
                || sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.BOOST)
                || sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.TOUCH_N_GO)
                || sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.GCASH)
                || sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.MOMO)) {
            mobileNoLayout.setVisibility(View.VISIBLE);
        } else {
            mobileNoLayout.setVisibility(View.GONE);
        }

        // OK_DOLLAR reuses the WAVEPAY label and hint strings, and the checks in onClick reuse the
        // WAVEPAY error messages for it.
        if (sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.WAVEPAY)) {
            accountNoLabel.setText(getString(R.string.my2c2pSDK_tpy_wave_pay_account_no));
            accountNoInput.setHint(getString(R.string.my2c2pSDK_tpy_wave_pay_account_no));
        } else if (sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.TRUE_MONEY)) {
            accountNoLabel.setText(getString(R.string.my2c2pSDK_tpy_true_money_account_no));
            accountNoInput.setHint(getString(R.string.my2c2pSDK_tpy_true_money_account_no));
        } else if (sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.OK_DOLLAR)) {
            accountNoLabel.setText(getString(R.string.my2c2pSDK_tpy_wave_pay_account_no));
            accountNoInput.setHint(getString(R.string.my2c2pSDK_tpy_wave_pay_account_no));
        }

        // The mobile number is never required, so its hint always gets the optional marker.
        mobileNoInput.setHint(getResources().getString(R.string.my2c2pSDK_tpy_hint_mobile_no) + " " + getResources().getString(R.string.my2c2pSDK_hint_input_optional));

        return rootView;
    }

    @Override
    public void onClick(View view){
        // Pulls focus off whichever input had it before validation picks the field to focus.
        rootLayout.requestFocus();
        // Cancel casts the host to My3DSActivity, so any other host activity makes it throw
        // ClassCastException.
        if(view == cancelButton){
            ((My3DSActivity)getActivity()).proceedToPaymentOptions();
        }else if(view == submitButton){

            //Validations
            String errorMessage = null;

            // Only the first failing check in this chain sets a message: name, then required
            // email, then email format, each focusing its own field; a null nameInput skips the
            // name check.
            if (nameInput != null && EditTextUtils.isEmpty(nameInput)) {
                errorMessage = getResources().getString(R.string.my2c2pSDK_empty_payer_name);
                nameInput.requestFocus();

            }else if(merchantInfo != null && merchantInfo.getPayment() != null &&
                    merchantInfo.getPayment().requireEmail() && emailInput != null && EditTextUtils.isEmpty(emailInput)){
                errorMessage = getResources().getString(R.string.my2c2pSDK_empty_email);
                emailInput.requestFocus();
            }else if(emailInput != null && !EditTextUtils.isEmpty(emailInput) && !ValidationUtils.isValidEmail(emailInput.getText().toString())){
                errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_email);
                emailInput.requestFocus();
            }

            // Channel checks run only when the payer fields passed; WAVEPAY and OK_DOLLAR, and
            // TRUE_MONEY with its own messages, need a non-empty account number that passes
            // isValidNumber.
            if(ValidationUtils.isEmpty(errorMessage)) {
                if (sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.WAVEPAY)
                        || sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.OK_DOLLAR)) {
                    if (EditTextUtils.isEmpty(accountNoInput)) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_wave_pay_account_no);
                        accountNoInput.requestFocus();
                    } else if (!ValidationUtils.isValidNumber(accountNoInput.getText().toString())) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_wave_pay_account_no);
                        accountNoInput.requestFocus();
                    }
                } else if (sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.TRUE_MONEY)) {
                    if (EditTextUtils.isEmpty(accountNoInput)) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_account_no_or_mobile_no);
                        accountNoInput.requestFocus();
                    } else if (!ValidationUtils.isValidNumber(accountNoInput.getText().toString())) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_account_no_or_mobile_no);
                        accountNoInput.requestFocus();
                    }
                }
                // An empty mobile number passes; a non-empty invalid one sets its message even
                // over an account-number error from just above, so the toast then names the mobile
                // field.
                if (EditTextUtils.isEmpty(mobileNoInput) || ValidationUtils.isValidNumber(mobileNoInput.getText().toString())) {
                } else {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_mobile_no);
                    mobileNoInput.requestFocus();
                }
            }
            // This local errorMessage hides the inherited field of the same name, which
            // this.errorMessage reads below; the two hold different messages.
            final boolean isValid = errorMessage==null;

            // Entered values are copied onto sdk before the inherited validation and payment
            // calls.
            if(isValid){
                sdk.cardHolderName = nameInput.getText().toString();
                sdk.cardHolderEmail = emailInput.getText().toString();
                sdk.accountNo = EditTextUtils.getText(accountNoInput);
                sdk.mobileNo = EditTextUtils.getText(mobileNoInput);
                // Passing the form checks is not enough: the assembled request is checked too, and
                // on failure the toast shows the message validateRequest left in errorMessage.
                boolean isFromFormValid = validateRequest();
                if(isFromFormValid){
                    startPayment();
                }else{
                    DialogUtils.showToast(getActivity(), this.errorMessage);
                }
            }else{
                DialogUtils.showToast(getActivity(), errorMessage);
            }
        }
    }

    @Override
    public void onDestroy(){
        // Views and the inherited inputs are nulled before super.onDestroy, so the fragment keeps
        // no references to the discarded layout.
        rootLayout = null;
        cancelButton = null;
        submitButton = null;
        titleText = null;
        nameInput = null;
        emailInput = null;
        accountNoLayout = null;
        accountNoLabel = null;
        accountNoInput = null;
        mobileNoLayout = null;
        mobileNoInput = null;
        super.onDestroy();
    }

}
