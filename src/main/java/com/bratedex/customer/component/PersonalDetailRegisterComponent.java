/*
 * Extends the personal-details form for registration with its own rows and a newsletter checkbox.
 * initRowComponent fills mPersonalForm with last name, first name, a shared gender and birthday
 * row, and a half-width shoe size row, each calling checkComplete when it changes. initForms
 * appends the checkbox after the inherited forms, and getData merges its state into the form's
 * JSON under extension_attributes.
 */
package com.bratedex.customer.component;

import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.component.CheckboxComponent;
import com.bratedex.base.component.DateComponent;
import com.bratedex.base.component.EdittextComponent;
import com.bratedex.base.component.HorizontalComponent;
import com.bratedex.checkout.revieworder.component.GenderComponent;
import com.bratedex.checkout.revieworder.component.PersonalDetailComponent;
import com.bratedex.customer.helper.CustomerHelper;

import org.json.JSONObject;

public class PersonalDetailRegisterComponent extends PersonalDetailComponent {
    protected CheckboxComponent mNewsletterComponent;

    @Override
    protected void initForms() {
        // super.initForms runs first, so the checkbox is added below the inherited forms.
        super.initForms();
        this.mNewsletterComponent = new CheckboxComponent();
        this.mNewsletterComponent.setKey("is_subscribed");
        this.mNewsletterComponent.setTitle("Sign-up for our newsletter");
        // The empty callback means ticking the checkbox does not re-run checkComplete; its state
        // is read only in getData.
        this.mNewsletterComponent.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isChange, Object value) {
            }
        });
        this.mNewsletterComponent.setChecked(false);
        this.llForms.addView(this.mNewsletterComponent.createView());
    }

    @Override
    protected void initRowComponent() {
        // Rows are added to mPersonalForm in the order they appear, starting with last name.
        EdittextComponent lastname = new EdittextComponent();
        lastname.setPlaceHolder("Enter last name");
        lastname.setTitle("Last name");
        lastname.setKey("lastname");
        lastname.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isChange, Object value) {
                checkComplete();
            }
        });
        this.mPersonalForm.addComponent(lastname);
        EdittextComponent firstname = new EdittextComponent();
        firstname.setPlaceHolder("Enter first name");
        firstname.setTitle("First name");
        firstname.setKey("firstname");
        firstname.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isChange, Object value) {
                checkComplete();
            }
        });
        this.mPersonalForm.addComponent(firstname);
        GenderComponent gender = new GenderComponent();
        gender.setKey("gender");
        gender.setTitle("Gender");
        gender.setPlaceHolder("Select gender");
        gender.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isChange, Object value) {
                checkComplete();
            }
        });
        DateComponent dob = new DateComponent();
        dob.setKey("dob");
        dob.setPlaceHolder("dd/mm/yyyy");
        dob.setTitle("Birthday");
        dob.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isChange, Object value) {
                checkComplete();
            }
        });
        // Gender and birthday share one horizontal row; only the row is added to the form, not the
        // two fields on their own.
        HorizontalComponent fieldGenderDob = new HorizontalComponent();
        fieldGenderDob.addComponent(gender);
        fieldGenderDob.addComponent(dob);
        this.mPersonalForm.addComponent(fieldGenderDob);
        ShoeSizeComponent shoesize = new ShoeSizeComponent();
        // The helper is built with null arguments and used only for its shoe size list, whose
        // entries are read through their label and value keys.
        CustomerHelper helper = new CustomerHelper(null, null);
        shoesize.setEntities(helper.getListShoeSize());
        shoesize.setKeyLabel("label");
        shoesize.setKeyValue("value");
        shoesize.setKey("shoesize");
        shoesize.setTitle("Shoe size");
        shoesize.setPlaceHolder("Select shoe size");
        shoesize.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isChange, Object value) {
                checkComplete();
            }
        });
        // A weight of 1 in a row whose weight sum is 2 gives the single shoe size field half the
        // row width.
        shoesize.setWeight(1.0f);
        HorizontalComponent fieldShoeSize = new HorizontalComponent();
        fieldShoeSize.setWeightSum(2.0f);
        fieldShoeSize.addComponent(shoesize);
        this.mPersonalForm.addComponent(fieldShoeSize);
    }

    @Override
    public Object getData() {
        // Returns null when the form data is not a JSONObject or when any step throws, for example
        // a JSONException from put.
        try {
            Object dataObj = this.mPersonalForm.getData();
            if (dataObj != null && (dataObj instanceof JSONObject)) {
                JSONObject data = (JSONObject) dataObj;
                JSONObject extensionAttributes = new JSONObject();
                // Example: with the box ticked, the result gains "extension_attributes":
                // {"is_subscribed": true}. The form's own object is changed in place and returned.
                if (this.mNewsletterComponent.isChecked()) {
                    extensionAttributes.put("is_subscribed", true);
                } else {
                    extensionAttributes.put("is_subscribed", false);
                }
                data.put("extension_attributes", extensionAttributes);
                return data;
            }
        } catch (Exception e) {
        }
        return null;
    }
}
