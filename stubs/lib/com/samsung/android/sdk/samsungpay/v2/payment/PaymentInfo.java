// Stand-in for the Samsung Pay SDK's payment details; only the billing address's postal code is read.
package com.samsung.android.sdk.samsungpay.v2.payment;

public class PaymentInfo {
    public static class Address {
        private final String postalCode;

        public Address(String postalCode) {
            this.postalCode = postalCode;
        }

        public String getPostalCode() {
            return postalCode;
        }
    }
}
