/*
 * Runs a three-step sign-up screen (log-in, personal and shipping details), then signs the new
 * customer in and leaves the screen. Each step component reports how complete its input is to the
 * shared NavigationStepComponent, and its next action moves the flow on: the log-in step checks
 * that the email is free, the personal step shows the shipping step, and the shipping step posts a
 * body built from all three steps. A successful creation chains log-in, a customer info fetch, an
 * optional cart assignment and device registration, then navigates based on mTypeOpen.
 */
package com.bratedex.customer.controller;

import com.bratedex.base.callback.ErrorDialogCallBack;
import com.bratedex.base.callback.NavigationStepCallback;
import com.bratedex.base.component.NavigationStepComponent;
import com.bratedex.base.controller.BaseController;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.checkout.revieworder.callback.StepCallback;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.customer.component.LoginComponent;
import com.bratedex.customer.component.PersonalDetailRegisterComponent;
import com.bratedex.customer.component.ShippingDetailRegisterComponent;
import com.bratedex.customer.delegate.RegisterDelegate;
import com.bratedex.customer.entity.Customer;
import com.bratedex.customer.helper.CustomerHelper;
import com.bratedex.customer.model.CustomerModel;
import com.bratedex.customer.model.IntegrationModel;
import com.bratedex.more.helper.NotificationHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterController extends BaseController {
    protected RegisterDelegate mDelegate;
    protected ShippingDetailRegisterComponent mShippingDetailComponent;
    protected NavigationStepComponent mNavigationComponent;
    protected LoginComponent mLoginComponent;
    protected PersonalDetailRegisterComponent mPersonalDetailComponent;

    /**
     * Value 1 sends the user to checkout or the address form after sign-up; any other value,
     * including the default 2, returns to the main screen. initShippingDetailComponent reads it
     * during start, so a later change reaches nextPage but not the shipping component.
     */
    protected int mTypeOpen = 2;
    /**
     * Filled from extension_attributes.register_success_message in the create-customer response,
     * stays null when that key is absent, and is passed to the main screen in nextPage.
     */
    protected String mWellcomeMessage;

    @Override
    public void start() {
        // Navigation is built first, so its view reaches the delegate before the step views and
        // mNavigationComponent exists before any step callback uses it.
        initNavigationComponent();

        initLoginDetailComponent();
        initPersonalDetailComponent();
        initShippingDetailComponent();

        // Matches step 0, which initNavigationComponent set as the current step.
        mLoginComponent.setVisible(true);
    }

    protected void initNavigationComponent() {
        ArrayList<String> list = new ArrayList<>();
        // Label order matches the positions 0, 1 and 2 that the step components and
        // selectItemNavigation use.
        list.add("Log-in details");
        list.add("Personal details");
        list.add("Shipping details");

        mNavigationComponent = new NavigationStepComponent(list);
        mNavigationComponent.setCurrentStep(0);
        mNavigationComponent.setCallback(new NavigationStepCallback() {
            @Override
            public void selectItem(int position) {
                selectItemNavigation(position);
            }
        });

        mDelegate.addNavigationView(mNavigationComponent.createView());
    }

    /**
     * Shows only the component for position 0, 1 or 2 and hides the other two; any other position
     * changes nothing.
     */
    protected void selectItemNavigation(int position) {
        if (position == 0) {
            mLoginComponent.setVisible(true);
            mPersonalDetailComponent.setVisible(false);
            mShippingDetailComponent.setVisible(false);
        }
        else if (position == 1) {
            mLoginComponent.setVisible(false);
            mPersonalDetailComponent.setVisible(true);
            mShippingDetailComponent.setVisible(false);
        }
        else if (position == 2) {
            mLoginComponent.setVisible(false);
            mPersonalDetailComponent.setVisible(false);
            mShippingDetailComponent.setVisible(true);
        }
    }

    protected void initLoginDetailComponent() {
        mLoginComponent = new LoginComponent();
        mLoginComponent.setPosition(0);
        mLoginComponent.setRegister(true);
        mLoginComponent.setCallback(new StepCallback() {
            @Override
            public void inputComplete(boolean isTheDataComplete, int position) {
                // Lets the navigation mark this step as complete or incomplete.
                mNavigationComponent.notifyDataChanged(isTheDataComplete, position);
            }

            @Override
            public void nextAction() {
                // Leaving the log-in step needs the email availability check first; validateEmail
                // only moves to step 1 when the server confirms the email is free.
                validateEmail();
            }
        });
        mDelegate.addStepComponentView(mLoginComponent.createView());
    }

    protected void nextToPersonalDetail() {
        // Updates the step indicator and the visible component together, so the two stay in step.
        mNavigationComponent.setItemSelected(1);
        selectItemNavigation(1);
    }

    protected void validateEmail() {
        Object data = mLoginComponent.getData();
        if (data != null && data instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) data;
            try {
                // getString throws when username is missing, and the catch then ends the method
                // before the loading indicator appears or a request is sent.
                String email = jsonObject.getString("username");

                GlobalLoading.getInstance().showLoading(true);

                CustomerModel customerModel = new CustomerModel();
                customerModel.addDataExtendUrl("isEmailAvailable");
                customerModel.addDataBody("customerEmail", email);
                customerModel.setMethod(Model.Method.POST);
                // The body is kept unparsed, so success compares the raw response text with true.
                customerModel.setShouldParseData(false);
                customerModel.setSuccessCallBack(new ModelSuccessCallBack() {
                    @Override
                    public void onSuccess() {
                        GlobalLoading.getInstance().showLoading(false);

                        // Any body other than exactly true, for example false, counts as the email
                        // being taken. The user is then sent to the log-in page once the toast's
                        // dialog is done.
                        if (customerModel.getOriginalData().equals("true")) {
                            nextToPersonalDetail();
                        } else {
                            String message = "A customer with the same email already exists in an associated website.";

                            Utils.showToast(message, 16, new ErrorDialogCallBack() {
                                @Override
                                public void done() {
                                    HashMap<String, Object> params = new HashMap<>();
                                    // The log-in page always receives type_open 2 here, whatever
                                    // mTypeOpen holds.
                                    params.put("type_open", 2);

                                    Manager.getInstance().openLoginPage(params);
                                }
                            });
                        }
                    }
                });
                customerModel.setFailCallBack(new ModelFailCallBack() {
                    @Override
                    public void onFail(com.bratedex.base.network.Error error) {
                        GlobalLoading.getInstance().showLoading(false);
                        Utils.showError(error);
                    }
                });
                customerModel.request();
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    protected void initPersonalDetailComponent() {
        mPersonalDetailComponent = new PersonalDetailRegisterComponent();
        mPersonalDetailComponent.setPosition(1);
        mPersonalDetailComponent.setCallback(new StepCallback() {
            @Override
            public void inputComplete(boolean isTheDataComplete, int position) {
                mNavigationComponent.notifyDataChanged(isTheDataComplete, position);
            }

            @Override
            public void nextAction() {
                nextToShippingDetail();
            }
        });
        mDelegate.addStepComponentView(mPersonalDetailComponent.createView());
    }

    protected void nextToShippingDetail() {
        mNavigationComponent.setItemSelected(2);
        selectItemNavigation(2);
    }

    protected void initShippingDetailComponent() {
        mShippingDetailComponent = new ShippingDetailRegisterComponent();
        mShippingDetailComponent.setPosition(2);
        mShippingDetailComponent.setTypeOpen(mTypeOpen);
        mShippingDetailComponent.setCallback(new StepCallback() {
            @Override
            public void inputComplete(boolean isTheDataComplete, int position) {
                mNavigationComponent.notifyDataChanged(isTheDataComplete, position);
            }

            @Override
            public void nextAction() {
                createCustomer();
            }
        });
        mDelegate.addStepComponentView(mShippingDetailComponent.createView());
    }

    /**
     * Sends nothing when getDataForCreateCustomer returns null. Otherwise it posts the body and
     * keeps the raw response so the welcome message can be read from it.
     */
    protected void createCustomer() {
        JSONObject dataBody = getDataForCreateCustomer();

        if (dataBody != null) {
            GlobalLoading.getInstance().showLoading(true);

            CustomerModel customerModel = new CustomerModel();
            customerModel.setMethod(Model.Method.POST);
            customerModel.setShouldParseData(false);
            customerModel.setDataBody(dataBody);
            customerModel.setSuccessCallBack(new ModelSuccessCallBack() {
                @Override
                public void onSuccess() {
                    // A body that convertToJSON cannot turn into an object yields null, which
                    // leaves mWellcomeMessage unchanged.
                    JSONObject response = Utils.convertToJSON(customerModel.getOriginalData());

                    if (response != null && response.has("extension_attributes")) {
                        try {
                            JSONObject extension_attributes = response.getJSONObject("extension_attributes");
                            if (extension_attributes != null && extension_attributes.has("register_success_message")) {
                                mWellcomeMessage = extension_attributes.getString("register_success_message");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Signs in with the username and password typed in the log-in step. Any
                    // exception while reading them shows a generic toast and skips the log-in.
                    try {
                        Object data = mLoginComponent.getData();
                        if (data != null && data instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) data;
                            String username = jsonObject.getString("username");
                            String password = jsonObject.getString("password");
                            loginAction(username, password);
                        }
                    } catch (Exception e) {
                        Utils.showToast("Something went wrong", 16);
                    }

                    // Hidden as soon as loginAction has started its request; the later log-in and
                    // customer steps run without the global loading indicator.
                    GlobalLoading.getInstance().showLoading(false);
                }
            });
            customerModel.setFailCallBack(new ModelFailCallBack() {
                @Override
                public void onFail(com.bratedex.base.network.Error error) {
                    GlobalLoading.getInstance().showLoading(false);

                    String message = error.getMessage();
                    Utils.showToast(Utils.validateString(message) ? message : "Something went wrong", 16);
                    // Re-enables the shipping step so the user can submit again after a failed
                    // creation.
                    mShippingDetailComponent.setClickable(true);
                }
            });
            customerModel.request();
        }
    }

    /**
     * Signs in through IntegrationModel. On success it stores the credentials in DataLocal and
     * continues with getCustomerInfo; on failure it only shows a toast, and the user stays on this
     * screen.
     */
    protected void loginAction(final String email, final String password) {
        JSONObject dataBody = new JSONObject();

        try {
            dataBody.put("username", email);
            dataBody.put("password", password);
        }catch (Exception e){}

        IntegrationModel integrationModel = new IntegrationModel();
        integrationModel.setDataBody(dataBody);
        integrationModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                DataLocal.saveUserInfo(email, password);

                getCustomerInfo();
            }
        });
        integrationModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                String message = error.getMessage();
                Utils.showToast(Utils.validateString(message) ? message : "Something went wrong");
            }
        });
        integrationModel.request();
    }

    /**
     * Loads the customer. When DataLocal holds a quote id, the cart is first assigned to the
     * customer; otherwise the cart quantity request is fired and nextPage runs at once.
     */
    protected void getCustomerInfo() {
        CustomerHelper helper = new CustomerHelper(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                if (Utils.validateString(DataLocal.getQuoteId())) {
                    assignCustomerToCart();
                } else {
                    // Because the helper gets null callbacks, nextPage does not wait for the
                    // quantity result.
                    new CustomerHelper(null, null).getQtyCartCustomer();

                    nextPage();
                }
            }
        }, new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                String message = error.getMessage();
                Utils.showToast(Utils.validateString(message) ? message : "Something went wrong");
            }
        });
        helper.getCustomerInfo();
    }

    /**
     * Assigns the stored cart to the signed-in customer, then refreshes the cart quantity and
     * moves on. A failure shows a toast and stops the flow here.
     */
    protected void assignCustomerToCart() {
        CustomerHelper helper = new CustomerHelper(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                new CustomerHelper(null, null).getQtyCartCustomer();

                nextPage();
            }
        }, new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                String message = error.getMessage();
                Utils.showToast(Utils.validateString(message) ? message : "Something went wrong");
            }
        });
        helper.assignCustomerToCart();
    }

    protected void nextPage() {
        String firebaseToken = DataLocal.getFirebaseToken();

        NotificationHelper helper = new NotificationHelper();
        // Registers the device for notifications with the stored Firebase token before any
        // navigation.
        helper.registerDevice(firebaseToken);

        if (mTypeOpen == 1) {
            // With mTypeOpen 1, a customer who already has an address goes straight to checkout;
            // otherwise the address form opens with type_open 4.
            if (Customer.getInstance().hasAddress()) {
                Manager.getInstance().openCheckoutFragment();
            } else {
                HashMap<String, Object> params = new HashMap<>();
                params.put("type_open", 4);
                Manager.getInstance().openAddressFragment(params);
            }
        } else {
            // The extras go on the current activity's intent before gotoMain, so the main screen
            // can read register_success and the welcome message.
            Manager.getInstance().getCurrentActivity().getIntent().putExtra("register_success", true);
            Manager.getInstance().getCurrentActivity().getIntent().putExtra("register_success_message", mWellcomeMessage);
            Manager.getInstance().gotoMain();
        }
    }

    /**
     * Builds {password, customer} from the three steps and returns null on any exception. One such
     * case is shipping data being present while the personal data has no firstname or lastname.
     */
    protected JSONObject getDataForCreateCustomer() {
        try {
            JSONObject result = new JSONObject();
            JSONObject customerJs = new JSONObject();

            Object userData = mLoginComponent.getData();
            if (userData != null && userData instanceof JSONObject) {
                JSONObject js = (JSONObject) userData;
                customerJs.put("email", js.getString("username"));

                result.put("password", js.getString("password"));
            }

            Object personalData = mPersonalDetailComponent.getData();
            if (personalData != null && personalData instanceof JSONObject) {
                // Personal fields are merged into the object that already holds the email.
                customerJs = Utils.mergeJSON(customerJs, (JSONObject) personalData);
            }

            Object addressData = mShippingDetailComponent.getData();
            if (addressData != null && addressData instanceof JSONObject) {
                JSONArray addresses = new JSONArray();

                JSONObject shippingJs = (JSONObject) addressData;
                // The address takes its name from the personal step.
                shippingJs.put("firstname", customerJs.getString("firstname"));
                shippingJs.put("lastname", customerJs.getString("lastname"));
                // Telephone moves from the customer into the address. It is also removed from the
                // customer when there is no address, so it is never sent at customer level.
                if (customerJs.has("telephone")) {
                    shippingJs.put("telephone", customerJs.getString("telephone")); //String | The customer's telephone number.
                    customerJs.remove("telephone");
                }
                shippingJs.put("default_billing", true);
                shippingJs.put("default_shipping", true);

                addresses.put(shippingJs);

                customerJs.put("addresses", addresses);
            } else {
                if (customerJs.has("telephone")) {
                    customerJs.remove("telephone");
                }
            }

            // Example: personal data {firstname Ann, lastname Lee, telephone 123, shoesize 42}
            // with a shipping address gives a customer with email, firstname and lastname. Its
            // addresses hold one entry with firstname Ann, lastname Lee, telephone 123 and
            // default_billing and default_shipping both true, and custom_attributes holds
            // [{attribute_code shoesize, value 42}].
            JSONArray customAttributes = new JSONArray();
            if (customerJs.has("shoesize")) {
                String shoesize = customerJs.getString("shoesize");
                customerJs.remove("shoesize");

                JSONObject custom_attributes = new JSONObject();
                custom_attributes.put("attribute_code", "shoesize");
                custom_attributes.put("value", shoesize);

                customAttributes.put(custom_attributes);
            }
            // custom_attributes is sent only when at least one attribute was collected.
            if (customAttributes.length() > 0) {
                customerJs.put("custom_attributes", customAttributes);
            }

            result.put("customer", customerJs);

            return result;
        } catch (Exception e){
            return null;
        }
    }

    @Override
    public void stop() {

    }

    /**
     * Must be called before start if the shipping component is to receive the value.
     */
    public void setTypeOpen(int typeOpen) {
        mTypeOpen = typeOpen;
    }

    /**
     * Required before start, because every init method adds its view through mDelegate.
     */
    public void setDelegate(RegisterDelegate delegate) {
        mDelegate = delegate;
    }
}
