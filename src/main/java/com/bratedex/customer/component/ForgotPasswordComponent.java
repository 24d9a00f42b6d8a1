/*
 * Single-field forgot-password step: one EmailComponent keyed "email" with an EmailValidator in a
 * FormComponent, and a submit button. Each edit calls checkComplete, and isValidate and getData
 * delegate to the form.
 */
package com.bratedex.customer.component;

import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.component.FormComponent;
import com.bratedex.base.validator.EmailValidator;
import com.bratedex.checkout.revieworder.component.StepComponent;

public class ForgotPasswordComponent extends StepComponent {

    protected FormComponent mForgotPassForm;

    @Override
    protected void initForms() {
        mForgotPassForm = new FormComponent();

        EmailComponent email = new EmailComponent();
        // Marks the email field as not part of registration.
        email.setRegister(false);
        // text email address input type
        email.setInputType(33);
        email.setTitle("Email address");
        email.setKey("email");
        email.setPlaceHolder("Enter email address");
        email.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isValidate, Object data) {
                checkComplete();
            }
        });
        email.setValidator(new EmailValidator());
        mForgotPassForm.addComponent(email);

        llForms.addView(mForgotPassForm.createView());
        // Replaces the step button label after the form is added.
        btnNext.setText("SUBMIT");
    }

    @Override
    public Object getData() {
        return mForgotPassForm.getData();
    }

    /**
     * The step counts as valid only when the form, and so the email validator, accepts the input.
     */
    @Override
    protected boolean isValidate() {
        return mForgotPassForm.validate();
    }
}
