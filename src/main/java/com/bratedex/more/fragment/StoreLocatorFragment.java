/*
 * Screen for the store locator: a container layout that StoreLocatorController fills through the
 * StoreLocatorDelegate callback. initController builds the controller, registers this fragment as
 * its delegate and starts it, and onDestroy stops it so location updates end with the screen. The
 * location request code is the value the controller passes when asking for permission.
 */
package com.bratedex.more.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bratedex.R;
import com.bratedex.base.event.EventManager;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.customer.fragment.MoreFragment;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;
import com.bratedex.more.controller.StoreLocatorController;
import com.bratedex.more.delegate.StoreLocatorDelegate;

public class StoreLocatorFragment extends BaseFragment implements StoreLocatorDelegate {

    protected LinearLayout llStoreLocator;
    /**
     * Passed by the controller as the request code of its location permission prompt.
     */
    public static int REQUEST_CODE_PERMISSION_LOCATION_STORE = 777;
    public static int REQUEST_CODE_PERMISSION_CALL = 778;


    public static StoreLocatorFragment newInstance() {
        Bundle args = new Bundle();
        StoreLocatorFragment fragment = new StoreLocatorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        llStoreLocator = rootView.findViewById(R.id.ll_store_locator);
    }

    @Override
    protected void initController() {
        // The delegate is set before start, since start can go straight to a request whose
        // callbacks call showStoreView.
        mController = new StoreLocatorController();
        ((StoreLocatorController) mController).setDelegate(this);
        mController.start();
    }


    @Override
    public void showStoreView(View storeView) {
        // Clearing first makes each load replace the previous list rather than stack below it; a
        // null view just empties the container.
        llStoreLocator.removeAllViews();
        if (storeView != null) {
            llStoreLocator.addView(storeView);
        }
    }

    @Override
    protected void setupMenu() {
        MenuBottom.getInstance().showMenu(false);
        MenuTop.getInstance().setTitlePage("STORE LOCATOR");
        MenuTop.getInstance().enableBackButton(true);
        MenuTop.getInstance().setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes to the home page and then shows MoreFragment under the tag
                // more_fragment, instead of going back.
                Manager.getInstance().openHomePage();
                MoreFragment.newInstance().show(Manager.getInstance().getFragmentManager(), "more_fragment");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mController != null) {
            // Removes the controller's location listener, if one was registered, before the screen
            // goes away.
            mController.stop();
        }
        MenuTop.getInstance().resetToDefault();
        EventManager.getInstance().unregisterEvent("store_locator");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_locator;
    }

    @Override
    protected String getPageName() {
        return "StoreLocator";
    }
}
