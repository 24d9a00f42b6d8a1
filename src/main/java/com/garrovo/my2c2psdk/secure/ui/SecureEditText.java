/*
 * Extends EditText only to add getSecureText, which reads the field, splits an expiry into month
 * and year, and passes each part to encrypt. encrypt uses a random AES key and IV on the UTF-8
 * value, then RSA-encrypts the key alone. The RSA key comes from the certificate text in
 * My2c2pConfig, chosen by isProductionMode. Each value adds two Base64 strings in fixed order, so
 * the list always holds twice as many entries as values.
 */
package com.garrovo.my2c2psdk.secure.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.garrovo.my2c2psdk.cores.My2c2pConfig;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.util.encoders.Base64;

/**
 * A card field whose text leaves the device only encrypted: getSecureText gives, per value, the
 * value encrypted with a fresh AES-128-CBC key (Base64 of IV + cipher text) followed by that key
 * wrapped with RSA for the gateway's certificate (My2c2pConfig, production or sandbox).
 */
public class SecureEditText extends EditText {

    public SecureEditText(Context context) {
        super(context);
    }

    public SecureEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty text gives an empty list. With expiry true the text "MM/YYYY" gives four entries:
     * the month pair, then the year pair; otherwise the whole text gives one pair.
     */
    public ArrayList<String> getSecureText(boolean expiry) throws GeneralSecurityException {
        ArrayList<String> result = new ArrayList<>();
        // Trimming first makes text of only spaces count as empty, so it returns nothing.
        String text = getText().toString().trim();
        if (text.isEmpty()) {
            return result;
        }
        if (expiry) {
            // The limit of 2 keeps any further slash in the year part. Text with no slash, such as
            // "12", gives month "12" and an empty year that is still encrypted, so the list still
            // has four entries.
            String[] parts = text.split("/", 2);
            encrypt(parts[0], result);
            encrypt(parts.length > 1 ? parts[1] : "", result);
        } else {
            encrypt(text, result);
        }
        return result;
    }

    private void encrypt(String value, ArrayList<String> out) throws GeneralSecurityException {
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        // A fresh key and IV are drawn for each value, so the same month encrypted twice gives
        // different output.
        SecureRandom random = new SecureRandom();
        random.nextBytes(key);
        random.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] body = aes.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // The 16-byte IV goes in front unencrypted. A two-character month pads to one 16-byte
        // block, so ivAndBody is 32 bytes and its Base64 text is 44 characters.
        byte[] ivAndBody = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, ivAndBody, 0, iv.length);
        System.arraycopy(body, 0, ivAndBody, iv.length, body.length);

        My2c2pConfig config = My2c2pConfig.getInstance(getContext());
        String pem = config.isProductionMode ? config.publicKeyProd : config.publicKey;
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, certificate.getPublicKey());

        out.add(new String(Base64.encode(ivAndBody), StandardCharsets.US_ASCII));
        // PKCS#1 v1.5 accepts up to the modulus length minus 11 bytes, so the 16-byte key fits,
        // and the output is as long as the modulus.
        out.add(new String(Base64.encode(rsa.doFinal(key)), StandardCharsets.US_ASCII));
    }
}
