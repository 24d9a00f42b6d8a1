/*
 * Holds the views of a card payment form and the current PaymentType. Small helpers show or hide
 * fixed groups of those views. Each helper skips references that are null, so it can be called
 * before the views are bound or after onDestroy has cleared them. setPaymentType uses the type and
 * the merchant's options to choose which groups are visible.
 */
package com.garrovo.my2c2psdk.fragments;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovo.my2c2psdk.callbacks.CardFormListener;
import com.garrovo.my2c2psdk.model.MerchantInfo;
import com.garrovo.my2c2psdk.secure.ui.SecureEditText;
import com.garrovo.my2c2psdk.utils.PaymentUtils.PaymentType;

public class CardPaymentFragment extends PaymentFragment implements CardFormListener {
    protected Button cancelCardButton;
    protected TextView cardInfoView;
    protected LinearLayout cardInfoLayout;
    protected LinearLayout cardLayout;
    protected SecureEditText cardCvvInput;
    protected String cardToken;
    /**
     * Stays NONE until setPaymentType receives a non-null type.
     */
    protected PaymentType paymentType = PaymentType.NONE;
    protected CheckBox rememberCardCheckBox;
    protected LinearLayout rememberLayout;
    protected Button saveCardButton;
    protected LinearLayout saveLayout;
    protected SecureEditText secureCardInput;
    protected SecureEditText secureCvvInput;
    protected SecureEditText secureExpiryInput;
    protected SecureEditText secureHolderInput;
    protected LinearLayout buttonLayout;
    protected EditText cardEmailInput;
    protected LinearLayout cvvExtraLayout;
    protected LinearLayout cvvLayout;
    protected EditText cvvExtraInput;
    protected EditText expiryExtraInput;
    protected LinearLayout emailLayout;
    protected LinearLayout expiryExtraLayout;
    protected EditText cardExpiryInput;
    protected LinearLayout expiryLayout;
    protected TextView cardTitleView;
    protected SecureEditText cardNumberInput;
    protected EditText cardHolderInput;
    protected LinearLayout holderLayout;
    protected LinearLayout rootLayout;
    protected Button payButton;

    /**
     * Toggles four views as one group: the secure holder input, the card number input, the CVV
     * layout and the email layout.
     */
    protected void setCvvFieldsVisibility(int visibility) {
        if (secureHolderInput != null) {
            secureHolderInput.setVisibility(visibility);
        }
        if (cardNumberInput != null) {
            cardNumberInput.setVisibility(visibility);
        }
        if (cvvLayout != null) {
            cvvLayout.setVisibility(visibility);
        }
        if (emailLayout != null) {
            emailLayout.setVisibility(visibility);
        }
    }

    /**
     * Toggles the extra CVV and extra expiry inputs together with the expiry layout and the extra
     * CVV layout.
     */
    protected void setExpiryFieldsVisibility(int visibility) {
        if (cvvExtraInput != null) {
            cvvExtraInput.setVisibility(visibility);
        }
        if (expiryExtraInput != null) {
            expiryExtraInput.setVisibility(visibility);
        }
        if (expiryLayout != null) {
            expiryLayout.setVisibility(visibility);
        }
        if (cvvExtraLayout != null) {
            cvvExtraLayout.setVisibility(visibility);
        }
    }

    /**
     * Toggles the save layout and the extra expiry layout together.
     */
    protected void setLayoutsVisibility(int visibility) {
        if (saveLayout != null) {
            saveLayout.setVisibility(visibility);
        }
        if (expiryExtraLayout != null) {
            expiryExtraLayout.setVisibility(visibility);
        }
    }

    /**
     * Toggles the card CVV input and the card info layout together.
     */
    protected void setHolderFieldsVisibility(int visibility) {
        if (cardCvvInput != null) {
            cardCvvInput.setVisibility(visibility);
        }
        if (cardInfoLayout != null) {
            cardInfoLayout.setVisibility(visibility);
        }
    }

    @Override
    public void onDestroy() {
        // Drops view and token references so the fragment no longer holds them once destroyed.
        this.rootLayout = null;
        this.cardLayout = null;
        this.holderLayout = null;
        this.expiryLayout = null;
        this.cvvExtraLayout = null;
        this.cvvLayout = null;
        this.emailLayout = null;
        this.expiryExtraLayout = null;
        this.saveLayout = null;
        this.cardTitleView = null;
        this.cardInfoView = null;
        this.cardToken = null;
        this.secureCardInput = null;
        this.secureCvvInput = null;
        this.cardNumberInput = null;
        this.secureHolderInput = null;
        this.cardHolderInput = null;
        this.cardExpiryInput = null;
        this.cardEmailInput = null;
        this.cvvExtraInput = null;
        this.expiryExtraInput = null;
        this.rememberCardCheckBox = null;
        this.payButton = null;
        this.cancelCardButton = null;
        this.saveCardButton = null;
        super.onDestroy();
    }

    public void setPaymentType(PaymentType paymentType) {
        // A null type is ignored, so the previous type and the current visibility stay as they
        // are.
        if (paymentType != null) {
            this.paymentType = paymentType;
            if (paymentType.equals(PaymentType.MPU)) {
                // 8 is View.GONE and 0 is View.VISIBLE. For MPU the group is hidden, and the save
                // and extra expiry layouts are left as they were.
                setCvvFieldsVisibility(8);
            } else if (paymentType.equals(PaymentType.UPOP)) {
                MerchantInfo info = this.merchantInfo;
                // For UPOP the views change only when the merchant options enable UPI card lock.
                // Otherwise nothing is changed.
                if (info != null && info.getOptions() != null && this.merchantInfo.getOptions().isUPICardLock()) {
                    setCvvFieldsVisibility(8);
                    setLayoutsVisibility(8);
                }
            } else {
                MerchantInfo info = this.merchantInfo;
                if (!(info == null || info.getPayment() == null)) {
                    // The group is hidden only when the CVV is not required and hideCVV is true.
                    // For example, requireCVV false with hideCVV false still shows it.
                    if (this.merchantInfo.getPayment().requireCVV() || !this.merchantInfo.getPayment().hideCVV()) {
                        setCvvFieldsVisibility(0);
                    } else {
                        setCvvFieldsVisibility(8);
                    }
                }
                // Runs even when merchantInfo or its payment data is missing, so the save and
                // extra expiry layouts always become visible for these types.
                setLayoutsVisibility(0);
            }
        }
    }
}
