/*
 * Guesses a card brand from the leading digits of a card number, through a lazily created shared
 * instance.
 */
package com.garrovo.my2c2psdk.utils;

public class PaymentUtils {

    private static PaymentUtils instance;

    public enum PaymentType {
        NONE,
        AMERICAN_EXPRESS,
        DINNERS_CLUB,
        DISCOVER,
        JCB,
        MASTER,
        VISA,
        MPU,
        UPOP
    }

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static PaymentUtils getInstance() {
        if (instance == null) {
            instance = new PaymentUtils();
        }
        return instance;
    }

    public PaymentType getPaymentType(String cardNumber) {
        PaymentType paymentType = PaymentType.NONE;
        // Numbers shorter than two characters stay NONE.
        if (cardNumber.length() >= 2) {
            String prefix1 = cardNumber.substring(0, 1);
            String prefix2 = cardNumber.substring(0, 2);

            // One-digit prefixes are tested first, so any number starting with 4 is VISA and with
            // 5 is MASTER. Two-digit prefixes come next: e.g. "6212..." fails '4' and '5', misses
            // 30 through 95, and matches 62 as UPOP. Unmatched prefixes give NONE.
            if (prefix1.equals("4")) {
                paymentType = PaymentType.VISA;
            } else if (prefix1.equals("5")) {
                paymentType = PaymentType.MASTER;
            } else if (prefix2.equals("30")) {
                paymentType = PaymentType.DINNERS_CLUB;
            } else if (prefix2.equals("34")) {
                paymentType = PaymentType.AMERICAN_EXPRESS;
            } else if (prefix2.equals("35")) {
                paymentType = PaymentType.JCB;
            } else if (prefix2.equals("60")) {
                paymentType = PaymentType.DISCOVER;
            } else if (prefix2.equals("95")) {
                paymentType = PaymentType.MPU;
            } else if (prefix2.equals("62")
                    ||
                    prefix2.equals("81")) {
                paymentType = PaymentType.UPOP;
            }
        }
        return paymentType;
    }
}
