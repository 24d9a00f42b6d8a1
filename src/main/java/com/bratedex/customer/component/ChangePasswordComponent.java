/*
 * Builds a three-field change-password step (current, new, re-typed new) on top of StepComponent
 * and shows a password-rule panel. createView inflates the layout and binds the rule labels, then
 * initForms creates the three SimplePasswordComponent fields in a fixed order and adds each to
 * both llForms and mListComponents. Every field routes input changes to checkComplete and rule
 * codes to showWarningRule, which recolours the four rule labels. isValidate and
 * getDataForChangePassword both walk mListComponents and rely on the new-password entry coming
 * before the confirmation entry.
 */
package com.bratedex.customer.component;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.validator.PasswordValidator;
import com.bratedex.checkout.revieworder.component.StepComponent;
import com.bratedex.common.Utils;
import com.bratedex.customer.callback.SimplePassCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordComponent extends StepComponent {

    /**
     * Holds the fields in the order initForms adds them; isValidate depends on that order.
     */
    protected ArrayList<SimplePasswordComponent> mListComponents;
    protected TextView tvRuleMaxCharacter;
    protected TextView tvRuleUppercase;
    protected TextView tvRuleNumbers;
    protected TextView tvRuleSpecialCharacter;
    protected LinearLayout llPasswordRule;
    /**
     * Text colour for the rule label of the failing rule; all other rule labels get mNormalColor.
     */
    protected int mWarningColor = Color.parseColor("#DD4033");
    protected int mNormalColor = Color.parseColor("#B7B7B7") ;

    @Override
    public View createView() {
        // llForms and btnNext must be assigned here before initForms runs, because initForms adds
        // the field views to llForms.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_change_password, null, false);
        llForms = (LinearLayout) rootView.findViewById(R.id.ll_forms);
        btnNext = (Button)rootView.findViewById(R.id.btn_next);

        // Binds the rule TextViews that showWarningRule recolours, so it runs before the fields
        // that report rule codes are created.
        initView();

        initForms();

        initAction();

        return rootView;
    }

    /**
     * Looks up the rule panel and its four labels in the inflated root view; it must run after
     * rootView is inflated.
     */
    protected void initView() {
        llPasswordRule = (LinearLayout) rootView.findViewById(R.id.ll_password_rule);
        tvRuleMaxCharacter = (TextView) rootView.findViewById(R.id.tv_rule_max_character);
        tvRuleUppercase = (TextView) rootView.findViewById(R.id.tv_rule_uppercase);
        tvRuleNumbers = (TextView) rootView.findViewById(R.id.tv_rule_number);
        tvRuleSpecialCharacter = (TextView) rootView.findViewById(R.id.tv_rule_special_character);
    }

    @Override
    protected void initForms() {
        // Rebuilds the list on each call, so only the fields from the latest call are validated
        // and read.
        mListComponents = new ArrayList<SimplePasswordComponent>();

        SimplePasswordComponent current = new SimplePasswordComponent();
        // Passes the field's rule code straight to showWarningRule.
        current.setPassCallback(new SimplePassCallback() {
            @Override
            public void showWarning(String message) {
                showWarningRule(message);
            }
        });
        // Any text change re-runs the step completion check.
        current.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isValidate, Object data) {
                checkComplete();
            }
        });
        // text password input type
        current.setInputType(129);
        current.setTitle("Current password");
        current.setKey("currentPassword");
        current.setPlaceHolder("Enter current password");
        mListComponents.add(current);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        // 17 dp gap above the current-password field; the new-password field gets 32 dp, and the
        // confirmation field is added with no explicit top margin.
        layoutParams.topMargin = Utils.dpToPx(17);
        llForms.addView(current.createView(), layoutParams);

        SimplePasswordComponent newPass = new SimplePasswordComponent();
        newPass.setPassCallback(new SimplePassCallback() {
            @Override
            public void showWarning(String message) {
                showWarningRule(message);
            }
        });
        newPass.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isValidate, Object data) {
                checkComplete();
            }
        });
        newPass.setInputType(129);
        newPass.setTitle("New password");
        newPass.setKey("newPassword");
        newPass.setPlaceHolder("Enter password");
        // Only the new and re-typed fields get a PasswordValidator; the current-password field has
        // none.
        newPass.setValidator(new PasswordValidator());
        mListComponents.add(newPass);

        LinearLayout.LayoutParams newLayoutParam = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        newLayoutParam.topMargin = Utils.dpToPx(32);
        llForms.addView(newPass.createView(), newLayoutParam);

        SimplePasswordComponent confirmPass = new SimplePasswordComponent();
        confirmPass.setPassCallback(new SimplePassCallback() {
            @Override
            public void showWarning(String message) {
                showWarningRule(message);
            }
        });
        confirmPass.setCallBack(new InputCallBack() {
            @Override
            public void onChanged(boolean isValidate, Object data) {
                checkComplete();
            }
        });
        confirmPass.setInputType(129);
        confirmPass.setTitle("Re-type new password");
        confirmPass.setKey("confirmNewPassword");
        confirmPass.setPlaceHolder("Enter password again");
        confirmPass.setValidator(new PasswordValidator());
        mListComponents.add(confirmPass);

        llForms.addView(confirmPass.createView());
    }

    /**
     * Builds the request body from every field except the confirmation, giving for example
     * {"currentPassword": "...", "newPassword": "..."}; a JSONException on a put is printed and
     * that key is left out.
     */
    public JSONObject getDataForChangePassword() {
        JSONObject result = new JSONObject();
        for (int i=0;i<mListComponents.size();i++) {
            SimplePasswordComponent component = mListComponents.get(i);
            String key = component.getKey();
            String value = component.getValue();
            if (!key.equals("confirmNewPassword")) {
                try {
                    result.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    @Override
    protected boolean isValidate() {
        String newPass = "";
        for (int i=0;i<mListComponents.size();i++) {
            SimplePasswordComponent component = mListComponents.get(i);
            String key = component.getKey();
            // Stores the new password so the confirmation check that comes later in the loop can
            // compare against it; if the confirmation came first it would be compared with an
            // empty string.
            if (key.equals("newPassword")) {
                newPass = component.getValue();
            } else if (key.equals("confirmNewPassword")) {
                // A mismatch shows a warning on the confirmation field and returns false before
                // that field's own validator runs.
                if (!newPass.equals(component.getValue())) {
                    component.showMessageWarning("Confirm new password and new password does not match.");
                    return false;
                }
            }

            if (!component.validate()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empty or invalid content, as judged by Utils.validateString, resets all four labels to the
     * normal colour.
     */
    protected void showWarningRule(String content) {
        if (!Utils.validateString(content)) {
            tvRuleMaxCharacter.setTextColor(mNormalColor);
            tvRuleUppercase.setTextColor(mNormalColor);
            tvRuleNumbers.setTextColor(mNormalColor);
            tvRuleSpecialCharacter.setTextColor(mNormalColor);
            return;
        }

        // Each code highlights exactly one label: "1" the max-character rule, "2" uppercase, "3"
        // numbers, "4" special character. Any other code matches no case, so the current colours
        // are left as they are.
        switch (content) {
            case "1":
                tvRuleMaxCharacter.setTextColor(mWarningColor);
                tvRuleUppercase.setTextColor(mNormalColor);
                tvRuleNumbers.setTextColor(mNormalColor);
                tvRuleSpecialCharacter.setTextColor(mNormalColor);
                break;
            case "2":
                tvRuleMaxCharacter.setTextColor(mNormalColor);
                tvRuleUppercase.setTextColor(mWarningColor);
                tvRuleNumbers.setTextColor(mNormalColor);
                tvRuleSpecialCharacter.setTextColor(mNormalColor);
                break;
            case "3":
                tvRuleMaxCharacter.setTextColor(mNormalColor);
                tvRuleUppercase.setTextColor(mNormalColor);
                tvRuleNumbers.setTextColor(mWarningColor);
                tvRuleSpecialCharacter.setTextColor(mNormalColor);
                break;
            case "4":
                tvRuleMaxCharacter.setTextColor(mNormalColor);
                tvRuleUppercase.setTextColor(mNormalColor);
                tvRuleNumbers.setTextColor(mNormalColor);
                tvRuleSpecialCharacter.setTextColor(mWarningColor);
                break;
        }

    }
}
