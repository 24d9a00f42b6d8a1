/*
 * Home screen fragment that configures the top and bottom menus for the home page and shows the
 * components HomeController delivers inside a LinearLayout. On first use, initController creates
 * and starts the controller. When a controller already exists, it re-attaches this fragment and
 * calls resume, which rebuilds the views from data already loaded without a new request.
 */
package com.bratedex.home.fragment;

import android.widget.LinearLayout;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.home.controller.HomeController;
import com.bratedex.home.delegate.HomeDelegate;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements HomeDelegate {

    protected LinearLayout llHome;

    @Override
    protected int getLayoutId() {

        return R.layout.fragment_home;

    }

    @Override
    protected void setupMenu() {

        MenuTop.getInstance().resetToDefault();
        MenuTop.getInstance().enableBackButton(false);
        MenuTop.getInstance().enableSearch(true);
        MenuTop.getInstance().setPreTitle(null);
        MenuTop.getInstance().setTitlePage("TITAN");

        MenuBottom.getInstance().showMenu(true);
        MenuBottom.getInstance().updateNavigationBarState(R.id.navigation_home);

    }

    @Override
    protected void initView() {

        // Must run before addComponents, which writes into llHome.
        llHome = rootView.findViewById(R.id.ll_home);

    }

    @Override
    protected String getPageName() {

        return "Home";

    }

    @Override
    protected void initController() {

        if (mController == null) {

            mController = new HomeController();
            ((HomeController) mController).setDelegate(this);
            mController.start();

        } else {

            ((HomeController) mController).setDelegate(this);
            mController.resume();

        }
    }

    @Override
    public void addComponents(ArrayList<BaseComponent> list) {

        // Existing views are removed first, so each call replaces the page instead of appending to
        // it; a null or empty list leaves the page blank.
        llHome.removeAllViews();

        if (list != null && list.size() > 0) {

            for (int i = 0; i < list.size(); i++) {

                BaseComponent component = list.get(i);
                llHome.addView(component.createView());

            }
        }
    }

}
