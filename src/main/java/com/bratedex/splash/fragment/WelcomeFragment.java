/*
 * Splash fragment: its menu setup makes the top bar transparent with search and title hidden.
 * Creating its controller immediately starts WelcomeController, whose callbacks decide where the
 * app goes next, so the view itself needs no setup.
 */
package com.bratedex.splash.fragment;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.menu.top.MenuTop;
import com.bratedex.splash.controller.WelcomeController;

public class WelcomeFragment extends BaseFragment {

    @Override
    protected void setupMenu() {
        MenuTop.getInstance().changeToTransparent();
        MenuTop.getInstance().enableSearch(false);
        MenuTop.getInstance().enableTitlePage(false);
    }

    @Override
    protected void initController() {
        mController = new WelcomeController();
        mController.start();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_welcome;
    }

    @Override
    protected String getPageName() {
        return "Welcome";
    }
}
