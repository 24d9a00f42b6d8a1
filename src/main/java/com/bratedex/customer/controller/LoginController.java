/*
 * Runs the login screen in a fixed chain of steps. It shows a login component, sends the
 * component's data through the integration model, loads the customer, registers notifications when
 * needed, attaches the customer to an existing cart, and finally navigates according to mTypeOpen.
 * Each network step starts the next one only from its success callback. If a step fails, a toast
 * is shown and the login component is made clickable again so the user can retry. setDelegate must
 * be called before start; setTypeOpen and setExtraData must be called before login completes if a
 * non-default destination is wanted.
 */
package com.bratedex.customer.controller;

import android.view.View;

import com.bratedex.base.controller.BaseController;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.checkout.revieworder.callback.StepCallback;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.customer.component.LoginComponent;
import com.bratedex.customer.delegate.LoginDelegate;
import com.bratedex.customer.entity.Customer;
import com.bratedex.customer.fragment.LoginFragment;
import com.bratedex.customer.helper.CustomerHelper;
import com.bratedex.customer.model.IntegrationModel;
import com.bratedex.more.helper.NotificationHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginController extends BaseController {
    protected LoginDelegate mDelegate;
    protected LoginComponent mLoginComponent;

    /**
     * Chooses where nextPage goes after login. The default value 2 matches none of the explicit
     * branches, so it ends in gotoMain.
     */
    protected int mTypeOpen = 2;
    /**
     * Read only by the type 4 branch, which expects String values under pre_title and product_sku.
     */
    protected HashMap<String, Object> mExtraData = new HashMap<>();

    @Override
    public void start() {
        mLoginComponent = new LoginComponent();
        // Only nextAction does anything here; it is how the component triggers the login request.
        mLoginComponent.setCallback(new StepCallback() {
            @Override
            public void inputComplete(boolean isComplete, int step) {
            }

            @Override
            public void nextAction() {
                loginAction();
            }
        });
        View loginView = mLoginComponent.createView();
        mDelegate.addLoginView(loginView);
        mLoginComponent.setVisible(true);
    }


    @Override
    public void stop() {

    }

    protected void loginAction() {
        // Any data that is not a JSONObject, including null, is ignored and no request is sent.
        Object data = mLoginComponent.getData();
        if (data != null && data instanceof JSONObject) {
            // Cookies are cleared and the global overlay is shown before the request; each
            // callback hides the overlay again.
            Manager.getInstance().clearCookie();
            GlobalLoading.getInstance().showLoading(true);
            final JSONObject json = (JSONObject) data;
            IntegrationModel integrationModel = new IntegrationModel();
            integrationModel.setDataBody(json);
            integrationModel.setSuccessCallBack(new ModelSuccessCallBack() {
                @Override
                public void onSuccess() {
                    try {
                        // If either key is missing, the JSONException is only printed and the flow
                        // still goes on to getCustomerInfo.
                        DataLocal.saveUserInfo(
                                json.getString("username"),
                                json.getString("password"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GlobalLoading.getInstance().showLoading(false);
                    // The overlay is already hidden at this point, so the customer, cart and
                    // navigation steps run without it.
                    getCustomerInfo();
                }
            });
            integrationModel.setFailCallBack(new ModelFailCallBack() {
                @Override
                public void onFail(com.bratedex.base.network.Error error) {
                    String message = error.getMessage();
                    // Falls back to a generic message when the error text does not pass
                    // validateString.
                    if (!Utils.validateString(message)) {
                        message = "Something went wrong";
                    }
                    Utils.showToast(message, 16);

                    mLoginComponent.setClickable(true);
                    GlobalLoading.getInstance().showLoading(false);
                }
            });
            integrationModel.request();
        }
    }

    protected void getCustomerInfo() {
        CustomerHelper customerHelper = new CustomerHelper(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {

                // Works as a run-once guard: 2 is saved first and registration runs only when the
                // stored value is not already 2.
                if (DataLocal.getTypeRegisterNotification() != 2) {
                    DataLocal.saveTypeRegisterNotification(2);
                    NotificationHelper notificationHelper = new NotificationHelper();
                    notificationHelper.register();
                }

                // With a stored quote id, the cart is first assigned to the customer. In both
                // paths the cart quantity is then requested and nextPage runs.
                if (Utils.validateString(DataLocal.getQuoteId())) {
                    assignCustomerToCart();
                } else {
                    // The quantity helper gets no callbacks, so nextPage runs without waiting for
                    // its result.
                    new CustomerHelper(null, null).getQtyCartCustomer();
                    nextPage();
                }
            }
        }, new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                Utils.showToast(error.getMessage());
                mLoginComponent.setClickable(true);
            }
        });
        customerHelper.getCustomerInfo();
    }

    protected void assignCustomerToCart() {
        CustomerHelper customerHelper = new CustomerHelper(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                new CustomerHelper(null, null).getQtyCartCustomer();
                nextPage();
            }
        }, new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                Utils.showToast(error.getMessage());
                mLoginComponent.setClickable(true);
            }
        });
        customerHelper.assignCustomerToCart();
    }

    protected void nextPage() {
        // Type 1 pops two pages and removes the login fragment. It then opens checkout if the
        // customer has an address, or otherwise the address screen with type_open set to 4.
        if (mTypeOpen == 1) {
            if (Customer.getInstance().hasAddress()) {
                Manager.getInstance().backToPreviousPage();
                Manager.getInstance().backToPreviousPage();
                removeLoginFragment();
                Manager.getInstance().openCheckoutFragment();
            } else {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("type_open", 4);
                Manager.getInstance().backToPreviousPage();
                Manager.getInstance().backToPreviousPage();
                removeLoginFragment();
                Manager.getInstance().openAddressFragment(hashMap);
            }
        } else if (mTypeOpen == 3) {
            // Type 3 removes the login fragment and opens the profile screen.
            removeLoginFragment();
            Manager.getInstance().openMyProfileFragment();
        } else if (mTypeOpen == 4) {
            //After login flow
            String preTitle = (String) mExtraData.get("pre_title");
            // Type 4 passes the stored title and SKU to the RSVP screen after popping the login
            // fragment. A missing key yields null, and a non-String value fails the cast.
            String productSku = (String) mExtraData.get("product_sku");

            String loginFragment = LoginFragment.class.getName();
            Manager.getInstance().popBackStack(loginFragment);

            removeLoginFragment();
            Manager.getInstance().openRSVPFragment(productSku, preTitle);
        } else if (mTypeOpen == 5) {
            // Type 5 removes the login fragment and opens the Titan access screen; type 6 only
            // goes back one page.
            removeLoginFragment();
            Manager.getInstance().openTitanAccessFragment();
        } else if (mTypeOpen == 6) {
            Manager.getInstance().backToPreviousPage();
        } else {
            // Any other value, including the default 2, returns to the main screen.
            Manager.getInstance().gotoMain();
        }
    }

    protected void removeLoginFragment() {
        String loginFragment = LoginFragment.class.getName();
        Manager.getInstance().popBackStack(loginFragment);
    }

    public void setDelegate(LoginDelegate delegate) {
        mDelegate = delegate;
    }

    public void setTypeOpen(int type) {
        mTypeOpen = type;
    }

    public void setExtraData(HashMap<String, Object> hashMap) {
        // Keeps the caller's map itself, so later addExtraData calls write into that same map.
        mExtraData = hashMap;
    }

    public void addExtraData(String key, Object value) {
        mExtraData.put(key, value);
    }
}
