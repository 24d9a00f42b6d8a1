/*
 * Shows the payment-failure page. When the view is built it clears the saved quote id, wires the
 * continue button to the home page and, for a logged-in user, asks CustomerHelper to fetch
 * customer info again. The top-menu back action is replaced to go home and is cleared on destroy.
 */
package com.bratedex.checkout.revieworder.fragment;

import android.view.View;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.common.DataLocal;
import com.bratedex.customer.helper.CustomerHelper;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;
import com.bratedex.menu.top.MenuTopBackCallback;

public class PaymentFailFragment extends BaseFragment {


    /**
     * Does nothing, so no controller is created for this page.
     */
    @Override
    protected void initController() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_payment_fail;
    }

    @Override
    protected String getPageName() {
        return "PaymentFail";
    }

    @Override
    protected void initView() {
        // Clearing the quote id means the next cart action cannot reuse the failed quote.
        DataLocal.saveQuoteId(null);
        rootView.findViewById(R.id.btn_continue_shopping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Manager.getInstance().openHomePage();
            }
        });
        if (DataLocal.IS_LOGGED_IN) {
            // Both arguments are null, so whatever the fetch returns is not passed back to this
            // fragment.
            CustomerHelper customerHelper = new CustomerHelper(null, null);
            customerHelper.getCustomerInfo();
        }
    }

    @Override
    protected void initSwipeRefreshLayout() {
        super.initSwipeRefreshLayout();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void setupMenu() {
        MenuBottom.getInstance().showMenu(false);
        MenuTop.getInstance().enableBackButton(false);
        // The title follows the login state, matching the checkout page the user came from.
        if (DataLocal.IS_LOGGED_IN) {
            MenuTop.getInstance().setTitlePage("Checkout");
        } else {
            MenuTop.getInstance().setTitlePage("GUEST CHECKOUT");
        }
        // Back goes to the home page, so the user cannot go back into the failed payment flow.
        MenuTop.getInstance().setBackCallback(new MenuTopBackCallback() {
            @Override
            public void backAction() {
                Manager.getInstance().openHomePage();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Prevents the MenuTop singleton from keeping this fragment's home-page callback after it
        // is gone.
        MenuTop.getInstance().setBackCallback(null);
    }
}
