/*
 * Hosts the login screen: LoginController builds the login view and hands it back through
 * addLoginView, which places it in ll_container. How the page was opened is read from the
 * "type_open" argument and passed to the controller. For the RSVP case, the product_sku and
 * pre_title arguments are forwarded as well. The register link opens the registration page and
 * carries forward whether the user came from checkout.
 */
package com.bratedex.customer.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.customer.controller.LoginController;
import com.bratedex.customer.delegate.LoginDelegate;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

import java.util.HashMap;

public class LoginFragment extends BaseFragment implements LoginDelegate {

    protected LinearLayout llContainer;

    public static LoginFragment newInstance(BaseData data) {
        LoginFragment tpLoginFragment = new LoginFragment();
        if (data != null) {
            Bundle bd = new Bundle();
            bd.putParcelable("data", data);
            tpLoginFragment.setArguments(bd);
        }
        return tpLoginFragment;
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override protected void initView() {
        TextView txtRegister = rootView.findViewById(R.id.tv_register_here);
        // ORs in the underline flag, keeping the TextView's existing paint flags, so the label
        // reads as a link.
        txtRegister.setPaintFlags(txtRegister.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerAction();
            }
        });

        this.llContainer = rootView.findViewById(R.id.ll_container);
    }

    @Override protected void initSwipeRefreshLayout() {
        super.initSwipeRefreshLayout();
        if (this.mSwipeRefreshLayout != null) { //disable refresh action
            this.mSwipeRefreshLayout.setEnabled(false);
        }
    }

    protected void registerAction() {
        HashMap<String, Object> data = new HashMap<>();
        // Only checkout is passed through; every other open type becomes OPEN_FOR_CUSTOMER. For
        // example, OPEN_FOR_RSVP (4) becomes 2 for the register page.
        if (getTypeOpen() == TYPE.OPEN_FOR_CHECKOUT) {
            data.put("type_open", TYPE.OPEN_FOR_CHECKOUT);
        } else {
            data.put("type_open", TYPE.OPEN_FOR_CUSTOMER);
        }
        Manager.getInstance().openRegisterPage(data);
    }

    @Override
    protected void initController() {
        // A new controller is built on each call; the delegate, the open type and any RSVP extras
        // are all set before start, which is the last step.
        this.mController = new LoginController();
        ((LoginController) this.mController).setDelegate(this);
        int type = getTypeOpen();
        ((LoginController) this.mController).setTypeOpen(type);
        if (type == TYPE.OPEN_FOR_RSVP) { //RSVP
            ((LoginController) this.mController).addExtraData("product_sku", getValueWithKey("product_sku"));
            ((LoginController) this.mController).addExtraData("pre_title", getValueWithKey("pre_title"));
        }
        this.mController.start();
    }

    @Override protected void setupMenu() {
        MenuTop.getInstance().resetToDefault();
        MenuTop.getInstance().changeToTransparent();
        MenuTop.getInstance().enableBackButton(true);
        MenuTop.getInstance().setPreTitle("Back");
        MenuTop.getInstance().enableSearch(false);
        MenuTop.getInstance().enableTitlePage(false);
        MenuBottom.getInstance().showMenu(false);
    }

    @Override public void addLoginView(View viewLogin) {
        // Clears the container first, so a second call replaces the previous login view instead of
        // stacking it.
        this.llContainer.removeAllViews();
        this.llContainer.addView(viewLogin);
    }

    /**
     * Falls back to OPEN_FOR_CHECKOUT when "type_open" is absent or is not an Integer, so a page
     * opened without arguments behaves as the checkout login.
     */
    protected int getTypeOpen() {
        Object type = getValueWithKey("type_open");
        if (type != null && type instanceof Integer) {
            return (int) type;
        } else {
            return TYPE.OPEN_FOR_CHECKOUT;
        }
    }

    @Override protected String getPageName() {
        return "LogIn";
    }

    /**
     * Integer codes for how the login page was opened; callers store one under "type_open" and
     * getTypeOpen reads it back.
     */
    public interface TYPE {

        int OPEN_FOR_CHECKOUT = 1;
        int OPEN_FOR_CUSTOMER = 2;
        int OPEN_FOR_MY_PROFILE = 3;
        int OPEN_FOR_RSVP = 4;
        int OPEN_FOR_TITAN_ACCESS = 5;
        int OPEN_FOR_GUEST_LOGIN = 6;
    }
}
