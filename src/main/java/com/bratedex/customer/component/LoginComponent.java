/*
 * Login step that also serves as the first registration step, switched by isRegister, which must
 * be set before initForms runs. initForms styles the button and layout for the chosen mode, then
 * builds a form with an email field keyed "username" and a password field keyed "password". Field
 * changes call checkComplete, and setCompleteStep reports the result to the step callback and
 * updates the button.
 */
package com.bratedex.customer.component;

import android.graphics.Color;
import android.widget.RelativeLayout;

import com.bratedex.R;
import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.component.FormComponent;
import com.bratedex.base.validator.EmailValidator;
import com.bratedex.base.validator.PasswordValidator;
import com.bratedex.checkout.revieworder.component.StepComponent;
import com.bratedex.common.Utils;

public class LoginComponent extends StepComponent {

    protected boolean isRegister = false;
    protected FormComponent mLoginForm;
    protected String mTitleButton;

    @Override
    protected void initForms() {
        // In login mode this custom title is overwritten by "LOG-IN" just below; only register
        // mode keeps it.
        if (Utils.validateString(mTitleButton)) {
            btnNext.setText(mTitleButton);
        }

        if(!isRegister) {
            btnNext.setText("LOG-IN");
            btnNext.setTextColor(Color.parseColor("#FFFFFF"));
            btnNext.setAlpha(0.5f);
        } else {
            // Assumes llForms sits in a RelativeLayout, otherwise this cast throws; register mode
            // pushes the form 60 dp down.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)llForms.getLayoutParams();
            lp.topMargin = Utils.dpToPx(60);
            llForms.setLayoutParams(lp);
            btnNext.setTextColor(Color.parseColor("#FFFFFF"));
            btnNext.setAlpha(1.0f);
            btnNext.setBackgroundResource(R.drawable.bg_button_next_register_inactive);
        }

        mLoginForm = new FormComponent();

        EmailComponent email = new EmailComponent();
        email.setRegister(isRegister);
        // text email address input type
        email.setInputType(33);
        email.setTitle("Email address");
        // Sent under the key "username" even though the field collects an email address.
        email.setKey("username");
        email.setPlaceHolder("Enter email address");
        email.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isValidate, Object data) {
                checkComplete();
            }
        });
        email.setValidator(new EmailValidator());
        mLoginForm.addComponent(email);

        PasswordComponent password = new PasswordComponent();
        password.setRegister(isRegister);
        // text password input type
        password.setInputType(129);
        password.setTitle("Password");
        password.setKey("password");
        password.setPlaceHolder("Enter password");
        // Password rules apply only when registering; login accepts any password the field
        // considers complete.
        if (isRegister) {
            password.setValidator(new PasswordValidator());
        }
        password.setRegister(isRegister);
        password.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isValidate, Object data) {
                checkComplete();
            }
        });
        mLoginForm.addComponent(password);

        llForms.addView(mLoginForm.createView());
    }

    @Override
    protected boolean isValidate() {
        return mLoginForm.validate();
    }

    @Override
    public Object getData() {
        return mLoginForm.getData();
    }

    @Override
    protected void setCompleteStep(boolean isCompleted) {
        if (mCallback != null) {
            mCallback.inputComplete(isCompleted, mPosition);
        }

        // A complete step gets full opacity and a new background, while an incomplete one is only
        // dimmed to half opacity.
        if (isCompleted) {
            btnNext.setBackgroundResource(R.drawable.bg_button_remove);
            btnNext.setAlpha(1.0f);
        } else {
            btnNext.setAlpha(0.5f);
        }
    }

    public void setRegister(boolean register) {
        isRegister = register;
    }

}
