/*
 * Entry screen where a visitor who is not logged in chooses to log in, register or continue as a
 * guest. Login and register both open their pages with type_open set to 2. Continue-as-guest goes
 * straight to the main screen. The page turns off pull-to-refresh and shows a transparent top menu
 * with no search, title or back button.
 */
package com.bratedex.customer.fragment;

import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.menu.top.MenuTop;

import java.util.HashMap;

public class TypeVisitorFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_type_visitor;
    }

    @Override
    protected String getPageName() {
        return "TypeVisitor";
    }

    @Override
    protected void initController() {

    }

    @Override
    protected void initView() {
        Button btnLogin = rootView.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,Object> data = new HashMap<>();
                data.put("type_open", 2);
                Manager.getInstance().openLoginPage(data);
            }
        });

        Button btnContinueGuest = rootView.findViewById(R.id.btn_continue_as_guest);
        btnContinueGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Manager.getInstance().gotoMain();
            }
        });

        TextView tvRegister = rootView.findViewById(R.id.tv_register_here);
        // The OR keeps the existing paint flags and adds underlining.
        tvRegister.setPaintFlags(tvRegister.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("type_open", 2);
                Manager.getInstance().openRegisterPage(data);
            }
        });
    }

    @Override
    protected void initSwipeRefreshLayout() {
        // The base class sets up the layout first. The null check covers layouts that have no
        // refresh container, and otherwise refresh is disabled.
        super.initSwipeRefreshLayout();
        if(mSwipeRefreshLayout != null){
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void setupMenu() {
        // Only the parts listed here are changed; the rest of the top menu keeps whatever state it
        // already had.
        MenuTop.getInstance().changeToTransparent();

        MenuTop.getInstance().enableSearch(false);
        MenuTop.getInstance().enableTitlePage(false);
        MenuTop.getInstance().enableBackButton(false);

        MenuTop.getInstance().setPreTitle(null);
    }
}
