/*
 * Shows a logged-in customer's Titan Access items in a single-column vertical list, or a login
 * prompt for guests. TitanAccessController delivers the items through the showTitanAccess delegate
 * callback. An empty result swaps the list for a coming-soon panel; customers who are not yet
 * subscribed also get a subscribe button there. That button sends the whole customer record back
 * with is_subscribed set, then shows a success dialog that returns to the previous page.
 * initController uses rcvTitanAccess, which initView assigns only when logged in, and both methods
 * branch on the same DataLocal.IS_LOGGED_IN flag.
 */
package com.bratedex.customer.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratedex.R;
import com.bratedex.base.callback.SuccessDialogCallBack;
import com.bratedex.base.component.SuccessDialog;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.customer.adapter.TitanAccessAdapter;
import com.bratedex.customer.controller.TitanAccessController;
import com.bratedex.customer.delegate.TitanAccessDelegate;
import com.bratedex.customer.entity.Customer;
import com.bratedex.customer.model.CustomerModel;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitanAcessFragment extends BaseFragment implements TitanAccessDelegate {

    /**
     * Assigned only in the logged-in branch of initView, so it stays null for guests; every method
     * that touches it runs only for logged-in customers.
     */
    protected RecyclerView rcvTitanAccess;

    /**
     * Built lazily by showTitanAccess on the first non-empty list and reused for every later list.
     */
    protected TitanAccessAdapter mAdapter;

    public static TitanAcessFragment newInstance(){
        // The page takes no parameters, so the argument bundle is always empty.
        Bundle args = new Bundle();
        TitanAcessFragment fragment = new TitanAcessFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_titan_acess;
    }

    @Override
    protected String getPageName() {
        return "TitanAccess";
    }

    @Override
    protected void initView() {
        if (DataLocal.IS_LOGGED_IN) {
            rcvTitanAccess = rootView.findViewById(R.id.rcv_titan_acess);
            // A GridLayoutManager with a span count of 1 lays items out as a plain one-per-row
            // vertical list.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            rcvTitanAccess.setLayoutManager(layoutManager);
            // Cleared so the next non-empty result builds a new adapter and attaches it to this
            // freshly found view.
            mAdapter = null;
        } else {
            rootView.findViewById(R.id.ll_not_login).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLoginPage();
                }
            });
        }
    }

    protected void openLoginPage() {
        HashMap<String, Object> data = new HashMap<>();
        // Same key that TypeVisitorFragment sends to the login and register pages, but with 5
        // instead of 2.
        data.put("type_open", 5);
        Manager.getInstance().openLoginPage(data);
    }

    @Override
    protected void initController() {
        if (DataLocal.IS_LOGGED_IN) {
            // The delegate is set before start() so that results reach showTitanAccess.
            mController = new TitanAccessController();
            ((TitanAccessController) mController).setDelegate(this);
            mController.start();

            // Scroll events on the list go to the controller's own listener.
            rcvTitanAccess.setOnScrollListener(((TitanAccessController)mController).getScrollListener());
        }
    }

    @Override
    public void showTitanAccess(ArrayList<Entity> list) {
        // A null list and a zero-length list are handled the same way, as "nothing to show yet".
        if (list == null || list.size() <= 0) {
            rcvTitanAccess.setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_coming_soon).setVisibility(View.VISIBLE);

            // Already-subscribed customers get the notification hint and a single back button.
            // Everyone else gets the two-button row with subscribe and back.
            if (Customer.getInstance().isSubscribe()) {
                ((TextView)rootView.findViewById(R.id.tv_subscribe)).setText("Turn on app notifications to be the first to know.");

                Button btnBack = rootView.findViewById(R.id.btn_back_alone);
                btnBack.setVisibility(View.VISIBLE);
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Manager.getInstance().backToPreviousPage();
                    }
                });

            } else {
                rootView.findViewById(R.id.ll_two_buttons).setVisibility(View.VISIBLE);

                rootView.findViewById(R.id.btn_subscribe).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        subscribe();
                    }
                });
                rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Manager.getInstance().backToPreviousPage();
                    }
                });
            }

        } else {
            // Shown again explicitly, since an earlier empty result sets the list to GONE.
            rcvTitanAccess.setVisibility(View.VISIBLE);
            if (mAdapter == null) {
                mAdapter = new TitanAccessAdapter();
                rcvTitanAccess.setAdapter(mAdapter);
            }
            // Later calls only replace the adapter's list and redraw it in full.
            mAdapter.setListProducts(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    protected void subscribe() {
        // A null body skips the request entirely, with no loading overlay and no message. This
        // happens when there is no customer JSON or the JSON could not be built.
        JSONObject bodyData = getDataUpdateCustomer();

        if (bodyData != null) {
            // The overlay is switched off in both the success callback and the failure callback.
            GlobalLoading.getInstance().showLoading(true);

            CustomerModel mModel = new CustomerModel();
            // The customer ID is appended to the request URL, and the record is sent as a PUT
            // using the EXTENSION token type.
            mModel.addDataExtendUrl(Customer.getInstance().getID());
            mModel.setTypeToken(Model.TypeToken.EXTENSION);
            mModel.setMethod(Model.Method.PUT);
            mModel.setDataBody(bodyData);
            mModel.setSuccessCallBack(new ModelSuccessCallBack() {
                @Override
                public void onSuccess() {
                    GlobalLoading.getInstance().showLoading(false);
                    showSuccessDialog();
                }
            });
            mModel.setFailCallBack(new ModelFailCallBack() {
                @Override
                public void onFail(com.bratedex.base.network.Error error) {
                    GlobalLoading.getInstance().showLoading(false);
                    String message = error.getMessage();
                    // Uses the generic text when the server message fails Utils.validateString,
                    // for example when it is null.
                    Utils.showToast(!Utils.validateString(message) ? "Something went wrong" : message);
                }
            });
            mModel.request();
        }
    }

    // Builds the customer update body with the newsletter subscription turned on
    protected JSONObject getDataUpdateCustomer() {
        JSONObject dataCustomer = Customer.getInstance().getJSON();
        if (dataCustomer != null) {
            JSONObject extensionAttributes = new JSONObject();
            try {
                // The flag is sent as the string "1", not as a number or boolean.
                extensionAttributes.put("is_subscribed", "1");
                dataCustomer.put("extension_attributes", extensionAttributes);

                // org.json's getJSONArray throws when "addresses" is missing or is not an array.
                // The catch below then returns null, so subscribe does nothing.
                JSONArray addresses = dataCustomer.getJSONArray("addresses");
                if (addresses != null && addresses.length() > 0) {
                    JSONArray listUpdateAddress = new JSONArray();
                    for (int i = 0; i < addresses.length(); i++) {
                        JSONObject objectAddress = addresses.getJSONObject(i);
                        // Each address is re-sent with its future_reference key removed.
                        objectAddress.remove("future_reference");
                        listUpdateAddress.put(objectAddress);
                    }
                    dataCustomer.put("addresses", listUpdateAddress);
                }
                // The result has the shape {"customer": {...record..., "extension_attributes":
                // {"is_subscribed": "1"}}}.
                JSONObject bodyData = new JSONObject();
                bodyData.put("customer", dataCustomer);
                return bodyData;
            } catch (JSONException e) {
                // Any JSON error falls through to return null.
                e.printStackTrace();
            }
        }
        return null;
    }

    protected void showSuccessDialog() {
        SuccessDialog dialog = new SuccessDialog(Manager.getInstance().getCurrentActivity());
        dialog.setMessage("Thank you for subscribing to our newsletter.".toUpperCase());
        // The email is wrapped in <strong> markup inside the content text.
        dialog.setContent("You will now be receiving emails from us at <strong>" + Customer.getInstance().getEmail() + "</strong>");
        dialog.setShowIcon(false);
        // Closing and confirming both leave this page.
        dialog.setCallBack(new SuccessDialogCallBack() {
            @Override
            public void close() {
                Manager.getInstance().backToPreviousPage();
            }

            @Override
            public void done() {
                Manager.getInstance().backToPreviousPage();
            }
        });
        dialog.show();

        // Window changes are applied after show(). Together with BOTTOM gravity, y lifts the
        // dialog 70dp above the bottom edge and stretches it to full width.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.y = Utils.dpToPx(70);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void setupMenu() {
        // Resets the top menu to its defaults first, so the settings below are not mixed with
        // another page's.
        MenuTop.getInstance().resetToDefault();
        MenuBottom.getInstance().showMenu(false);

        MenuTop.getInstance().setTitlePage("TITAN ACCESS");
        MenuTop.getInstance().enableBackButton(true);
        MenuTop.getInstance().setPreTitle(null);

        MenuTop.getInstance().setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Manager.getInstance().backToPreviousPage();
            }
        });
    }
}
