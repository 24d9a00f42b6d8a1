/*
 * Hosts the guest checkout page. After the view is built, initController creates a
 * GuestCheckoutController once, or reuses and resumes the existing one, and the controller adds
 * views through the delegate: navigation views go into one container and step form views into
 * another. Pull-to-refresh is disabled and the top menu shows the guest title with back enabled.
 */
package com.bratedex.checkout.revieworder.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.checkout.revieworder.controller.GuestCheckoutController;
import com.bratedex.checkout.revieworder.delegate.GuestCheckoutDelegate;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

public class GuestCheckoutFragment extends BaseFragment implements GuestCheckoutDelegate {

    protected LinearLayout llNavigations, llContainerForm;

    public static GuestCheckoutFragment newInstance(BaseData baseData) {
        GuestCheckoutFragment pageFragment = new GuestCheckoutFragment();
        if (baseData != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", baseData);
            pageFragment.setArguments(bundle);
        }
        return pageFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guest_checkout;
    }

    @Override
    protected String getPageName() {
        return "GuestCheckout";
    }

    @Override
    protected void initView() {
        llNavigations = (LinearLayout) rootView.findViewById(R.id.ll_navigation);
        llContainerForm = rootView.findViewById(R.id.ll_container_form);
    }

    @Override
    protected void initSwipeRefreshLayout() {
        super.initSwipeRefreshLayout();
        mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    protected void initController() {
        // The delegate is set before start on first creation and again before resume, so views
        // from the reused controller reach this fragment's containers.
        if (mController == null) {
            mController = new GuestCheckoutController();
            ((GuestCheckoutController) mController).setDelegate(this);
            mController.start();
        } else {
            ((GuestCheckoutController) mController).setDelegate(this);
            mController.resume();
        }
    }

    @Override
    protected void setupMenu() {
        MenuTop.getInstance().resetToDefault();
        MenuBottom.getInstance().showMenu(false);
        MenuTop.getInstance().setTitlePage("GUEST CHECKOUT");
        MenuTop.getInstance().enableBackButton(true);
    }

    @Override
    public void addNavigationView(View view) {
        if (view != null) {
            // The view must not already have a parent, since ViewGroup.addView rejects such a
            // child; unlike the logged-in page, no detach is done here.
            llNavigations.addView(view);
        }
    }

    @Override
    public void addStepComponentView(View view) {
        if (view != null) {
            // Steps are appended in call order, so the form shows them in the order the controller
            // adds them.
            llContainerForm.addView(view);
        }
    }
}
