/*
 * Shows the credit-card payment option, which expands into a row of card number, expiry and CVV
 * fields when selected. Each field change revalidates the whole row, and once every field is valid
 * the option selects itself through selectPaymentAction. getData sends the payment method code and
 * adds card_info only while the form is visible and valid.
 */
package com.bratedex.checkout.revieworder.component;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bratedex.R;
import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.component.EdittextComponent;
import com.bratedex.base.component.HorizontalComponent;
import com.bratedex.base.component.InputComponent;
import com.bratedex.base.component.MonYearComponent;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.validator.CardCVVValidator;
import com.bratedex.base.validator.CardNumberValidator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardComponent extends PaymentMethodComponent {

    protected HorizontalComponent mCardInfoComponent;
    protected LinearLayout llCardInfo;

    @Override
    public View createView() {
        // With no payment method set there is nothing to show, so the caller gets a null view.
        if (mPaymentMethod == null) {
            return null;
        }

        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_credit_card, null, false);

        // Order matters: the base views are bound first, llCardInfo must exist before the fields
        // are added to it, and updateView needs both to set the icon and the form's visibility.
        initView();
        initData();

        llCardInfo = rootView.findViewById(R.id.ll_card_info);

        initCardInfoComponent();

        updateView();

        rltPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPaymentAction();
            }
        });

        return rootView;
    }

    @Override
    protected void initData() {
        super.initData();

        imgIcon.setVisibility(View.VISIBLE);
    }

    protected void initCardInfoComponent() {
        mCardInfoComponent = new HorizontalComponent();

        EdittextComponent cardNumberComponent = new EdittextComponent();
        cardNumberComponent.setTitle("Card number");
        cardNumberComponent.setKey("cc_number");
        cardNumberComponent.setWeight(2);
        cardNumberComponent.setIDLayout(R.layout.component_edittext_card);
        // The phone input type brings up a dialpad-style keyboard for the digits.
        cardNumberComponent.setInputType(InputType.TYPE_CLASS_PHONE);
        cardNumberComponent.setMaxLine(1);
        cardNumberComponent.setAlwaysShowWarning(true);
        // Card numbers are capped at 16 characters; the validator then decides whether the text is
        // acceptable.
        cardNumberComponent.setInputFilter(getLengthFilter(16));
        cardNumberComponent.setValidator(new CardNumberValidator());
        cardNumberComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isValid, Object value) {
                checkComplete();
            }
        });
        mCardInfoComponent.addComponent(cardNumberComponent);

        MonYearComponent monYearComponent = new MonYearComponent();
        monYearComponent.setPlaceHolder("mm/yy");
        monYearComponent.setTitle("Exp");
        monYearComponent.setKey("cc_exp");
        monYearComponent.setWeight(1);
        monYearComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isValid, Object value) {
                checkComplete();
            }
        });
        mCardInfoComponent.addComponent(monYearComponent);

        EdittextComponent cvcComponent = new EdittextComponent();
        cvcComponent.setIDLayout(R.layout.component_edittext_card);
        cvcComponent.setTitle("CVV");
        cvcComponent.setKey("cc_cvv");
        cvcComponent.setWeight(1);
        cvcComponent.setInputType(InputType.TYPE_CLASS_PHONE);
        cvcComponent.setMaxLine(1);
        cvcComponent.setAlwaysShowWarning(true);
        cvcComponent.setValidator(new CardCVVValidator());
        // CVV entry is capped at 3 characters.
        cvcComponent.setInputFilter(getLengthFilter(3));
        cvcComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isValid, Object value) {
                checkComplete();
            }
        });
        mCardInfoComponent.addComponent(cvcComponent);

        llCardInfo.addView(mCardInfoComponent.createView());
    }

    /**
     * Called on every field change. A valid row selects this payment method, while an invalid one
     * leaves the selection as it is.
     */
    protected void checkComplete() {
        boolean isValid = mCardInfoComponent.validate();

        if (isValid) {
            selectPaymentAction();
        }
    }

    @Override
    public boolean isValidate() {
        return mCardInfoComponent.validate();
    }

    /**
     * Returns a one-element array holding just a length filter of the given size.
     */
    protected InputFilter[] getLengthFilter(int length) {
        InputFilter[] InputFilter = new InputFilter[1];
        InputFilter[0] = new InputFilter.LengthFilter(length);

        return InputFilter;
    }

    @Override
    public void updateView() {
        super.updateView();

        // When selected, the icon is tinted black with SRC_ATOP and the card form is shown.
        // Otherwise the plain icon is used and the form is hidden.
        if (isSelected) {
            Drawable drawable =
                    Manager.getInstance().getCurrentActivity().getDrawable(R.drawable.ic_creditcard);
            drawable.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);

            imgIcon.setImageDrawable(drawable);
            llCardInfo.setVisibility(View.VISIBLE);
        } else {
            imgIcon.setImageResource(R.drawable.ic_creditcard);
            llCardInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public Object getData() {
        // Reads the method code before building the JSON, so mPaymentMethod must be set.
        String method = mPaymentMethod.getString("code");
        try {
            JSONObject objPaymentMethod = new JSONObject();
            objPaymentMethod.put("method", method);

            JSONObject body = new JSONObject();
            body.put("paymentMethod", objPaymentMethod);

            // Card fields are checked and sent only while the form is visible, which happens when
            // this option is selected. An invalid form returns null instead of a partial body.
            if (mCardInfoComponent != null && llCardInfo.getVisibility() == View.VISIBLE) {
                // Validate card info
                boolean isVaid = mCardInfoComponent.validate();
                if (!isVaid) {
                    return null;
                }

                JSONObject cardInfo = getCardInfo();
                body.put("card_info", cardInfo);
            }

            return body;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Puts each field's value into the object under its key (cc_number, cc_exp, cc_cvv), in the
     * order the components were added. Only the keys are logged.
     */
    protected JSONObject getCardInfo() {
        JSONObject body = new JSONObject();
        ArrayList<InputComponent> listComponent = mCardInfoComponent.getListComponents();
        for (int i = 0; i < listComponent.size(); i++) {
            InputComponent inputComponent = listComponent.get(i);
            String key = inputComponent.getKey();
            String value = inputComponent.getValue();

            Log.e("CreditcardComponent", "getCardInfo key " + key);
            try {
                body.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return body;
    }
}
