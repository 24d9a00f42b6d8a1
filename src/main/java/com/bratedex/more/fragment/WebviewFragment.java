/*
 * Shows a web page whose address comes from the fragment's data under the key url, in a WebView
 * with JavaScript, DOM storage and zoom turned on. Pages are fitted to the screen through overview
 * mode, a wide viewport and single-column layout. There is no controller, pull-to-refresh is off,
 * and only the bottom menu and back button are changed.
 */
package com.bratedex.more.fragment;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

public class WebviewFragment extends BaseFragment {

    public static WebviewFragment newInstance(BaseData data) {
        Bundle args = new Bundle();
        args.putParcelable("data", data);
        WebviewFragment fragment = new WebviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        WebView webView = rootView.findViewById(R.id.webview);
        Object objData = getValueWithKey("url");
        // A missing or non-String value leaves the WebView blank, with none of these settings
        // applied.
        if (objData != null && objData instanceof String) {
            String url = (String) objData;
            Log.e("WebviewFragment", "URL " + url);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.getSettings().setDomStorageEnabled(true);
            // An exception from loadUrl is only logged, and the view still takes focus afterwards.
            try{
                webView.loadUrl(url);
            } catch (Exception e) {
                Log.e("WebviewFragment", " Exception " + e.getMessage());
            }
            // Focus goes to the WebView so key input reaches the page.
            webView.requestFocus();
            webView.setFocusableInTouchMode(true);

        }
    }

    @Override
    protected void initController() {

    }

    @Override
    protected void initSwipeRefreshLayout() {
        super.initSwipeRefreshLayout();
        // Pull-to-refresh is switched off, leaving downward drags to the page itself.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void setupMenu() {
        MenuBottom.getInstance().showMenu(false);
        MenuTop.getInstance().enableBackButton(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview;
    }

    @Override
    protected String getPageName() {
        return "WebviewCMS";
    }
}
