package com.garrovo.pgw.sdk.android.securepay;

import android.util.Base64;
import com.garrovo.pgw.sdk.android.enums.APIEnvironment;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SecurePaySDK {

    /*
     * Charset used to convert plaintext, cipher text and token to byte[].
     * */
    private final String charset = "US-ASCII";
    /*
     * Digest algorithms used for MessageDigest.
     * */
    private final String sha256Algorithm = "SHA-256";
    private final String md5Algorithm = "MD5";
    /*
     * Algorithm and transformation used for RSA encryption.
     * */
    private final String rsaAlgorithm = "RSA";
    private final String rsaTransformation = "RSA/ECB/PKCS1Padding";
    /*
     * Algorithm and transformation used for AES encryption.
     * */
    private final String aesAlgorithm = "AES";
    private final String aesTransformation = "AES/CBC/PKCS5Padding";
    /*
     * Base string for generating the encryption key.
     * */
    private final String tokenAlphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*()-+=_";
    /*
     * Salted header for openssl AES encrypt usage, prefixed to the salted cipher text.
     * */
    private final String saltedHeader = "Salted__";
    /*
     * Default environment with Production
     * */
    private APIEnvironment environment = APIEnvironment.PRODUCTION;
    /*
     * Production public key, do not change it.
     * */
    private final String productionPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC/1ljsxI+r6qQraTFrHfWNrV41vxumBF+4ILAG3WsN6HEBQU2wSUv/IyQmZkiys1ilOb+OOuQTH8OXMnqQg9E4epyePW3L7IeOieSbIIDeSX6UpTWmT/Fs7moWZkN8RpuCV0u87n3AY2tQbtcSqwEKi2sxzWLFwscoGn6N5yVIpQIDAQAB";
    /*
     * Sandbox public key, do not change it.
     * */
    private final String sandboxPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDKakJC+2MSZikKoPzlNqXvJCuWNLhejg3gMRePSetYNNgnhyqFwwAR7t7i/B2QFZoixSYc2/23cJz0jA5O+q+Cu3fycqKlf1L9966+X3B9nyHe2eKQZr8KrcS/8+sEKcd0pLATY4AleW1iktuN+2oghrDKuv+aDNztWcOy+PTofwIDAQAB";
    /*
     * Secure random for generate encryption key and salted use
     * */
    private final SecureRandom random = new SecureRandom();

    /*
     * Temporary save the card number, when using getMaskedCardNo use
     * */
    private String cardNo = "";
    private boolean debug = false;

    /*
     * Private default constructor, prevent access or create from outside.
     * */
    private SecurePaySDK() {
    }

    /*===============================================================Constructor========================================================================*/

    /*
     * Constructor with API environment, default debug not output anything
     * @param environment Indicate SecurePay API environment
     * */
    public SecurePaySDK(APIEnvironment environment) {
        this(environment, false);
    }

    /*
     * Constructor with API environment and able print out the logs or not.
     * @param environment Indicate SecurePay API environment
     * @param debug Enable this value that show all tracking log messages, beware of security issue
     * */
    public SecurePaySDK(APIEnvironment environment, boolean debug) {
        // A null environment keeps the PRODUCTION default.
        if (environment != null) this.environment = environment;
        this.debug = debug;
        if (this.debug) {
            System.out.println("SecurePaySDK[Version] : 1.1.1");
            System.out.println("SecurePaySDK[APIEnvironment] : " + this.environment.name());
        }
    }

    /*
     * Hex length of the text, left-padded with zeros to 4 digits
     * @param s Text whose length is encoded
     * @return String The zero-padded hex length
     * */
    private String hexLengthPrefix(String s) {
        // Integer.toHexString never returns an empty string, so case 0 below is never reached. A
        // length above 0xFFFF yields five or more digits and is left as is.
        String hexLength = Integer.toHexString(s.length());
        if (hexLength.length() < 4) {
            switch (hexLength.length()) {
                case 0:
                    hexLength = "0000";
                    break;
                case 1:
                    hexLength = "000" + String.valueOf(hexLength);
                    break;
                case 2:
                    hexLength = "00" + String.valueOf(hexLength);
                    break;
                case 3:
                    hexLength = "0" + String.valueOf(hexLength);
                    break;
            }
        }
        return hexLength;
    }

    /*
     * Encrypt the builder by key, encryption use "AES" algorithm and "SHA-256" for generate key,
     * the key itself is RSA encrypted and prefixed
     * @param builder The credit card info grouping in builder
     * @return String The encrypted string
     * */
    private String encryptCardInfo(StringBuilder builder) {
        byte[] key = null;
        String plainText = builder.toString(), secureToken = null, encryptedCardInfo = null, encryptedKey = null;
        try {
            // A fresh key is made for each token. It first encrypts the card info and is then
            // itself RSA-wrapped for the receiver.
            key = sha256OfToken();
            encryptedCardInfo = aesEncrypt(key, plainText);
            encryptedKey = rsaEncrypt(key);
            // Token layout is four hex digits giving the Base64 length of the RSA part, then the
            // RSA part, then the AES part. For example, a 128-byte RSA block is 172 Base64
            // characters, so the prefix is "00ac".
            secureToken = hexLengthPrefix(encryptedKey) + encryptedKey + encryptedCardInfo;
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
                System.err.println("SecurePaySDK[CardInfo] : execute encryption failed.");
            }
            secureToken = "";
        }
        return secureToken;
    }

    /*
     * RSA encrypt the key for key transportation
     * @param key AES generate key
     * @return String RSA encrypted the key
     * */
    private String rsaEncrypt(byte[] key) throws Exception {
        if (key == null || key.length <= 0) {
            if (debug) System.err.println("SecurePaySDK[Encrypt] : Key not exists, encryption failed.");
            return "";
        }
        // Any environment other than SANDBOX uses the production key.
        String pubKey = environment.equals(APIEnvironment.SANDBOX) ? sandboxPublicKey : productionPublicKey;
        byte[] pubKeyBytes = base64Decode(pubKey);
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pubKeyBytes);
        KeyFactory rsaKeyFactory = KeyFactory.getInstance(rsaAlgorithm);
        PublicKey publicKeyGenerate = rsaKeyFactory.generatePublic(pubKeySpec);
        Cipher cipher = Cipher.getInstance(rsaTransformation);
        cipher.init(Cipher.ENCRYPT_MODE, publicKeyGenerate);
        // The RSA input is the Base64 text of the 32-byte key (44 ASCII bytes), not the raw key.
        // The receiver must Base64-decode after RSA decryption to get the same password used in
        // aesEncrypt.
        return base64Encode(cipher.doFinal(base64Encode(key).getBytes(charset)));
    }

    /*
     * AES encrypt with the key that generate by SHA-256 token
     * @param key The SHA-256 key used as password for key derivation
     * @param plainText Card info plain text
     * @return String The encrypted card info
     * */
    private String aesEncrypt(byte[] key, String plainText) throws Exception {
        if (key == null || key.length <= 0) {
            if (debug)
                System.err.println("SecurePaySDK[EncryptMessage] : Key not exists, encryption failed.");
            return "";
        }
        // A new salt on every call means the same card info encrypts differently each time.
        byte[] salted = randomBytes(8);
        byte[] aesKey = new byte[32];
        byte[] aesIv = new byte[16];
        // The password is the same Base64 text that rsaEncrypt wraps, so both sides derive the
        // identical key and IV from it.
        deriveKeyAndIv(base64Encode(key), salted, aesKey, aesIv);
        SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, aesAlgorithm);
        IvParameterSpec vector = new IvParameterSpec(aesIv);
        Cipher cipher = Cipher.getInstance(aesTransformation);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, vector);
        byte[] encrypted = cipher.doFinal(plainText.getBytes(charset));
        // Output is "Salted__", then the 8-byte salt, then the cipher text. This is the OpenSSL
        // salted format, so the receiver reads the salt from bytes 8 to 15.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(saltedHeader.length() + salted.length + encrypted.length);
        outputStream.write(saltedHeader.getBytes(charset));
        outputStream.write(salted);
        outputStream.write(encrypted);
        return base64Encode(outputStream.toByteArray());
    }

    /*
     * Derive the AES key and IV from password and salt by repeated MD5 hashing (OpenSSL style)
     * */
    private void deriveKeyAndIv(String password, byte[] salt, byte[] key, byte[] iv) throws Exception {
        // 48 bytes are 32 for the AES-256 key and 16 for the IV. MD5 gives 16 bytes per round, so
        // the loop runs three times: key = D1||D2 and IV = D3. The 1000-byte buffer only ever
        // holds those 48 bytes.
        final int keyIvLength = 48, IvOffset = 32;
        byte[] generatedKeyIvRaw = new byte[1000], generatedKeyIv = new byte[keyIvLength], currentHash = new byte[0];
        MessageDigest messageDigest = MessageDigest.getInstance(md5Algorithm);
        boolean enough = false;
        int derivedBytes = 0;
        while (!enough) {
            // Each round hashes previous digest + password + salt. In the first round the previous
            // digest is empty, so D1 = MD5(password || salt).
            byte[] preHashSeed = new byte[currentHash.length + password.getBytes(charset).length + salt.length];
            System.arraycopy(currentHash, 0, preHashSeed, 0, currentHash.length);
            System.arraycopy(password.getBytes(charset), 0, preHashSeed, currentHash.length, password.getBytes(charset).length);
            System.arraycopy(salt, 0, preHashSeed, currentHash.length + password.getBytes(charset).length, salt.length);
            currentHash = messageDigest.digest(preHashSeed);
            System.arraycopy(currentHash, 0, generatedKeyIvRaw, derivedBytes, currentHash.length);
            derivedBytes += currentHash.length;
            if (derivedBytes >= keyIvLength) {
                enough = true;
            }
        }
        System.arraycopy(generatedKeyIvRaw, 0, generatedKeyIv, 0, keyIvLength);
        System.arraycopy(generatedKeyIv, 0, key, 0, IvOffset);
        System.arraycopy(generatedKeyIv, IvOffset, iv, 0, generatedKeyIv.length - IvOffset);
        messageDigest.reset();
    }

    /*
     * Generate the random byte array use for salted
     * @param size The salt seed amount
     * @return byte[] The byte array data
     * */
    private byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * Keeps only the low 8 bits of each char. This is lossless for the ASCII-only token alphabet.
     */
    private byte[] toBytes(char[] chars) {
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        return bytes;
    }

    /*
     * Generate the random token text as SHA-256 seed
     * @return char[] The random character array string of token
     * */
    private char[] randomToken() {
        // 41 characters drawn from the 76-character alphabet, giving at least 256 bits of entropy.
        // This is hashed by SHA-256 into the 32-byte key.
        char[] token = new char[41];
        for (int i = 0; i < token.length; i++) {
            token[i] = tokenAlphabet.charAt(random.nextInt(tokenAlphabet.length()));
        }
        return token;
    }

    /*
     * Format the expire with 2 digits (e.g. 01, 02, 03, ....., 11, 12)
     * @param month The expire month input(e.g. 01,.., 12)
     * @return String The 2 digits month, if provide not able to parse, will return empty
     * */
    private String formatExpireMonth(int month) {
        String expireMonth = "";
        if (month <= 0 || month > 12) {
            if (debug)
                System.err.println("SecurePaySDK[Parse] : Expire month only allowed between 1 and 12.");
        }
        try {
            expireMonth = String.valueOf(month);
        } catch (Exception e) {
            if (debug) System.err.println("SecurePaySDK[Parse] : Parse expire month failed.");
            expireMonth = "";
        }
        // Pads to two digits: 1 gives "01" and 12 gives "12". A value of three or more digits
        // becomes "". String.valueOf never yields an empty string, so case 0 is never reached.
        if (expireMonth.length() <= 2) {
            switch (expireMonth.length()) {
                case 0:
                    expireMonth = "00";
                    break;
                case 1:
                    expireMonth = "0" + String.valueOf(expireMonth);
                    break;
            }
        } else {
            expireMonth = "";
        }
        return expireMonth;
    }

    /*
     * Encode the source byte array data to a Base64 string
     * @param src The byte array input before encoding
     * @return String The Base64 string
     * */
    private String base64Encode(byte[] src) {
        // Base64.DEFAULT breaks lines every 76 characters. Removing "\n" keeps the token on one
        // line, so the hex length prefix counts only Base64 characters.
        return Base64.encodeToString(src, Base64.DEFAULT).replace("\n", "");
    }

    /*
     * Generate the SHA-256 byte array use for AES secure key
     * @return byte[] The SHA-256 hashed byte array data
     * */
    private byte[] sha256OfToken() throws Exception {
        MessageDigest digest = MessageDigest.getInstance(sha256Algorithm);
        digest.reset();
        return digest.digest(toBytes(randomToken()));
    }

    /*
     * Decode the Base64 string to byte array
     * @param encoded The Base64 string
     * @return byte[] The decoded byte array data
     * */
    private byte[] base64Decode(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }

    /*
     * Get the masked card no. from original card number, remain before 6 digits and last 4 digits
     * @return String The masked card no. (e.g. 411111XXXXXX1111)
     * */
    public final String getMaskedCardNo() {
        String maskedCardNo = "";
        // At least 13 characters are required. The first 6 and last 4 are kept and every character
        // between becomes "X", so a 16-digit number has 6 X's.
        if (cardNo == null || cardNo.length() <= 12) {
            if (debug)
                System.err.println("SecurePaySDK[MaskedCardNo] : Card no. length less than 13, masked card no. failed.");
            return "";
        }
        String before6 = cardNo.substring(0, 6), last4 = cardNo.substring(cardNo.length() - 4, cardNo.length());
        StringBuilder builder = new StringBuilder();
        builder.append(before6);
        // cardNo.length() - 10 is the count of hidden digits between the first 6 and last 4.
        for (int i = 0; i < cardNo.length() - 10; i++) {
            builder.append("X");
        }
        builder.append(last4);
        maskedCardNo = builder.toString();
        return maskedCardNo;
    }

    /*
     * Build the encrypted SecurePay token from the card info.
     * @param cardNo original credit card no.(e.g. 41111111111111111)
     * @param expireMonth original expire month(e.g. 01)
     * @param expireYear original expire year
     * @param cvv original cvv (e.g. 123)
     * @param extraInfo Extra information appended after the card info
     * @return String SecurePay transaction token, empty if encryption failed
     * */
    public final String getSecurePayToken(String cardNo, int expireMonth, int expireYear, String cvv, String extraInfo) {
        // Kept for getMaskedCardNo. Each call overwrites the value from the previous token, and
        // before any call the masked result is "".
        this.cardNo = cardNo;
        // Plaintext is "cardNo;MM;year;cvv;extraInfo". A null string, or a month or year of zero
        // or below, becomes an empty field, but all four separators are always present.
        StringBuilder builder = new StringBuilder()
                .append(cardNo == null ? "" : cardNo)
                .append(";")
                .append(expireMonth > 0 ? formatExpireMonth(expireMonth) : "")
                .append(";")
                .append(expireYear > 0 ? expireYear : "")
                .append(";")
                .append(cvv == null ? "" : cvv)
                .append(";")
                .append(extraInfo == null ? "" : extraInfo);
        return encryptCardInfo(builder);
    }
}
