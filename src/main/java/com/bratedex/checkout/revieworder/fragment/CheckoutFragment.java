/*
 * Hosts the logged-in checkout page. The fragment is created with BaseData in its arguments, and
 * initController reads optional shipping and billing addresses from that data and passes them to a
 * CheckoutController before starting it. The controller then pushes its views back through
 * addComponentView into one vertical container. On later passes the existing controller is reused
 * and resumed, not rebuilt.
 */
package com.bratedex.checkout.revieworder.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bratedex.R;
import com.bratedex.base.event.EventManager;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.checkout.revieworder.controller.CheckoutController;
import com.bratedex.checkout.revieworder.delegate.CheckoutDelegate;
import com.bratedex.customer.entity.Address;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

public class CheckoutFragment extends BaseFragment implements CheckoutDelegate {

    protected LinearLayout llCheckout;

    public static CheckoutFragment newInstance(BaseData baseData) {
        CheckoutFragment pageFragment = new CheckoutFragment();
        // With null data no arguments are set, so both address lookups later return null.
        if (baseData != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", baseData);
            pageFragment.setArguments(bundle);
        }
        return pageFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_checkout;
    }

    @Override
    protected String getPageName() {
        return "Checkout";
    }

    @Override
    protected void initView() {
        llCheckout = (LinearLayout) rootView.findViewById(R.id.ll_checkout);
    }

    /**
     * Pull-to-refresh is turned off for the whole checkout page.
     */
    @Override
    protected void initSwipeRefreshLayout() {
        super.initSwipeRefreshLayout();
        mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    protected void initController() {
        // Addresses must be handed over before start so the controller begins with them; a missing
        // or wrongly typed address is simply not set.
        if (mController == null) {
            mController = new CheckoutController();
            ((CheckoutController) mController).setDelegate(this);
            Address shippingAddress = getShippingAddress();
            if (shippingAddress != null) {
                ((CheckoutController) mController).setCurrentShippingAddress(shippingAddress);
            }
            Address billingAddress = getBillingAddress();
            if (billingAddress != null) {
                ((CheckoutController) mController).setCurrentBillingAddress(billingAddress);
            }
            mController.start();
        } else {
            ((CheckoutController) mController).setDelegate(this);
            mController.resume();
        }
    }

    @Override
    protected void setupMenu() {
        MenuTop.getInstance().resetToDefault();
        MenuBottom.getInstance().showMenu(false);
        MenuTop.getInstance().setTitlePage("CHECKOUT");
        MenuTop.getInstance().enableBackButton(true);
    }

    @Override
    public void addComponentView(View view) {
        if (view != null) {
            // A view can belong to only one parent, so it is detached from any earlier parent
            // first; this lets the controller re-add the same views after initView finds a new
            // llCheckout.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            llCheckout.addView(view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the "checkout" event registration from the shared EventManager when the page is
        // destroyed.
        EventManager.getInstance().unregisterEvent("checkout");
    }

    protected Address getShippingAddress() {
        // Returns null both when the key is absent and when its value is not an Address.
        Object value = getValueWithKey("shipping_address");
        if (value != null) {
            if (value instanceof Address) {
                return (Address) value;
            }
        }
        return null;
    }

    protected Address getBillingAddress() {
        Object value = getValueWithKey("billing_address");
        if (value != null) {
            if (value instanceof Address) {
                return (Address) value;
            }
        }
        return null;
    }
}
