/*
 * Encrypts Base64 data with AES under a key decoded from DataLocal.REPORT_ID and passes the result
 * to TitanLog. encrypt decodes its input, calls aes in encrypt mode and Base64-encodes the cipher
 * text.
 */
package com.bratedex.common;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class ReportLogs {
    /**
     * mode is a Cipher constant such as ENCRYPT_MODE or DECRYPT_MODE. The key bytes come from
     * Base64-decoding REPORT_ID, and AES accepts only 16, 24 or 32 of them; any other length makes
     * init throw InvalidKeyException.
     */
    public byte[] aes(int mode, byte[] toEncrypt) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException{
        byte[] key = Base64.decode(DataLocal.REPORT_ID, 0);
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        // The bare "AES" transformation leaves the block mode and padding to the provider's
        // default.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(mode, skeySpec);

        return cipher.doFinal(toEncrypt);
    }

    public void encrypt(String data){
        // The input must itself be Base64, because the decoded bytes are what get encrypted.
        // Invalid Base64 throws IllegalArgumentException here, outside the try block.
        byte[] bDataEncode = Base64.decode(data, 0);
        try {
            String encrypted = Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, bDataEncode), 0);
            TitanLog.log("Frank", "ACESS TOKEN " + encrypted);
        } catch (Exception e){
            TitanLog.log("Frank", "Exception " + e.getMessage());
        }
    }
}
