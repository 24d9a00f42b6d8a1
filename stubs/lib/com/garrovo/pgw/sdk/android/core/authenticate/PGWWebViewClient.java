/*
 * Stand-in for the payment gateway SDK's WebViewClient for the 3-D Secure pages. The pages stay
 * in the WebView (WebViewClient's default); their result comes back through PGWJavaScriptInterface.
 */
package com.garrovo.pgw.sdk.android.core.authenticate;

import android.webkit.WebViewClient;

public class PGWWebViewClient extends WebViewClient {
}
