/*
 * Password input field that tracks whether its value is acceptable and styles itself to match.
 * createView inflates the layout, wires up the forgot-password link and the eye toggle, and
 * attaches a TextWatcher that passes each edit to checkChange. checkChange asks mValidator, or
 * falls back to a non-empty check, and calls notifyStateChanged only when the result differs from
 * isCompleted; it then either resets the styling or calls showWarning. In register mode, set
 * through setRegister before createView, the rule list replaces the forgot-password link, and a
 * validator message from "1" to "4" highlights one rule in mWarningColor.
 */
package com.bratedex.customer.component;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.component.EdittextComponent;
import com.bratedex.base.manager.Manager;
import com.bratedex.common.Utils;

public class PasswordComponent extends EdittextComponent {
    protected EditText edtInput;
    protected ImageView imgEye;
    /**
     * Flipped by eyeAction; it starts false, so the first tap shows the text.
     */
    protected boolean isShowPassword = false;
    protected LinearLayout llPasswordRule;
    protected RelativeLayout rltInput;
    protected TextView tvForgotPassword;
    protected TextView tvRuleMaxCharacter;
    protected TextView tvRuleNumbers;
    protected TextView tvRuleSpecialCharacter;
    protected TextView tvRuleUppercase;
    protected TextView tvTitle;
    /**
     * Colour for the password rule that failed; mNormalColor is used for the other rules, and for
     * every rule once the value passes.
     */
    protected int mWarningColor = Color.parseColor("#DD4033");
    protected int mNormalColor = Color.parseColor("#B7B7B7");
    /**
     * Read only in createView, so setRegister must be called before it.
     */
    protected boolean isRegister = false;

    @Override
    public View createView() {
        this.rootView = LayoutInflater.from(this.mContext).inflate(R.layout.component_password, null, false);
        this.tvWarning = (TextView) this.rootView.findViewById(R.id.tv_warning);
        this.tvForgotPassword = (TextView) this.rootView.findViewById(R.id.tv_forgot_password);
        this.llPasswordRule = (LinearLayout) this.rootView.findViewById(R.id.ll_password_rule);
        this.tvRuleMaxCharacter = (TextView) this.rootView.findViewById(R.id.tv_rule_max_character);
        this.tvRuleUppercase = (TextView) this.rootView.findViewById(R.id.tv_rule_uppercase);
        this.tvRuleNumbers = (TextView) this.rootView.findViewById(R.id.tv_rule_number);
        this.tvRuleSpecialCharacter = (TextView) this.rootView.findViewById(R.id.tv_rule_special_character);
        this.tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForgotPassword();
            }
        });
        TextView textView = this.tvForgotPassword;
        // Paint flag 8 is Paint.UNDERLINE_TEXT_FLAG, so the forgot-password text is drawn
        // underlined.
        textView.setPaintFlags(textView.getPaintFlags() | 8);
        // Visibility 8 is View.GONE: login mode hides the rule list and register mode hides the
        // forgot-password link.
        if (!this.isRegister) {
            this.llPasswordRule.setVisibility(8);
        } else {
            this.tvForgotPassword.setVisibility(8);
        }
        this.tvTitle = (TextView) this.rootView.findViewById(R.id.tv_title);
        this.tvTitle = (TextView) this.rootView.findViewById(R.id.tv_title);
        // Title, hint and initial text are applied only when the stored string passes
        // Utils.validateString; otherwise the layout's own values stay.
        if (Utils.validateString(this.mTitle)) {
            this.tvTitle.setText(this.mTitle);
        }
        this.rltInput = (RelativeLayout) this.rootView.findViewById(R.id.rlt_input);
        this.imgEye = (ImageView) this.rootView.findViewById(R.id.img_eye);
        this.imgEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eyeAction();
            }
        });
        this.edtInput = (EditText) this.rootView.findViewById(R.id.edt_input);
        if (Utils.validateString(this.mPlaceHolder)) {
            this.edtInput.setHint(this.mPlaceHolder);
        }
        this.edtInput.setTextColor(Color.parseColor("#000000"));
        if (Utils.validateString(this.mValue)) {
            this.edtInput.setText(this.mValue);
        }
        // The watcher is added after setText, so the initial value does not trigger checkChange;
        // every later edit re-runs validation.
        this.edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    checkChange(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Runs last, so the field always starts with the inactive background, whatever its initial
        // value.
        setUpMode();
        return this.rootView;
    }

    protected void openForgotPassword() {
        Manager.getInstance().openForgotPasswordFragment();
    }

    @Override
    protected void checkChange(String value) {
        // With a validator, its verdict decides; without one, any non-empty value counts as
        // complete. notifyStateChanged runs only on a change of state. Example: with no validator,
        // typing the first character into an empty field calls it once with true.
        if (this.mValidator != null) {
            boolean validate = this.mValidator.validate(value);
            if (this.isCompleted != validate) {
                notifyStateChanged(validate, value);
            }
        } else if (value.length() == 0) {
            if (this.isCompleted) {
                notifyStateChanged(false, value);
            }
        } else if (!this.isCompleted) {
            notifyStateChanged(true, value);
        }
        // The styling reads isCompleted after any notify call: a passing value restores the normal
        // background, hides the warning with visibility 4 (View.INVISIBLE) and resets every rule
        // to mNormalColor.
        if (this.isCompleted) {
            this.rltInput.setBackgroundResource(R.drawable.bg_input);
            this.tvWarning.setVisibility(4);
            this.tvRuleMaxCharacter.setTextColor(this.mNormalColor);
            this.tvRuleUppercase.setTextColor(this.mNormalColor);
            this.tvRuleNumbers.setTextColor(this.mNormalColor);
            this.tvRuleSpecialCharacter.setTextColor(this.mNormalColor);
            return;
        }
        showWarning(true);
    }

    @Override
    protected void showWarning(boolean animate) {
        String msg;
        if (this.mValidator != null) {
            msg = this.mValidator.getMessage();
        } else {
            msg = "Cannot be empty ";
        }
        // Register mode shows a fixed headline and lets showWarningRule mark the failed rule;
        // login mode shows the message itself.
        if (this.isRegister) {
            showWarningRule(msg);
            this.tvWarning.setText("Invalid password");
            this.tvWarning.setVisibility(0);
        } else {
            this.tvWarning.setText(msg);
            this.tvWarning.setVisibility(0);
        }
        // Both modes switch to the warning background.
        this.rltInput.setBackgroundResource(R.drawable.bg_input_warning);
    }

    protected void showWarningRule(String warning) {
        char c;
        // Maps the message to a rule index by its hashCode and then confirms with equals: "1" to
        // "4" have hash codes 49 to 52 and become 0 to 3. Any other message, including one whose
        // hash matches but whose text differs, becomes 65535.
        switch (warning.hashCode()) {
            case 49:
                if (warning.equals("1")) {
                    c = 0;
                    break;
                }
                c = 65535;
                break;
            case 50:
                if (warning.equals("2")) {
                    c = 1;
                    break;
                }
                c = 65535;
                break;
            case 51:
                if (warning.equals("3")) {
                    c = 2;
                    break;
                }
                c = 65535;
                break;
            case 52:
                if (warning.equals("4")) {
                    c = 3;
                    break;
                }
                c = 65535;
                break;
            default:
                c = 65535;
                break;
        }
        // Indices 0 to 3 colour the length, uppercase, number or special-character rule in
        // mWarningColor and reset the other three. Any other message is written into tvWarning in
        // place of the headline. Example: "2" gives c = 1, so only tvRuleUppercase takes the
        // warning colour.
        if (c == 0) {
            this.tvRuleMaxCharacter.setTextColor(this.mWarningColor);
            this.tvRuleUppercase.setTextColor(this.mNormalColor);
            this.tvRuleNumbers.setTextColor(this.mNormalColor);
            this.tvRuleSpecialCharacter.setTextColor(this.mNormalColor);
        } else if (c == 1) {
            this.tvRuleMaxCharacter.setTextColor(this.mNormalColor);
            this.tvRuleUppercase.setTextColor(this.mWarningColor);
            this.tvRuleNumbers.setTextColor(this.mNormalColor);
            this.tvRuleSpecialCharacter.setTextColor(this.mNormalColor);
        } else if (c == 2) {
            this.tvRuleMaxCharacter.setTextColor(this.mNormalColor);
            this.tvRuleUppercase.setTextColor(this.mNormalColor);
            this.tvRuleNumbers.setTextColor(this.mWarningColor);
            this.tvRuleSpecialCharacter.setTextColor(this.mNormalColor);
        } else if (c != 3) {
            this.tvWarning.setText(warning);
            this.tvWarning.setVisibility(0);
        } else {
            this.tvRuleMaxCharacter.setTextColor(this.mNormalColor);
            this.tvRuleUppercase.setTextColor(this.mNormalColor);
            this.tvRuleNumbers.setTextColor(this.mNormalColor);
            this.tvRuleSpecialCharacter.setTextColor(this.mWarningColor);
        }
    }

    /**
     * Sets the neutral starting look; the normal or warning background appears only once
     * checkChange runs.
     */
    protected void setUpMode() {
        this.tvTitle.setTextColor(Color.parseColor("#333333"));
        this.edtInput.setTextColor(Color.parseColor("#333333"));
        this.rltInput.setBackgroundResource(R.drawable.bg_input_inactive);
    }

    protected void eyeAction() {
        if (this.isShowPassword) {
            this.isShowPassword = false;
            this.imgEye.setImageResource(R.drawable.icon_password);
            // Input type 129 is text with the password variation, which masks the characters; 1 is
            // plain text.
            this.edtInput.setInputType(129);
            EditText editText = this.edtInput;
            // Puts the caret back at the end of the text after the input type changes.
            editText.setSelection(editText.getText().length());
            return;
        }
        this.isShowPassword = true;
        // The icon for the visible state is loaded through the current activity and tinted grey
        // with a multiply filter.
        Drawable drawable = Manager.getInstance().getCurrentActivity().getDrawable(R.drawable.icon_password_active);
        drawable.setColorFilter(Color.parseColor("#9A9A9A"), PorterDuff.Mode.MULTIPLY);
        this.imgEye.setImageDrawable(drawable);
        this.edtInput.setInputType(1);
        EditText editText2 = this.edtInput;
        editText2.setSelection(editText2.getText().length());
    }

    @Override
    public String getValue() {
        // Refreshes mValue from the field, so the result is the text as typed now and not the
        // initial value.
        this.mValue = this.edtInput.getText().toString();
        return this.mValue;
    }

    public void setRegister(boolean register) {
        this.isRegister = register;
    }
}
