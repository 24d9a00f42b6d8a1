/*
 * Static checks and conversions used while building a payment request: blank, digit, character-set
 * and email tests on payer input, Luhn and expiry checks on card data, XML escaping of text
 * fields, the gateway's fixed-width amount string, and HMAC hashes keyed with the merchant's
 * secret. Every method is stateless and stands alone. The two public hash methods differ only in
 * the algorithm name they pass to the shared hmac helper.
 */
package com.garrovo.my2c2psdk.utils;

import android.util.Patterns;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Checks and formatting for the payment request.
 */
public class CommonUtils {

    public static boolean isEmpty(String value) {
        // Whitespace-only text counts as empty, so "  " is empty here although String.isEmpty
        // would say it is not.
        return value == null || value.trim().isEmpty();
    }

    /** An amount of 0 counts as not given. */
    public static boolean isEmpty(double value) {
        // Exact comparison with zero: 0.0 and -0.0 count as empty, while 0.001 or NaN do not.
        return value == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isNumeric(String value) {
        // The + quantifier makes the empty string fail, and any sign, space or decimal point makes
        // the value fail, e.g. "12 34" or "-5".
        return value != null && value.matches("\\d+");
    }

    /** Letters, digits and spaces only. */
    public static boolean hasValidCharacters(String value) {
        // Spaces are allowed anywhere, so " " alone passes, while punctuation and accented letters
        // fail.
        return value != null && value.matches("[A-Za-z0-9 ]+");
    }

    public static boolean isValidEmail(String value) {
        return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    /** Digits only and passing the Luhn check digit test. */
    public static boolean isValidCardNumber(String pan) {
        if (!isNumeric(pan)) {
            return false;
        }
        // Walks the digits from the rightmost one. Every second digit from the right (odd i) is
        // doubled, and a doubled value above 9 has 9 subtracted, which equals summing its two
        // digits. Example "59": i=0 adds 9, i=1 doubles 5 to 10 and reduces it to 1, so the sum is
        // 10 and the number passes.
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int digit = pan.charAt(pan.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        // Valid only when the total is a multiple of ten. "58" sums to 8 + 1 = 9 and fails.
        return sum % 10 == 0;
    }

    /** A four-digit year that is not in the past. */
    public static boolean isValidExpiryYear(String year) {
        // The length is checked before parsing, so the int parse only ever sees four digits. The
        // year is compared with the device clock, so the current year itself still passes.
        return isNumeric(year) && year.length() == 4
                && Integer.parseInt(year) >= Calendar.getInstance().get(Calendar.YEAR);
    }

    /** "MMYYYY" whose month has not ended yet. */
    public static boolean isValidExpiryDate(String monthYear) {
        if (!isNumeric(monthYear) || monthYear.length() != 6) {
            return false;
        }
        // Characters 0-1 are the month and 2-5 the year. Leading zeros parse away, so "07" gives
        // 7.
        int month = Integer.parseInt(monthYear.substring(0, 2));
        int year = Integer.parseInt(monthYear.substring(2));
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1 to match the 1-based month the payer types. A
        // later year passes whatever the month. In the current year the month must be the current
        // one or later, so a card in its last month still counts as valid.
        return year > thisYear || (year == thisYear && month >= now.get(Calendar.MONTH) + 1);
    }

    /** Escapes the characters that would break the request XML; null stays null. */
    public static String sanitize(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first. Replacing it later would escape the & of the entities
        // made by the other replacements, e.g. "<" would end as "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * The gateway's amount form: twelve digits in minor units, e.g. 10.5 in "764" (THB) gives
     * "000000001050". Currencies without minor units (JPY 392, KRW 410, VND 704) use whole units.
     */
    public static String formatAmount(String currencyCode, double amount) {
        boolean wholeUnits = "392".equals(currencyCode) || "410".equals(currencyCode) || "704".equals(currencyCode);
        // Rounding to the nearest unit absorbs binary fractions: 0.29 * 100 is 28.999999999999996
        // in a double and rounds to 29. In whole-unit currencies 1500.4 rounds to 1500.
        long minorUnits = Math.round(wholeUnits ? amount : amount * 100);
        // Zero-padded to twelve digits with Locale.US, so the digits stay ASCII whatever the
        // device locale. Amounts needing more than twelve digits are not cut; the string just
        // grows longer.
        return String.format(Locale.US, "%012d", minorUnits);
    }

    /** HMAC-SHA1 of data with the merchant's secret key, as upper-case hex. */
    public static String createHash(String data, String secretKey) {
        return hmac("HmacSHA1", data, secretKey);
    }

    /** HMAC-SHA256 of data with the merchant's secret key, as upper-case hex. */
    public static String createPaymentHash(String data, String secretKey) {
        return hmac("HmacSHA256", data, secretKey);
    }

    /** Without a secret key there is no hash: "" (the caller may bring its own hash value). */
    private static String hmac(String algorithm, String data, String secretKey) {
        // The check uses the trimming isEmpty, so a whitespace-only key also yields "". A
        // non-blank key is used exactly as given, spaces included.
        if (isEmpty(secretKey)) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance(algorithm);
            // The key bytes are the UTF-8 encoding of the secret. The same algorithm name labels
            // both the key spec and the Mac.
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), algorithm));
            StringBuilder hex = new StringBuilder();
            // Each MAC byte becomes exactly two upper-case hex digits, because the formatter
            // treats a negative byte as unsigned. SHA-1 therefore gives 40 characters and SHA-256
            // gives 64.
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.US, "%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Checked failures, such as an unknown algorithm or a rejected key, are rethrown
            // unchecked, so callers get a runtime exception rather than a partial or empty hash.
            throw new IllegalStateException(e);
        }
    }
}
