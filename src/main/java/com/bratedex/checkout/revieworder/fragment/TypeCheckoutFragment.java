/*
 * Offers three routes before checkout: continue as a guest, log in, or register. The login and
 * register pages receive a map with "type_open" set to 1, while the guest route opens guest
 * checkout directly. Nothing is loaded, so the controller step is empty. The top menu turns
 * transparent with "Cart" as the pre-title, and the bottom menu is hidden.
 */
package com.bratedex.checkout.revieworder.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

import java.util.HashMap;

public class TypeCheckoutFragment extends BaseFragment {
    public static TypeCheckoutFragment newInstance() {
        return new TypeCheckoutFragment();
    }

    @Override
    protected void initController() {

    }

    @Override
    protected void initView() {
        Button btnGuest = (Button) rootView.findViewById(R.id.btn_continue_as_guest);
        btnGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Manager.getInstance().openGuestCheckoutFragment();
            }
        });

        Button btnLogin = (Button) rootView.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "type_open" = 1 is passed to the login page, which decides its meaning.
                HashMap<String, Object> map = new HashMap<>();
                map.put("type_open", 1);
                Manager.getInstance().openLoginPage(map);
            }
        });

        RelativeLayout rlRegister = (RelativeLayout) rootView.findViewById(R.id.rlt_register);
        rlRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The register page receives the same "type_open" value as the login page.
                HashMap<String, Object> map = new HashMap<>();
                map.put("type_open", 1);
                Manager.getInstance().openRegisterPage(map);
            }
        });
    }

    @Override
    protected void initSwipeRefreshLayout() {
        super.initSwipeRefreshLayout();
        // Pull-to-refresh stays off because there is nothing to reload.
        mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    protected void setupMenu() {
        MenuTop.getInstance().resetToDefault();
        // The title is cleared and "Cart" is shown as the pre-title, next to the enabled back
        // button.
        MenuTop.getInstance().changeToTransparent();
        MenuTop.getInstance().setPreTitle("Cart");
        MenuTop.getInstance().setTitlePage(null);
        MenuTop.getInstance().enableBackButton(true);

        MenuBottom.getInstance().showMenu(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_type_checkout;
    }

    @Override
    protected String getPageName() {
        return "TypeCheckout";
    }
}
