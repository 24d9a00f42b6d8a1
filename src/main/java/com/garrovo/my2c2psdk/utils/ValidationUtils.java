/*
 * Validation helpers for payer input and gateway replies: format checks on text and numbers, thin
 * wrappers that forward amount formatting and hashing to CommonUtils, a TLS capability check,
 * keyboard hiding, and a small XML-to-JSON converter. xmlToJson finds the root element, and toJson
 * recurses through its child elements to build nested objects.
 */
package com.garrovo.my2c2psdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Checks on payer input and gateway replies.
 */
public class ValidationUtils {

    /** null, or a value whose text is blank. */
    public static boolean isEmpty(Object value) {
        // Any object is judged by its trimmed toString text, e.g. a StringBuilder holding only
        // spaces counts as empty.
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static boolean isValidEmail(Object value) {
        return value != null && CommonUtils.isValidEmail(value.toString());
    }

    /** Letters and digits only. */
    public static boolean isAlphanumeric(String value) {
        return value != null && value.matches("[A-Za-z0-9]+");
    }

    /**
     * Unlike isAlphanumeric, this allows spaces: "John Doe" passes here but fails there.
     */
    public static boolean hasNoSpecialCharacters(String value) {
        return CommonUtils.hasValidCharacters(value);
    }

    /** A name holds letters, spaces, dots, apostrophes and hyphens only. */
    public static boolean isInvalidName(String name) {
        // \p{L} admits letters of any script, so accented or Thai names are valid. An empty string
        // is invalid because the class must match at least one character.
        return !name.matches("[\\p{L} .'-]+");
    }

    /** Digits, optionally after a leading '+'. */
    public static boolean isValidNumber(String value) {
        // The '+' may appear only once and only first: "+6612" passes, while "+" alone, "66+12"
        // and "66 12" fail.
        return value != null && value.matches("\\+?\\d+");
    }

    public static String formatAmount(String currencyCode, double amount) {
        return CommonUtils.formatAmount(currencyCode, amount);
    }

    /** Hash of a payment reply (same algorithm as the payment request's hash). */
    public static String computeHash(String data, String secretKey) {
        return CommonUtils.createPaymentHash(data, secretKey);
    }

    /** Hash of an inquiry reply (same algorithm as the inquiry request's hash). */
    public static String generateHash(String data, String secretKey) {
        return CommonUtils.createHash(data, secretKey);
    }

    /**
     * Whether the device's web pages can use TLS 1.2 when it is required: it is on by default
     * from API 20 (below that only the SDK's own socket factory enables it).
     */
    public static boolean isTlsSupported(boolean tls12Required) {
        return !tls12Required || Build.VERSION.SDK_INT > 19;
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing is done.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * The first element named rootTag as JSON: each child element becomes a key holding its text,
     * or a nested object when it has child elements itself. null when the XML cannot be parsed
     * or has no such element.
     */
    public static JSONObject xmlToJson(String xml, String rootTag) {
        try {
            // getElementsByTagName searches the whole document in document order, so rootTag may
            // sit at any depth and the first occurrence wins.
            NodeList roots = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getElementsByTagName(rootTag);
            return roots.getLength() == 0 ? null : toJson((Element) roots.item(0));
        } catch (Exception e) {
            // Malformed XML or a parser setup failure is printed and reported as null, the same
            // result as a missing root.
            e.printStackTrace();
            return null;
        }
    }

    private static JSONObject toJson(Element element) throws JSONException {
        JSONObject json = new JSONObject();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Text, whitespace and comment nodes between elements are skipped; only element
            // children become keys.
            if (children.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) children.item(i);
            // An element with any descendant element becomes a nested object, so any text of its
            // own between those children is dropped. A leaf becomes its text, or "" when it is
            // empty.
            boolean nested = child.getElementsByTagName("*").getLength() > 0;
            // put replaces an existing key, so repeated sibling tags keep only the last one. Every
            // leaf value stays a string.
            json.put(child.getTagName(), nested ? toJson(child) : child.getTextContent());
        }
        return json;
    }
}
