/*
 * Shows the change-password form and, when its next step fires, sends the form data with a PUT to
 * the customer me/password endpoint. On success the new password from the sent body is saved with
 * the stored email through DataLocal.saveUserInfo. A bottom-anchored success dialog then closes by
 * going back two pages. On failure the error is shown and the form re-enabled.
 */
package com.bratedex.customer.controller;

import android.view.Gravity;
import android.view.WindowManager;

import com.bratedex.base.callback.SuccessDialogCallBack;
import com.bratedex.base.component.SuccessDialog;
import com.bratedex.base.controller.BaseController;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.checkout.revieworder.callback.StepCallback;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.customer.component.ChangePasswordComponent;
import com.bratedex.customer.delegate.EditInfoDelegate;
import com.bratedex.customer.model.CustomerModel;

import org.json.JSONObject;

public class ChangePasswordController extends BaseController {
    protected EditInfoDelegate mDelegate;
    protected ChangePasswordComponent mChangePasswordComponent;

    @Override
    public void start() {
        mChangePasswordComponent = new ChangePasswordComponent();
        mChangePasswordComponent.setCallback(new StepCallback() {
            @Override
            public void nextAction() {
                changePasswordAction();
            }

            @Override
            public void inputComplete(boolean valid,int index) {

            }
        });
        mDelegate.addView(mChangePasswordComponent.createView());
    }

    /**
     * The loading overlay is shown before the body is built and hidden in both callbacks; json is
     * final so the success callback reads newPassword from the exact body that was sent.
     */
    protected void changePasswordAction(){
        GlobalLoading.getInstance().showLoading(true);
        final JSONObject json = mChangePasswordComponent.getDataForChangePassword();
        CustomerModel model = new CustomerModel();
        model.addDataExtendUrl("me","password");
        model.setMethod(Model.Method.PUT);
        model.setDataBody(json);
        model.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                GlobalLoading.getInstance().showLoading(false);
                // If the body has no newPassword, getString throws and the stored credentials stay
                // unchanged, but the success dialog still appears.
                try {
                    String newPassword = json.getString("newPassword");
                    DataLocal.saveUserInfo(DataLocal.getUserEmail(),newPassword);
                } catch (Exception e) {
                }
                // return to account info and show notice
                changePasswordSuccess();
            }
        });
        model.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                GlobalLoading.getInstance().showLoading(false);

                Utils.showError(error);
                mChangePasswordComponent.setClickable(true);
            }
        });
        model.request();
    }

    /**
     * Both dialog buttons go back twice, leaving this page and the one before it.
     */
    protected void changePasswordSuccess(){
        SuccessDialog successDialog = new SuccessDialog(Manager.getInstance().getCurrentActivity());
        String title = "Successfully changed password.";
        title = title.toUpperCase();
        successDialog.setMessage(title);

        successDialog.show();

        successDialog.setCallBack(new SuccessDialogCallBack() {

            @Override
            public void close() {
                Manager.getInstance().backToPreviousPage();
                Manager.getInstance().backToPreviousPage();
            }

            @Override
            public void done() {
                Manager.getInstance().backToPreviousPage();
                Manager.getInstance().backToPreviousPage();
            }
        });

        // The window is anchored to the bottom, lifted 70 dp by the y offset, stretched to full
        // width, and its height wraps the content.
        WindowManager.LayoutParams wmlp = successDialog.getWindow().getAttributes();

        wmlp.y = Utils.dpToPx(70);   //y position
        successDialog.getWindow().setAttributes(wmlp);
        successDialog.getWindow().setGravity(Gravity.BOTTOM);
        successDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void stop() {

    }

    /**
     * Must be set before start, which adds the form view through it.
     */
    public void setDelegate(EditInfoDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }
}
