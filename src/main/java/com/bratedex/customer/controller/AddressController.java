/*
 * Drives an address form: start builds the detail component, hands its view to the delegate, and
 * routes the component's next step to processNextAction, which branches on mTypeOpen. Some
 * branches keep the entered address only on the device: they append it to
 * DataLocal.TEMP_LIST_ADDRESS with a "tmp-" id, then go back or open a checkout page. Other
 * branches rebuild the whole customer JSON with the new or edited address and send it with a PUT
 * to the customer "me" endpoint. The setters must run before start, because start reads mDelegate,
 * mAddress and mTypeOpen. After a server success, the dialog's close or done picks where to
 * navigate, again by mTypeOpen.
 */
package com.bratedex.customer.controller;

import android.util.Log;

import com.bratedex.base.callback.SuccessDialogCallBack;
import com.bratedex.base.component.SuccessDialog;
import com.bratedex.base.controller.BaseController;
import com.bratedex.base.event.EventManager;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.checkout.revieworder.callback.StepCallback;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.customer.component.AddressDetailComponent;
import com.bratedex.customer.delegate.AddressDelegate;
import com.bratedex.customer.entity.Address;
import com.bratedex.customer.entity.Customer;
import com.bratedex.customer.helper.AddressHelper;
import com.bratedex.customer.model.CustomerModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressController extends BaseController{
    /**
     * Selects both the branch in processNextAction (1/5, 4, 6, 2/8/10 or 3/7/9) and the navigation
     * after a success dialog; any other value makes the next action do nothing.
     */
    protected int mTypeOpen;
    protected AddressDelegate mDelegate;
    protected AddressDetailComponent mAddressDetailComponent;
    /**
     * Passed to the form in start; in edit mode updateAddress reads its id, so it must be non-null
     * there.
     */
    protected Address mAddress;
    /**
     * Filled from the form's future_reference while a request body is built, and later quoted in
     * the success dialog title.
     */
    protected String mTitleAdress;
    /**
     * Only the value 2 switches the country check to its online mode in the 1/5 branch; it is also
     * sent with the checkout event as type_address.
     */
    protected int mTypeAddress;

    /**
     * The callback, address and open type are all set before createView is called, and the view is
     * added to the delegate before it is made visible.
     */
    @Override
    public void start() {
        mAddressDetailComponent = new AddressDetailComponent();
        mAddressDetailComponent.setCallback(new StepCallback() {
            @Override
            public void nextAction() {
                processNextAction();
            }

            // Per-field validation notices are ignored here; only nextAction leads anywhere.
            @Override
            public void inputComplete(boolean valid,int index) {

            }
        });
        mAddressDetailComponent.setAddress(mAddress);
        mAddressDetailComponent.setTypeOpen(mTypeOpen);
        mDelegate.addView(mAddressDetailComponent.createView());
        mAddressDetailComponent.setVisible(true);
    }

    // mTypeOpen identifies the page that opened the address form
    protected void processNextAction(){
        // Branches 1 and 5 keep the address only on the device: once the country check passes, the
        // form data is wrapped in an Address, given a temporary id and broadcast as
        // new_address_for_checkout before going back.
        if(mTypeOpen == 1 || mTypeOpen == 5){
            Object objectData = mAddressDetailComponent.getData();
            if(objectData != null && objectData instanceof JSONObject) {
                JSONObject jsonAddressData = (JSONObject) objectData;
                // Any JSON error in this block, such as a missing country_id, skips the country
                // check and the flow continues below.
                try {
                    String countryId = jsonAddressData.getString("country_id");
                    boolean isCheckOnline = mTypeAddress == 2;
                    if(!(new AddressHelper())
                            .checkCountryRestrict(countryId, isCheckOnline)){
                        // On a restricted country the form is made clickable again so the user can
                        // correct it; returning here stores and dispatches nothing.
                        Utils.showToast(DataLocal.RESTRICTCOUNTRIES.getString("error_message"));
                        mAddressDetailComponent.setClickable(true);
                        return;
                    }

                } catch (Exception e) {

                }
                HashMap<String,Object> dataEvent = new HashMap<>();
                objectData = mAddressDetailComponent.getData();
                dataEvent.put("address_data",objectData);
                Address address = new Address();
                if(objectData != null && objectData instanceof JSONObject){
                    address.setJSON((JSONObject)objectData);
                    // Temporary ids come from the current list size; with three addresses already
                    // stored, the new one becomes tmp-3.
                    address.addData("id","tmp-"+DataLocal.TEMP_LIST_ADDRESS.size());
                    DataLocal.TEMP_LIST_ADDRESS.add(address);
                }
                dispatchEventNewAddressForCheckout(dataEvent);
                Manager.getInstance().backToPreviousPage();
            }
        }else if(mTypeOpen == 4){
            // Branch 4 reads separate shipping and billing addresses from the form; each must pass
            // the offline country check before checkout opens with them in dataEvent.
            HashMap<String,Object> dataEvent = new HashMap<>();
            Address address = mAddressDetailComponent.getShippingInformation();
            dataEvent.put("shipping_address",address);
            String countryId = address.getCountryId();

            if(!(new AddressHelper())
                    .checkCountryRestrict(countryId, false)){
                Utils.showToast(DataLocal.RESTRICTCOUNTRIES.getString("error_message"));
                mAddressDetailComponent.setClickable(true);
                return;
            }
            // size is read once, so shipping gets tmp-size and a separate billing address gets
            // tmp-(size+1); with 2 stored addresses they become tmp-2 and tmp-3. The shipping
            // entry is already in the list when the billing check runs.
            int size = DataLocal.TEMP_LIST_ADDRESS.size();
            address.addData("id","tmp-"+size);
            DataLocal.TEMP_LIST_ADDRESS.add(address);

            // When the checkbox is checked, no billing address is read and no billing_address key
            // goes into the event.
            boolean stateCheckbox = mAddressDetailComponent.getStateCheckbox();
            if(!stateCheckbox){
                address = mAddressDetailComponent.getBillingInformation();
                countryId = address.getCountryId();
                if(!(new AddressHelper())
                        .checkCountryRestrict(countryId, false)){
                    Utils.showToast(DataLocal.RESTRICTCOUNTRIES.getString("error_message"));
                    mAddressDetailComponent.setClickable(true);
                    return;
                }
                address.addData("id","tmp-"+(size+1));
                DataLocal.TEMP_LIST_ADDRESS.add(address);
                dataEvent.put("billing_address",address);
            }


            // The form page is left first, then checkout opens with the collected addresses.
            Manager.getInstance().backToPreviousPage();
            Manager.getInstance().openCheckoutFragment(dataEvent);
        }else if(mTypeOpen == 6){
            // Branch 6 checks the country in online mode, stores one temporary address and opens
            // the pre-order checkout with it; form data that is not a JSONObject does nothing.
            Object objectData = mAddressDetailComponent.getData();
            if(objectData != null && objectData instanceof JSONObject){
                Address address = new Address();
                address.setJSON((JSONObject) objectData);
                String countryId = address.getCountryId();

                if(!(new AddressHelper())
                        .checkCountryRestrict(countryId, true)){
                    Utils.showToast(DataLocal.RESTRICTCOUNTRIES.getString("error_message"));
                    mAddressDetailComponent.setClickable(true);
                    return;
                }

                address.addData("id","tmp-"+DataLocal.TEMP_LIST_ADDRESS.size());
                DataLocal.TEMP_LIST_ADDRESS.add(address);

                Manager.getInstance().backToPreviousPage();
                Manager.getInstance().openPreOrderCheckout(address);
            }
        } else if(mTypeOpen == 2
                || mTypeOpen == 8
                || mTypeOpen == 10){
            // Types 2, 8 and 10 create a new saved address on the server.
            saveNewAddress();
        }else if(mTypeOpen == 3
                || mTypeOpen == 7
                || mTypeOpen == 9){
            // Types 3, 7 and 9 replace an existing saved address on the server.
            updateAddress();
        }
    }

    /**
     * Sends the whole customer record, not only the new address, with a PUT to me using the
     * customer token. A null body means building failed, so no loading indicator or request is
     * started. On failure the overlay is hidden and the form re-enabled.
     */
    protected void saveNewAddress(){
        JSONObject jsonData = getDataForNewAddress();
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
                    // mTitleAdress was set by getDataForNewAddress before the request, so the
                    // title names the future_reference the user typed.
                    String title = "Successfully added ‘"+mTitleAdress+"’ to address book.";
                    showSuccessDialog(title
                    , "You will now be able to easily ship to this address.");
                }
            });
            model.setFailCallBack(new ModelFailCallBack() {
                @Override
                public void onFail(com.bratedex.base.network.Error error) {
                    GlobalLoading.getInstance().showLoading(false);
                    Utils.showError(error);
                    mAddressDetailComponent.setClickable(true);
                }
            });
            model.request();
        }

    }

    /**
     * Same PUT as saveNewAddress, but the body comes from getDataForEditAddress, where the edited
     * address takes the place of its older entry; the success dialog has no content line.
     */
    protected void updateAddress(){
        JSONObject jsonData = getDataForEditAddress();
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

                    String title = "Successfully edited ‘"+mTitleAdress+"’";
                    showSuccessDialog(title
                            , null);
                }
            });
            model.setFailCallBack(new ModelFailCallBack() {
                @Override
                public void onFail(com.bratedex.base.network.Error error) {
                    GlobalLoading.getInstance().showLoading(false);
                    Utils.showError(error);
                    mAddressDetailComponent.setClickable(true);
                }
            });
            model.request();
        }
    }

    /**
     * Adds mTypeAddress to the caller's map in place, so listeners of new_address_for_checkout
     * receive it with the address data.
     */
    protected void dispatchEventNewAddressForCheckout(HashMap<String,Object> dataEvent){
        dataEvent.put("type_address",mTypeAddress);
        EventManager.getInstance().dispatchEvent("new_address_for_checkout",dataEvent);
    }

    /**
     * The title is upper-cased before display. close and done navigate the same way: types 7/8 pop
     * two pages and open checkout, 9/10 pop two pages and open pre-order checkout with the
     * customer's first valid address, all others just go back.
     */
    protected void showSuccessDialog(String title,String content) {
        SuccessDialog successDialog = new SuccessDialog(Manager.getInstance().getCurrentActivity());
        title = title.toUpperCase();
        successDialog.setMessage(title);
        successDialog.setContent(content);
        successDialog.setCallBack(new SuccessDialogCallBack() {

            @Override
            public void close() {
                if(mTypeOpen == 7
                        || mTypeOpen == 8){
                    removeAddressBookAndAddressDetailPagesFromStack();
                    Manager.getInstance().openCheckoutFragment();
                }else if(mTypeOpen == 9
                || mTypeOpen == 10){
                    removeAddressBookAndAddressDetailPagesFromStack();
                    Address address = Customer.getInstance().getFirstValidAddress();
                    Manager.getInstance().openPreOrderCheckout(address);
                }else{
                    Manager.getInstance().backToPreviousPage();
                }
            }

            @Override
            public void done() {
                if(mTypeOpen == 7
                        || mTypeOpen == 8){
                    removeAddressBookAndAddressDetailPagesFromStack();
                    Manager.getInstance().openCheckoutFragment();
                }else if(mTypeOpen == 9
                        || mTypeOpen == 10){
                    removeAddressBookAndAddressDetailPagesFromStack();
                    Address address = Customer.getInstance().getFirstValidAddress();
                    Manager.getInstance().openPreOrderCheckout(address);
                }else{
                    Manager.getInstance().backToPreviousPage();
                }
            }
        });
        successDialog.show();
    }

    /**
     * The two pops assume the address book and this detail page are the top two back stack
     * entries.
     */
    protected void removeAddressBookAndAddressDetailPagesFromStack(){
        Manager.getInstance().getFragmentManager().popBackStack();
        Manager.getInstance().getFragmentManager().popBackStack();
    }

    /**
     * Builds {customer: customerJSON} whose addresses array holds the new address first, followed
     * by every existing one. Missing names are filled from the customer, and future_reference is
     * moved into custom_attributes as {attribute_code, value}. If the new address is the default
     * shipping or billing address, that flag is cleared on every older address that has it, so
     * only one default remains. Any exception is logged and null is returned.
     */
    protected JSONObject getDataForNewAddress() {
        JSONObject json = Customer.getInstance().getJSON();
        try {
            Object jsonObject = mAddressDetailComponent.getData();
            if(jsonObject != null && jsonObject instanceof JSONObject) {
                JSONObject jsonNewAddress = (JSONObject) jsonObject;

                if(!jsonNewAddress.has("lastname")){
                    jsonNewAddress.put("lastname",Customer.getInstance().getLastname());
                }

                if(!jsonNewAddress.has("firstname")){
                    jsonNewAddress.put("firstname",Customer.getInstance().getFirstname());
                }

                // getString throws when the form has no future_reference, which ends in the catch
                // and a null result.
                mTitleAdress = jsonNewAddress.getString("future_reference");

                jsonNewAddress.remove("future_reference");

                JSONObject obj = new JSONObject();
                obj.put("attribute_code", "future_reference");
                obj.put("value", mTitleAdress);
                JSONArray custom_attributes = new JSONArray();
                custom_attributes.put(obj);
                jsonNewAddress.put("custom_attributes", custom_attributes);

                boolean isDefaultShipping = (jsonNewAddress.has("default_shipping")) ? jsonNewAddress.getBoolean("default_shipping") : false;
                boolean isDefaultBilling = (jsonNewAddress.has("default_billing")) ? jsonNewAddress.getBoolean("default_billing") : false;

                JSONArray jsonArray = new JSONArray();

                //add new address
                jsonArray.put(jsonNewAddress);

                // getJSONArray throws rather than returning null when addresses is absent, so such
                // a customer also yields null.
                JSONArray oldAddress = json.getJSONArray("addresses");
                if (oldAddress != null && oldAddress.length() > 0) {
                    for (int i = 0; i < oldAddress.length(); i++) {
                        JSONObject addressObject = oldAddress.getJSONObject(i);
                        // Older addresses lose any top-level future_reference key before being
                        // sent back.
                        if (addressObject.has("future_reference")) {
                            addressObject.remove("future_reference");
                        }
                        // Example: a new address with default_shipping true and an old one with
                        // default_shipping true gives the old one false, while its default_billing
                        // stays as it is unless the new address is also the default billing
                        // address.
                        if (isDefaultShipping && addressObject.has("default_shipping")) {
                            addressObject.put("default_shipping", false);
                        }
                        if (isDefaultBilling && addressObject.has("default_billing")) {
                            addressObject.put("default_billing", false);
                        }
                        jsonArray.put(addressObject);
                    }
                }
                json.put("addresses", jsonArray);
                JSONObject result = new JSONObject();
                result.put("customer", json);
                return result;
            }
        } catch (Exception e) {
            Log.e("AddressController"," exception "+e.getMessage());
        }
        return null;

    }

    /**
     * Works like getDataForNewAddress, but first stamps customer_id and mAddress's id on the form
     * data. It then leaves out the older entry with that same id, so the edited version stands at
     * the head of addresses. Any exception returns null, and updateAddress then sends nothing.
     */
    protected JSONObject getDataForEditAddress() {
        try {
            JSONObject json = Customer.getInstance().getJSON();
            Object jsonObject = mAddressDetailComponent.getData();
            if (jsonObject != null && jsonObject instanceof JSONObject) {
                JSONObject jsonNewAddress = (JSONObject) jsonObject;
                jsonNewAddress.put("customer_id", Customer.getInstance().getID());
                //add id
                String id = mAddress.getID();
                jsonNewAddress.put("id", id);

                if (!jsonNewAddress.has("lastname")) {
                    jsonNewAddress.put("lastname", Customer.getInstance().getLastname());
                }

                if (!jsonNewAddress.has("firstname")) {
                    jsonNewAddress.put("firstname", Customer.getInstance().getFirstname());
                }

                mTitleAdress = jsonNewAddress.getString("future_reference");

                jsonNewAddress.remove("future_reference");

                jsonNewAddress.remove("future_reference");

                JSONObject obj = new JSONObject();
                obj.put("attribute_code", "future_reference");
                obj.put("value", mTitleAdress);
                JSONArray custom_attributes = new JSONArray();
                custom_attributes.put(obj);
                jsonNewAddress.put("custom_attributes", custom_attributes);

                boolean isDefaultShipping = (jsonNewAddress.has("default_shipping")) ? jsonNewAddress.getBoolean("default_shipping") : false;
                boolean isDefaultBilling = (jsonNewAddress.has("default_billing")) ? jsonNewAddress.getBoolean("default_billing") : false;

                JSONArray jsonArray = new JSONArray();

                //add new address
                jsonArray.put(jsonNewAddress);

                JSONArray oldAddress = json.getJSONArray("addresses");
                if (oldAddress != null && oldAddress.length() > 0) {
                    for (int i = 0; i < oldAddress.length(); i++) {
                        JSONObject addressObject = oldAddress.getJSONObject(i);
                        // Example: editing id 12 among ids 10, 12 and 15 gives addresses [edited
                        // 12, 10, 15]. An old entry without an id makes getString throw, ending in
                        // null.
                        if (!id.equals(addressObject.getString("id"))) {
                            if (addressObject.has("future_reference")) {
                                addressObject.remove("future_reference");
                            }
                            if (isDefaultShipping && addressObject.has("default_shipping")) {
                                addressObject.put("default_shipping", false);
                            }
                            if (isDefaultBilling && addressObject.has("default_billing")) {
                                addressObject.put("default_billing", false);
                            }
                            if(addressObject.has("extension_attributes")){
                                addressObject.put("extension_attributes",addressObject.getJSONObject("extension_attributes"));
                            }
                            jsonArray.put(addressObject);
                        }
                    }
                }

                json.put("addresses", jsonArray);
                JSONObject result = new JSONObject();
                result.put("customer", json);
                return result;
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void stop() {

    }

    /**
     * Must be set before start, which adds the form view through it.
     */
    public void setDelegate(AddressDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    public void setTypeOpen(int mTypeOpen) {
        this.mTypeOpen = mTypeOpen;
    }

    public void setTypeAddress(int mTypeAddress) {
        this.mTypeAddress = mTypeAddress;
    }

    public void setAddress(Address mAddress) {
        this.mAddress = mAddress;
    }
}
