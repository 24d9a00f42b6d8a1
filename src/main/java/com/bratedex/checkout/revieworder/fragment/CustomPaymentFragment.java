/*
 * Runs an external payment flow in a WebView and sends the user on once it finishes. initView
 * reads the order total and a CustomPayment from the fragment data, then loads the payment's
 * redirect URL for the order id. The WebViewClient checks each URL the page navigates to against
 * the payment's success, failure and cancel URLs and opens the thank-you, pre-order or failure
 * page. The top-menu back button is replaced with a warning dialog while this page is shown.
 */
package com.bratedex.checkout.revieworder.fragment;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratedex.R;
import com.bratedex.base.callback.ConfirmCallback;
import com.bratedex.base.component.ConfirmDialog;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.checkout.cart.entity.Total;
import com.bratedex.checkout.revieworder.entity.CustomPayment;
import com.bratedex.common.Utils;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;
import com.bratedex.menu.top.MenuTopBackCallback;

import java.util.ArrayList;

public class CustomPaymentFragment extends BaseFragment {

    protected WebView webView;

    protected Total mTotal;

    protected CustomPayment mPayment;

    protected String mOrderId;

    /**
     * Does nothing, so no controller is created for this page.
     */
    @Override
    protected void initController() {

    }

    public static CustomPaymentFragment newInstance(BaseData baseData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", baseData);
        CustomPaymentFragment pageFragment = new CustomPaymentFragment();
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview;
    }

    @Override
    protected String getPageName() {
        return "custompayment";
    }

    @Override
    protected void initView() {
        webView = rootView.findViewById(R.id.webview);
        Object valueTotal = getValueWithKey("total");
        if (valueTotal != null) {
            if (valueTotal instanceof Total) {
                mTotal = (Total) valueTotal;
            }
        }
        Object valuePayment = getValueWithKey("custom_payment_entity");
        if (valuePayment != null) {
            if (valuePayment instanceof CustomPayment) {
                mPayment = (CustomPayment) valuePayment;
                // The order id comes from the raw JSON of the payment entity, not from a parsed
                // field; without a valid id nothing is loaded and the WebView stays blank.
                String orderId = mPayment.getString("order_id");
                if (Utils.validateString(orderId)) {
                    mOrderId = orderId;
                    // Plain concatenation adds no separator: redirect "pay/redirect/" and id "42"
                    // give "pay/redirect/orderId/42", so the redirect URL must end with "/".
                    String url = mPayment.getUrlRedirect() + "orderId/" + orderId;
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new CustomPaymentWebViewClient());
                    webView.loadUrl(url);
                }
            }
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
        // Back is routed to the confirmation dialog instead of the default back action.
        MenuTop.getInstance().setBackCallback(new MenuTopBackCallback() {
            @Override
            public void backAction() {
                showMessage();
            }
        });
    }

    protected void showMessage() {
        ConfirmDialog confirmDialog = new ConfirmDialog(Manager.getInstance().getCurrentActivity());
        confirmDialog.setTitle("WARNING: YOUR ORDER WILL BE CANCELLED.");
        confirmDialog.setMessage("ARE YOU SURE YOU WANT TO GO BACK?");
        // The labels are swapped on purpose: "Yes" is the negative button and leaves for the home
        // page, while "No" (positive) does nothing.
        confirmDialog.setNegativeButtonTitle("Yes");
        confirmDialog.setPositiveButtonTitle("No");
        confirmDialog.setCallback(new ConfirmCallback() {
            @Override
            public void positiveAction() {
            }

            @Override
            public void negativeAction() {
                Manager.getInstance().openHomePage();
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MenuTop singleton would otherwise keep a callback into this destroyed fragment.
        MenuTop.getInstance().setBackCallback(null);
    }

    private boolean isSuccess(String url) {
        url = processPath(url);
        // Uses a substring match, so success path "checkout/success" also matches
        // "checkout/success/extra".
        if (mPayment != null && Utils.validateString(mPayment.getUrlSuccess())) {
            return url.contains(mPayment.getUrlSuccess());
        }
        return false;
    }

    private void openThankyouPage() {
        if (rootView != null) {
            if (rootView instanceof ViewGroup) {
                // Removing the client first stops further navigations from reaching this
                // fragment's checks while the views are torn down.
                webView.setWebViewClient(null);
                ((ViewGroup) rootView).removeAllViews();
            }
        }
        // mPayment is non-null here because the client that calls this is only installed after
        // mPayment is set.
        if (mPayment.isPreOrder()) {
            Manager.getInstance().openPreOrderConfirmed(mOrderId);
        } else {
            Manager.getInstance().openThankyouFragment(mTotal, mOrderId);
        }
    }

    private boolean isFailOrCancel(String url) {
        url = processPath(url);
        if (mPayment != null) {
            ArrayList<String> fails = mPayment.getUrlFails();
            // Failure URLs are tested before the cancel URL, and any one match is enough.
            for (int i = 0; i < fails.size(); i++) {
                String failure_url = fails.get(i);
                if (Utils.validateString(failure_url)) {
                    if (url.contains(failure_url)) {
                        return true;
                    }
                }
            }
            String cancelUrl = mPayment.getUrlCancel();
            if (Utils.validateString(cancelUrl)) {
                return url.contains(cancelUrl);
            }
        }
        return false;
    }

    private void openPaymentFailPage() {
        Manager.getInstance().openPaymentFailFragment();
    }

    private String processPath(String url) {
        // Only one slash is removed from each end: "/checkout/success/" becomes
        // "checkout/success", and "/" becomes "".
        url = (url.startsWith("/")) ? url.substring(1) : url;
        url = (url.endsWith("/")) ? url.substring(0, url.length() - 1) : url;
        return url;
    }

    private class CustomPaymentWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Only the path is compared, so host and query string are ignored.
            String url = request.getUrl().getPath();
            if (url == null) {
                return false;
            }
            if (isSuccess(url)) {
                openThankyouPage();
                // Returning true stops the WebView from loading the URL once the page has been
                // changed; unmatched URLs return false and load as normal.
                return true;
            }
            if (isFailOrCancel(url)) {
                openPaymentFailPage();
                return true;
            }
            return false;
        }
    }
}
