/*
 * Holds one lazily created settings object for the whole process; its public fields are read and
 * written directly, and initPK is the only code here that fills in the merchant key.
 */
package com.garrovo.my2c2psdk.cores;

import android.content.Context;

import com.garrovo.my2c2psdk.utils.InvalidPrivateKeyException;

/**
 * Process-wide settings of the SDK: the gateway addresses (sandbox and production), the
 * gateway's certificate in PEM form for encrypting requests, and the merchant key that decrypts
 * replies. The certificates are not bundled: the host app (or a test) sets publicKey /
 * publicKeyProd before paying.
 */
public class My2c2pConfig {

    private static My2c2pConfig instance;

    public String baseUrl = "https://sandbox.gateway.example/payment/request";
    public String baseUrlProd = "https://gateway.example/payment/request";
    public String baseSecureUrl = "https://sandbox.gateway.example/payment/secure";
    public String baseSecureUrlProd = "https://gateway.example/payment/secure";
    public String apiMerchantPaymentOptionUrl = "https://sandbox.gateway.example/payment/merchant-options";
    public String apiMerchantPaymentOptionUrlProd = "https://gateway.example/payment/merchant-options";
    public String publicKey = "";
    public String publicKeyProd = "";
    public boolean isProductionMode;
    /** Base64 of the merchant's BKS key store, and the password of its key entry. */
    public String privateKey;
    public String privateKeyPwd;

    /**
     * The context is not used; every call returns the same object.
     */
    public static My2c2pConfig getInstance(Context context) {
        if (instance == null) {
            instance = new My2c2pConfig();
        }
        return instance;
    }

    /**
     * Splits the merchant key ("<Base64 key store>:<key password>") into privateKey and
     * privateKeyPwd. Base64 has no ':', so the first one separates the two.
     */
    public static void initPK(Context context, String my2c2pKey) throws InvalidPrivateKeyException {
        int separator = my2c2pKey == null ? -1 : my2c2pKey.indexOf(':');
        // A missing ':' gives -1 and a leading ':' gives 0; both mean there is no key store, so
        // the method throws before the config is touched.
        if (separator <= 0) {
            throw new InvalidPrivateKeyException("Invalid My2c2pKey", "201");
        }
        My2c2pConfig config = getInstance(context);
        // For "abc:p:q" the first ':' is at 3, so privateKey is "abc" and privateKeyPwd is "p:q";
        // a ':' inside the password is kept.
        config.privateKey = my2c2pKey.substring(0, separator);
        config.privateKeyPwd = my2c2pKey.substring(separator + 1);
    }
}
