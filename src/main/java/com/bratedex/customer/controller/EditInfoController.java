/*
 * Shows the profile edit form and hooks the top menu's done button to save it when the form
 * reports it can update. The save merges the form data into the cached customer JSON and strips
 * future_reference from each address. It also moves profile_picture and shoesize into
 * custom_attributes, then sends {customer: ...} with a PUT to me using the customer token. Success
 * opens a bottom-anchored dialog whose buttons go back one page; failure shows the error message
 * or a generic text.
 */
package com.bratedex.customer.controller;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.bratedex.base.callback.SuccessDialogCallBack;
import com.bratedex.base.component.SuccessDialog;
import com.bratedex.base.controller.BaseController;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.common.Utils;
import com.bratedex.customer.component.EditInfoComponent;
import com.bratedex.customer.delegate.EditInfoDelegate;
import com.bratedex.customer.entity.Customer;
import com.bratedex.customer.model.CustomerModel;
import com.bratedex.menu.top.MenuTop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditInfoController extends BaseController {
    protected EditInfoDelegate mDelegate;
    protected EditInfoComponent mEditInfoComponent;

    @Override
    public void start() {
        mEditInfoComponent = new EditInfoComponent();
        mDelegate.addView(mEditInfoComponent.createView());
        // The listener reads mEditInfoComponent at click time, so after refresh it acts on the
        // newest component.
        MenuTop.getInstance().setDoneListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mEditInfoComponent!= null
                        && mEditInfoComponent.isCanUpdate()){
                    updateCustomer();
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Builds a fresh component, adds its view, then reports the refresh finished; the delegate
        // must be a BaseFragment or the cast throws.
        mEditInfoComponent = new EditInfoComponent();
        mDelegate.addView(mEditInfoComponent.createView());
        ((BaseFragment) mDelegate).refreshPageComplete();
    }

    protected void updateCustomer(){
        JSONObject jsonData = getDataUpdateCustomer();
        if (jsonData != null) {
            GlobalLoading.getInstance().showLoading(true);
            CustomerModel model = new CustomerModel();
            model.addDataExtendUrl("me");
            model.setTypeToken(Model.TypeToken.CUSTOMER);
            model.setMethod(Model.Method.PUT);
            model.setDataBody(jsonData);
            model.setSuccessCallBack(new ModelSuccessCallBack() {
                @Override
                public void onSuccess() {
                    GlobalLoading.getInstance().showLoading(false);
                    showSuccessDialog();
                }
            });
            model.setFailCallBack(new ModelFailCallBack() {
                @Override
                public void onFail(com.bratedex.base.network.Error error) {
                    GlobalLoading.getInstance().showLoading(false);
                    String message = error.getMessage();
                    // A message that Utils.validateString rejects is replaced by a generic text.
                    Utils.showToast((!Utils.validateString(message))?"Something went wrong":message);
                }
            });
            model.request();
        }
    }

    protected void showSuccessDialog() {
        // No dialog is built when the activity is gone or finishing, so the page stays open after
        // a save in that case.
        if (Manager.getInstance().getCurrentActivity() == null ||
                Manager.getInstance().getCurrentActivity().isFinishing()) {
            return;
        }
        SuccessDialog successDialog = new SuccessDialog(Manager.getInstance().getCurrentActivity());
        String title = "Successfully saved new information.";
        title = title.toUpperCase();
        successDialog.setMessage(title);

        successDialog.setCallBack(new SuccessDialogCallBack() {

            @Override
            public void close() {
                Manager.getInstance().backToPreviousPage();
            }

            @Override
            public void done() {
                Manager.getInstance().backToPreviousPage();
            }
        });
        successDialog.show();

        WindowManager.LayoutParams wmlp = successDialog.getWindow().getAttributes();

        wmlp.y = Utils.dpToPx(70);   //y position
        successDialog.getWindow().setAttributes(wmlp);
        successDialog.getWindow().setGravity(Gravity.BOTTOM);
        successDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns null when the form data is missing, is not a JSONObject, or a JSON error occurs;
     * updateCustomer then sends nothing.
     */
    protected JSONObject getDataUpdateCustomer() {
        Object data = mEditInfoComponent.getData();
        if (data != null) {
            try {
                if (data instanceof JSONObject) {
                    JSONObject editData = (JSONObject) data;
                    JSONObject json = Customer.getInstance().getJSON();
                    // The edited fields are merged into the cached customer JSON through
                    // Utils.mergeJSON before the addresses are cleaned.
                    json = Utils.mergeJSON(json,editData);
                    // getJSONArray throws when addresses is absent, which ends in the catch and a
                    // null body.
                    JSONArray addressData = json.getJSONArray("addresses");
                    if (addressData != null
                            && addressData.length() > 0) {
                        JSONArray valueData = new JSONArray();
                        for (int i = 0; i < addressData.length(); i++) {
                            JSONObject object = addressData.getJSONObject(i);
                            object.remove("future_reference");
                            valueData.put(object);
                        }
                        json.put("addresses", valueData);
                    }
                    JSONArray customer_attributes = new JSONArray();
                    // The picture is only sent when Utils.validateString accepts the encoded image
                    // string.
                    String image = mEditInfoComponent.getImageEncoded();
                    if(Utils.validateString(image)) {
                        JSONObject obj = new JSONObject();
                        obj.put("attribute_code", "profile_picture");
                        obj.put("value", image);
                        customer_attributes.put(obj);
                    }
                    // shoesize moves from a top-level key into custom_attributes; a shoesize of 42
                    // becomes {attribute_code: shoesize, value: 42}.
                    if(json.has("shoesize")){
                        String shoesize = json.getString("shoesize");
                        json.remove("shoesize");
                        JSONObject obj = new JSONObject();
                        obj.put("attribute_code", "shoesize");
                        obj.put("value", shoesize);
                        customer_attributes.put(obj);
                    }
                    // custom_attributes is only written when at least one entry exists; otherwise
                    // whatever the merged JSON holds under that key is sent unchanged.
                    if(customer_attributes.length() > 0){
                        json.put("custom_attributes",customer_attributes);
                    }
                    JSONObject result = new JSONObject();
                    result.put("customer", json);
                    return result;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void stop() {

    }

    public void setDelegate(EditInfoDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }
}
