/*
 * Shows the payment gateway's page for an order in a WebView and turns the result the page reports
 * into the next checkout screen. initView reads the order total, order id, pre-order flag and page
 * URL, then loads the URL with the gateway SDK's JavaScript bridge attached. The bridge calls
 * mTransactionResultCallback, whose success code starts inquiry. inquiry asks the backend to
 * confirm the invoice and then opens the payment fail, pre-order confirmation or thank-you screen.
 * While the fragment lives, the shared top-menu back action shows a warning dialog instead of
 * navigating, and onDestroy removes it.
 */
package com.bratedex.checkout.revieworder.fragment;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garrovo.pgw.sdk.android.callback.APIResponseCallback;
import com.garrovo.pgw.sdk.android.core.authenticate.PGWJavaScriptInterface;
import com.garrovo.pgw.sdk.android.core.authenticate.PGWWebViewClient;
import com.garrovo.pgw.sdk.android.model.api.TransactionResultResponse;
import com.bratedex.R;
import com.bratedex.base.component.ErrorDialog;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.checkout.cart.entity.Total;
import com.bratedex.checkout.cart.model.CartModel;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;
import com.bratedex.menu.top.MenuTopBackCallback;

public class WebViewFragment extends BaseFragment {

    /**
     * Read in initView and passed to the confirmation screens after a confirmed inquiry; both stay
     * null when their argument keys are absent.
     */
    protected Total mTotal;
    protected String mOrderId;
    protected boolean isPreOrder = false;

    /**
     * Only response code "2000" leads to the inquiry with the response's invoice number; any other
     * code, and any failure, opens the payment fail screen.
     */
    private APIResponseCallback mTransactionResultCallback = new APIResponseCallback<TransactionResultResponse>() {
        @Override
        public void onResponse(TransactionResultResponse response) {
            String invoiceNo = response.getInvoiceNo();
            if (response.getResponseCode().equals("2000")) {
                inquiry(invoiceNo);
            } else {
                // Transaction failed
				Manager.getInstance().openPaymentFailFragment();
            }
        }

        @Override
        public void onFailure(Throwable t) {
            Manager.getInstance().reset();
            Manager.getInstance().openPaymentFailFragment();
        }
    };

    /**
     * Stores the given data under the argument key "data" before the fragment is attached.
     */
    public static WebViewFragment newInstance(BaseData data) {
        Bundle args = new Bundle();
        args.putParcelable("data", data);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initController() {

    }

    @Override
    protected void initView() {
		WebView webview = rootView.findViewById(R.id.webview);
		Object total = getValueWithKey("total");
		if (total != null) {
			mTotal = (Total) total;
		}
		Object orderId = getValueWithKey("order_id");
		if (orderId != null) {
			mOrderId = (String) orderId;
		}
		// A missing or non-Boolean value leaves isPreOrder false, so a confirmed inquiry then
		// opens the thank-you screen.
		Object isPreOrder = getValueWithKey("is_pre_order");
		if (isPreOrder != null && isPreOrder instanceof Boolean) {
			this.isPreOrder = (Boolean) isPreOrder;
		}
		Object WebviewUrl = getValueWithKey("url");

		// Without a String url the web view is left unconfigured and blank, though the order
		// fields above are still kept.
		if (WebviewUrl != null && WebviewUrl instanceof String) {
            String url = (String) WebviewUrl;
            webview.getSettings().setBuiltInZoomControls(true);
            webview.getSettings().setSupportZoom(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // The bridge added below is reached from page script, so JavaScript must be on for it
            // to be called at all.
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setDomStorageEnabled(true);
            webview.setWebViewClient(new PGWWebViewClient());
            // Exposes the SDK's bridge to the page under the name "CAPTURE", wired to
            // mTransactionResultCallback. It is added before loadUrl because an added interface
            // only becomes visible to pages loaded after the call.
            webview.addJavascriptInterface(new PGWJavaScriptInterface(mTransactionResultCallback), "CAPTURE");
            webview.loadUrl(url);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview;
    }

    @Override
    protected void initSwipeRefreshLayout() {
        super.initSwipeRefreshLayout();
        // Pull-to-refresh is switched off so a swipe cannot trigger a refresh of this payment
        // screen.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Resets the manager, then asks the backend's paymentInquiry endpoint about the invoice.
     * Parsing is off so getOriginalData returns the raw body as text. A body equal to "false"
     * opens the fail screen. Any other body counts as confirmed and opens the pre-order
     * confirmation with the order id, or, when isPreOrder is false, the thank-you screen with the
     * total and order id.
     */
    protected void inquiry(String invoiceNo) {
        Manager.getInstance().reset();
        CartModel cartModel = new CartModel();
        cartModel.setTypeToken(Model.TypeToken.EXTENSION);
        cartModel.addDataExtendUrl("ccpp", "paymentInquiry");
        cartModel.addDataExtendUrl(invoiceNo);
        cartModel.setShouldParseData(false);
		cartModel.setSuccessCallBack(new ModelSuccessCallBack() {
			@Override
			public void onSuccess() {
				String data = (String) cartModel.getOriginalData();
				
				if ("false".equals(data)) {
					Manager.getInstance().openPaymentFailFragment();
					
				} else {
					if (isPreOrder) {
						Manager.getInstance().openPreOrderConfirmed(mOrderId);
						
					} else {
						Manager.getInstance().openThankyouFragment(mTotal,
								mOrderId);
					}
				}
			}
		});
		cartModel.setFailCallBack(new ModelFailCallBack() {
			@Override
			public void onFail(com.bratedex.base.network.Error error) {
				Manager.getInstance().openPaymentFailFragment();
			}
		});
		cartModel.request();
    }

    @Override
    protected String getPageName() {
        return "WebviewPayment2c2p";
    }

    @Override
    protected void setupMenu() {
        MenuBottom.getInstance().showMenu(false);
        // The back action only shows a warning dialog, so the back button cannot leave the page
        // while a payment may be in progress.
        MenuTop.getInstance().setBackCallback(new MenuTopBackCallback() {
            @Override
            public void backAction() {
                showMessage();
            }
        });
    }

    protected void showMessage() {
	    ErrorDialog errorDialog = new ErrorDialog(Manager.getInstance().getCurrentActivity(), "We are processing your order. Please do not go back or refresh this page.");
	    errorDialog.setTextButton("CLOSE");
        errorDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MenuTop is a shared instance, so the callback set in setupMenu is cleared here to stop
        // it pointing at this destroyed fragment.
        MenuTop.getInstance().setBackCallback(null);
    }

}
