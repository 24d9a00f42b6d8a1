/*
 * Runs the card issuer's verification page in a WebView and turns the gateway's encrypted reply
 * into the activity's result. onCreate builds the view with JavaScript on, installs a client that
 * sees every navigation, and loads the URL from the "MY2C2P_OPEN_URL" extra. The first navigation
 * whose URL carries a paymentResponse query parameter is stopped and handed to finishWithReply.
 * That method Base64-decodes the reply, CMS-decrypts it, turns the PaymentResponse XML into JSON
 * and maps it onto My2c2pResponse. A failure anywhere in that chain still returns RESULT_OK, with
 * a response marked status "F" and code "501".
 */
package com.garrovo.my2c2psdk.cores;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrovo.my2c2psdk.connections.CmsCrypto;
import com.garrovo.my2c2psdk.utils.ValidationUtils;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

/**
 * Shows the card issuer's OTP / 3-D Secure page ("MY2C2P_OPEN_URL") in a web view. When the page
 * sends the browser on to a URL carrying the parameter "paymentResponse" (the gateway's
 * CMS-encrypted PaymentResponse), the reply is decrypted and returned as "Response" with
 * RESULT_OK. Back leaves with RESULT_CANCELED and no data.
 */
public class OTPActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // getQueryParameter gives null when the parameter is absent, and returning false
                // then lets the WebView load the page itself, so the issuer's own redirects
                // between its pages go through untouched.
                String reply = Uri.parse(url).getQueryParameter("paymentResponse");
                if (reply == null) {
                    return false;
                }
                // Returning true keeps the WebView from loading the return URL, because the
                // activity finishes instead.
                finishWithReply(reply);
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("MY2C2P_OPEN_URL"));
    }

    private void finishWithReply(String reply) {
        My2c2pResponse response;
        try {
            JSONObject json = ValidationUtils.xmlToJson(
                    CmsCrypto.decrypt(this, Base64.decode(reply)), "PaymentResponse");
            response = new Gson().fromJson(json.toString(), My2c2pResponse.class);
        } catch (Exception e) {
            response = new My2c2pResponse();
            response.setStatus("F");
            response.setRespCode("501");
            response.setFailReason(e.getMessage());
        }
        // The raw reply is kept in both the decoded and the failure case.
        response.setRawResponse(reply);
        Intent data = new Intent();
        data.putExtra("Response", response);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
