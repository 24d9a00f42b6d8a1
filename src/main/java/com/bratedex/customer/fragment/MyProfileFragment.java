/*
 * Shows the signed-in customer's profile from the Customer singleton: avatar, name and email, plus
 * rows that each ask Manager to open a related page. Logging out takes two steps. First, logout
 * PUTs a notification registration body for this device to the notification model's "register"
 * URL. Only when that succeeds does processLogout clear the customer, the login flag, the quote
 * and the saved user info, then show a dialog whose button returns to a cleared home page. If the
 * request fails, the error is shown and the customer stays logged in.
 */
package com.bratedex.customer.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.callback.ErrorDialogCallBack;
import com.bratedex.base.component.ErrorDialog;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.ImageLoader;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.Customer;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;
import com.bratedex.more.model.NotificationModel;

import org.json.JSONObject;

public class MyProfileFragment extends BaseFragment {

    public static MyProfileFragment newInstance(BaseData data) {
        MyProfileFragment tpMyProfileFragment = new MyProfileFragment();
        if (data != null) {
            Bundle bd = new Bundle();
            bd.putParcelable("data", data);
            tpMyProfileFragment.setArguments(bd);
        }
        return tpMyProfileFragment;
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_myprofile;
    }

    @Override protected String getPageName() {
        return "MyProfile";
    }

    @Override protected void initView() {
        ImageView imgAvatar = rootView.findViewById(R.id.img_avatar);
        // The avatar is loaded only when Customer holds a string that passes Utils.validateString;
        // otherwise the ImageView keeps its layout default.
        String avatar = Customer.getInstance().getAvatar();
        if (Utils.validateString(avatar)) {
            ImageLoader mImageLoader = new ImageLoader();
            // The avatar value's bytes are Base64-encoded with the DEFAULT flag and appended as
            // the last path segment of the image address.
            String urlAvatar = "https://www.storefront.example/viewfile/avatar/view/image/" + Base64.encodeToString(avatar.getBytes(), Base64.DEFAULT);
            Log.e("MyProfileFragment", "urlAvatar " + urlAvatar);
            mImageLoader.drawImage(imgAvatar, urlAvatar);
        }

        // Only validated parts are used. "Ann" and "Lee" give "ANN  LEE" with two spaces; a
        // missing first name gives "  LEE" with leading spaces; both missing leaves the text
        // empty.
        String name = "";
        String firstname = Customer.getInstance().getFirstname();
        String lastname = Customer.getInstance().getLastname();

        TextView tvName = rootView.findViewById(R.id.tv_name);
        if (Utils.validateString(firstname)) {
            name = firstname.toUpperCase();
        }

        if (Utils.validateString(lastname)) {
            name = name + "  " + lastname.toUpperCase();
        }
        tvName.setText(name);

        String email = Customer.getInstance().getEmail();
        TextView tvEmail = rootView.findViewById(R.id.tv_email);
        tvEmail.setText(email);

        TextView tvEditInfo = rootView.findViewById(R.id.tv_edit_info);
        tvEditInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editInfoAction();
            }
        });

        RelativeLayout rltTitanID = rootView.findViewById(R.id.rlt_titan_id);
        rltTitanID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTitanId();
            }
        });

        RelativeLayout rltOnlineOrders = rootView.findViewById(R.id.rlt_online_orders);
        rltOnlineOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOnlineOrders();
            }
        });

        RelativeLayout rltInStorePurchases = rootView.findViewById(R.id.rlt_instore_purchases);
        rltInStorePurchases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInStorePurchases();
            }
        });

        RelativeLayout rltAddressbook = rootView.findViewById(R.id.rlt_addressbook);
        rltAddressbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddressBook();
            }
        });

        TextView txtLogOut = rootView.findViewById(R.id.tv_log_out);
        // Keeps the existing paint flags and adds underline, so the label reads as a link.
        txtLogOut.setPaintFlags(txtLogOut.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    @Override protected void initController() {

    }

    @Override protected void initSwipeRefreshLayout() {
        super.initSwipeRefreshLayout();
        if (this.mSwipeRefreshLayout != null) { //disable refresh action
            this.mSwipeRefreshLayout.setEnabled(false);
        }
    }

    protected void editInfoAction() {
        Manager.getInstance().openEditInfoFragment();
    }

    protected void openTitanId() {
        Manager.getInstance().openTitanIDFragment();
    }

    protected void openOnlineOrders() {
        Manager.getInstance().openOnlineOrdersFragment();
    }

    protected void openInStorePurchases() {
        Manager.getInstance().openInStorePurchasesFragment();
    }

    protected void openAddressBook() {
        Manager.getInstance().openAddressBookFragment();
    }

    protected void logout() {
        // The loading overlay is shown before the device ID is read and is hidden by either
        // request callback.
        GlobalLoading.getInstance().showLoading(true);
        // ANDROID_ID is read through the current activity's content resolver and sent as deviceId,
        // so an activity must be present when logout runs.
        String deviceId = Settings.Secure.getString(Manager.getInstance().getCurrentActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        JSONObject jsonNotifications = new JSONObject();
        try {
            // The body sends this device's push token with userId set to 0; it goes out before any
            // local session state is cleared.
            jsonNotifications.put("userId", 0);
            jsonNotifications.put("deviceId", deviceId);
            jsonNotifications.put("firebaseToken", DataLocal.getFirebaseToken());
            jsonNotifications.put("deviceType", 1);

            NotificationModel mNotificationsModel = new NotificationModel();
            mNotificationsModel.addDataExtendUrl("register");
            mNotificationsModel.setDataBody(jsonNotifications);
            mNotificationsModel.setMethod(Model.Method.PUT);
            mNotificationsModel.setSuccessCallBack(new ModelSuccessCallBack() {
                @Override public void onSuccess() {
                    GlobalLoading.getInstance().showLoading(false);
                    // The local notification registration state is saved only after the server
                    // accepts the request, and logout continues only on this path.
                    DataLocal.saveTypeRegisterNotification(1);
                    processLogout();
                }
            });
            mNotificationsModel.setFailCallBack(new ModelFailCallBack() {
                @Override public void onFail(com.bratedex.base.network.Error error) {
                    // On failure nothing local is cleared, so the user remains logged in and can
                    // try again.
                    GlobalLoading.getInstance().showLoading(false);
                    Utils.showError(error);
                }
            });
            mNotificationsModel.request();
        } catch (Exception e) {

        }
    }

    /**
     * Clears local session state in this order: the customer singleton, the login flag, the quote
     * ID, the saved user info and the cart badge, then shows the confirmation.
     */
    protected void processLogout() {
        Customer.reset();
        DataLocal.IS_LOGGED_IN = false;
        DataLocal.saveQuoteId(null);
        DataLocal.saveUserInfo(null, null);
        MenuBottom.getInstance().updateQtyCart("");
        // The dialog appears only when the current activity exists and is not finishing.
        // Otherwise, state is still cleared but no navigation happens, because the home page is
        // opened only from the dialog's callback.
        if (Manager.getInstance().getCurrentActivity() != null && !Manager.getInstance().getCurrentActivity().isFinishing()) {
            ErrorDialog mCompleteLogout = new ErrorDialog(Manager.getInstance().getCurrentActivity(), "You have successfully log out of your account.");
            mCompleteLogout.setTextButton("ok");
            mCompleteLogout.setCallBack(new ErrorDialogCallBack() {
                @Override public void done() {
                    // The fragment stack is cleared before the home page opens, so home starts on
                    // an empty stack.
                    Manager.getInstance().clearFragment();
                    Manager.getInstance().openHomePage();
                }
            });
            mCompleteLogout.show();
        }
    }

    @Override protected void setupMenu() {
        MenuBottom.getInstance().showMenu(true);
        MenuTop.getInstance().resetToDefault();
        MenuTop.getInstance().enableBackButton(false);
        MenuTop.getInstance().setTitlePage("MY PROFILE");
        // Highlights the profile tab in the bottom navigation.
        MenuBottom.getInstance().updateNavigationBarState(R.id.navigation_profile);
        MenuTop.getInstance().enableSearch(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with enableSearch(true) in setupMenu, so search is switched off when this page
        // goes away.
        MenuTop.getInstance().enableSearch(false);
    }
}
