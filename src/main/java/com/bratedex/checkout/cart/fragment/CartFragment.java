/*
 * Shows the cart screen. initView binds the item list, the totals area and the checkout button.
 * initController then creates the controller, registers this fragment as its delegate and starts
 * it. The controller reports back through showQuoteItemsView and showTotalView. A null item view
 * counts as an empty cart: it hides the screen's parts and opens the home page when the toast's
 * callback fires. The checkout button's click listener also comes from the controller.
 */
package com.bratedex.checkout.cart.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bratedex.R;
import com.bratedex.base.callback.ErrorDialogCallBack;
import com.bratedex.base.event.EventManager;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.checkout.cart.controller.CartController;
import com.bratedex.checkout.cart.delegate.CartDelegate;
import com.bratedex.common.Utils;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

public class CartFragment extends BaseFragment implements CartDelegate {
    /**
     * These fields are filled by initView and are used by every later method, so they must not be
     * touched before it runs.
     */
    protected LinearLayout llQuoteItems, llTotal;
    protected Button btnCheckout;

    public static CartFragment newInstance() {
        return new CartFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cart;
    }

    @Override
    protected String getPageName() {
        return "Cart";
    }

    @Override
    protected void initView() {
        llQuoteItems = rootView.findViewById(R.id.ll_quote_items);
        llTotal = rootView.findViewById(R.id.ll_total);
        btnCheckout = rootView.findViewById(R.id.btn_check_out);
    }

    @Override
    protected void setupMenu() {
        // The top menu is reset first, so the title and search settings below are applied on a
        // clean state.
        MenuTop.getInstance().resetToDefault();
        MenuBottom.getInstance().showMenu(true);
        MenuTop.getInstance().setTitlePage("CART");
        MenuBottom.getInstance().updateNavigationBarState(R.id.navigation_cart);
        MenuTop.getInstance().enableSearch(true);
    }

    @Override
    protected void initController() {
        // initController uses btnCheckout, so it relies on initView having run first.
        mController = new CartController();

        ((CartController)mController).setDelegate(this);
        // The delegate is set before start, so any views the controller produces reach this
        // fragment.
        mController.start();

        btnCheckout.setOnClickListener(((CartController)mController).getCheckoutListener());
    }

    @Override
    public void showQuoteItemsView(View child) {
        if (child != null) {
            // The button is made visible whenever a non-null item view arrives.
            btnCheckout.setVisibility(View.VISIBLE);
            // Clearing first makes each call replace the previous list instead of stacking a
            // second copy under it.
            llQuoteItems.removeAllViews();
            llQuoteItems.addView(child);
        } else {
            // A null child is the controller's way of signalling that there are no items to show.
            showCartEmpty();
        }
    }

    @Override
    public void showTotalView(View child) {
        // A null totals view is ignored, and the totals already shown stay in place.
        if (child != null) {
            llTotal.removeAllViews();
            llTotal.addView(child);
        }
    }

    protected void showCartEmpty() {
        llQuoteItems.setVisibility(View.GONE);
        llTotal.setVisibility(View.GONE);
        btnCheckout.setVisibility(View.GONE);

        // The callback's done opens the home page, so an empty cart leads the user away from this
        // screen.
        Utils.showToast("Your cart is currently empty", 16, new ErrorDialogCallBack() {
            @Override
            public void done() {
                Manager.getInstance().openHomePage();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the cart event registration and turns search back off, which undoes setupMenu's
        // enableSearch(true).
        EventManager.getInstance().unregisterEvent("cart");
        MenuTop.getInstance().enableSearch(false);
    }
}
