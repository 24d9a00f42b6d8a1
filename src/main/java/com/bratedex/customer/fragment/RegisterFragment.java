/*
 * Hosts the registration screen. RegisterController builds the content and calls back through
 * RegisterDelegate to add navigation views to ll_navigation and step views to ll_container_form.
 * The open type read from the arguments is handed to the controller before it starts, and
 * pull-to-refresh is disabled.
 */
package com.bratedex.customer.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.customer.controller.RegisterController;
import com.bratedex.customer.delegate.RegisterDelegate;
import com.bratedex.menu.top.MenuTop;

public class RegisterFragment extends BaseFragment implements RegisterDelegate{
    protected LinearLayout llNavigations;
    protected LinearLayout llContainerForm;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    protected void initController() {
        // A new controller is created on every call, and its delegate and open type are set before
        // start so they are in place when it begins.
        mController = new RegisterController();
        ((RegisterController) mController).setDelegate(this);
        ((RegisterController) mController).setTypeOpen(getTypeOpen());
        mController.start();
    }

    @Override
    protected void initView() {
        llNavigations = (LinearLayout) rootView.findViewById(R.id.ll_navigation);
        llContainerForm = (LinearLayout) rootView.findViewById(R.id.ll_container_form);
    }

    @Override
    protected void initSwipeRefreshLayout() {
        super.initSwipeRefreshLayout();

        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    protected void setupMenu() {
        MenuTop.getInstance().resetToDefault();
        MenuTop.getInstance().enableSearch(false);
        MenuTop.getInstance().setTitlePage("REGISTER");
        MenuTop.getInstance().enableBackButton(true);
    }

    @Override
    protected String getPageName() {
        return "Register";
    }

    @Override
    public void addNavigationView(View view) {
        // Null views are ignored; any other view is appended after those already added, and
        // addStepComponentView follows the same rule.
        if (view != null) {
            llNavigations.addView(view);
        }
    }

    @Override
    public void addStepComponentView(View view) {
        if (view != null) {
            llContainerForm.addView(view);
        }
    }

    /**
     * Returns the "type_open" argument when it is an Integer, and OPEN_FOR_CHECKOUT when it is
     * missing or of another type.
     */
    protected int getTypeOpen(){
        Object object = getValueWithKey("type_open");

        if(object != null && object instanceof Integer){
            return (int)object;
        }

        return TYPE.OPEN_FOR_CHECKOUT;
    }

    public static RegisterFragment newInstance(BaseData data){
        RegisterFragment fragment = new RegisterFragment();

        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", data);

            fragment.setArguments(bundle);
        }

        return fragment;
    }

    /**
     * Open-type values handed to RegisterController; OPEN_FOR_CHECKOUT is also the default that
     * getTypeOpen returns.
     */
    public interface TYPE {
        int OPEN_FOR_CHECKOUT = 1;
        int OPEN_FOR_CUSTOMER = 2;
    }
}
