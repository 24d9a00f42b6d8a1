/*
 * Runs the forgot-password screen: a ForgotPasswordComponent form is placed in the page layout,
 * and its next action triggers forgotPassAction. That method reads the form's JSON, adds a
 * template field and passes it to requestResetPassword. requestResetPassword sends it as a PUT to
 * the customer model's password URL while a loading overlay is shown. Whichever callback returns,
 * the overlay is hidden and showSuccess swaps the input panel for a confirmation panel that names
 * the email. The Done button on that panel goes back to the previous page.
 */
package com.bratedex.customer.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.checkout.revieworder.callback.StepCallback;
import com.bratedex.customer.component.ForgotPasswordComponent;
import com.bratedex.customer.model.CustomerModel;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends BaseFragment {

    /**
     * Built in initView; whatever its getData returns becomes the request body for the reset call.
     */
    protected ForgotPasswordComponent mForgotPasswordComponent;
    protected LinearLayout llForgotPassword;
    protected LinearLayout llInputForgotPassword;
    protected LinearLayout llSuccess;
    protected TextView tvEmail;

    public static ForgotPasswordFragment newInstance(BaseData data) {
        ForgotPasswordFragment tpForgotPassword = new ForgotPasswordFragment();
        if (data != null) {
            Bundle bd = new Bundle();
            bd.putParcelable("data", data);
            tpForgotPassword.setArguments(bd);
        }
        return tpForgotPassword;
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_forgot_password;
    }

    @Override protected String getPageName() {
        return "ForgotPassword";
    }

    @Override protected void initView() {
        this.llInputForgotPassword = rootView.findViewById(R.id.ll_input_forgot_password);
        this.llForgotPassword = rootView.findViewById(R.id.ll_forgot_password);
        this.tvEmail = rootView.findViewById(R.id.tv_email);
        this.llSuccess = rootView.findViewById(R.id.ll_success);

        // The page starts with the input panel showing and the confirmation hidden; showSuccess is
        // the only place that reverses this.
        this.llInputForgotPassword.setVisibility(View.VISIBLE);
        this.llSuccess.setVisibility(View.GONE);

        this.mForgotPasswordComponent = new ForgotPasswordComponent();
        // Only nextAction is acted on and inputComplete reports are ignored, so the form's own
        // next action is the single trigger for the request.
        this.mForgotPasswordComponent.setCallback(new StepCallback() {
            @Override
            public void nextAction() {
                forgotPassAction();
            }

            @Override
            public void inputComplete(boolean isComplete, int stepCurrent) {

            }
        });

        // The form view is created on each initView call and added to ll_forgot_password.
        this.llForgotPassword.addView(this.mForgotPasswordComponent.createView());
        this.mForgotPasswordComponent.setVisible(true);

        Button btnDone = rootView.findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Manager.getInstance().backToPreviousPage();
            }
        });
    }

    @Override
    protected void initController() {

    }

    @Override protected void initSwipeRefreshLayout() {
        super.initSwipeRefreshLayout();
        if (this.mSwipeRefreshLayout != null) { //disable refresh action
            this.mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override protected void setupMenu() {
        MenuBottom.getInstance().showMenu(false);
        MenuTop.getInstance().changeToTransparent();
        MenuTop.getInstance().enableTitlePage(false);
        MenuTop.getInstance().enableBackButton(true);
        MenuTop.getInstance().setPreTitle("Log-in");
    }

    protected void forgotPassAction() {
        Object data = this.mForgotPasswordComponent.getData();
        // If the component returns null or something other than a JSONObject, the method returns
        // silently: no overlay and no request.
        if (data != null && data instanceof JSONObject) {
            try {
                JSONObject jsonForgotPassword = (JSONObject) data;
                GlobalLoading.getInstance().showLoading(true);
                // A missing "email" key throws JSONException here; it is caught and only printed,
                // so no request is sent.
                String email = jsonForgotPassword.getString("email");
                // The template field is added to the same object that becomes the request body, so
                // the server receives the form fields plus template=email_reset.
                jsonForgotPassword.put("template", "email_reset");
                requestResetPassword(email, jsonForgotPassword);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * email is final so that both callbacks can pass it to showSuccess when the asynchronous reply
     * arrives.
     */
    protected void requestResetPassword(final String email, JSONObject jsonForgotPass) {
        CustomerModel mModel = new CustomerModel();
        // Configures a PUT to the model's URL extended with "password", with the form JSON as
        // body; both callbacks are set before request() is called.
        mModel.setTypeToken(Model.TypeToken.EXTENSION);
        mModel.addDataExtendUrl("password");
        mModel.setMethod(Model.Method.PUT);
        mModel.setDataBody(jsonForgotPass);
        mModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override public void onSuccess() {
                GlobalLoading.getInstance().showLoading(false);
                showSuccess(email);
            }
        });
        mModel.setFailCallBack(new ModelFailCallBack() {
            // The failure path mirrors success: the overlay is hidden and the same confirmation is
            // shown, so the user sees no difference between an accepted and a rejected request.
            @Override public void onFail(com.bratedex.base.network.Error error) {
                GlobalLoading.getInstance().showLoading(false);
                showSuccess(email);
            }
        });
        mModel.request();
    }

    protected void showSuccess(String email) {
        // The email is inserted between <b> tags and parsed by Html.fromHtml, so it appears bold
        // inside the message.
        this.tvEmail.setText(Html.fromHtml("We have sent the password reset link to <b>" + email + "</b>. In case it does not arrive, check your spam folder."));
        this.llInputForgotPassword.setVisibility(View.GONE);
        this.llSuccess.setVisibility(View.VISIBLE);
    }

}
