/*
 * Mirrors the merchant-detail reply as four parts that Gson fills by their JSON keys: merchant and
 * payment are nested classes here, while options and paymentOption are separate types. Every
 * getter returns what Gson set, so a part missing from the reply is null. A boolean missing in
 * Merchant or Payment reads as false.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * The merchant-detail reply for the payment UI, filled by Gson: who is paid, the card-form
 * rules, the merchant's options and its list of payment options.
 */
public class MerchantInfo {

    @SerializedName("merchant")
    private Merchant merchant;

    @SerializedName("payment")
    private Payment payment;

    @SerializedName("options")
    private Options options;

    @SerializedName("paymentOption")
    private MerchantPaymentOption merchantPaymentOption;

    public Merchant getMerchant() {
        return merchant;
    }

    public Payment getPayment() {
        return payment;
    }

    public Options getOptions() {
        return options;
    }

    public MerchantPaymentOption getMerchantPaymentOption() {
        return merchantPaymentOption;
    }

    /**
     * Display data for the merchant: trading name, address, email and a logo URL string, each null
     * when absent from the reply.
     */
    public static class Merchant {

        @SerializedName("tradingName")
        private String tradingName;

        @SerializedName("address")
        private String address;

        @SerializedName("email")
        private String email;

        @SerializedName("logoUrl")
        private String logoUrl;

        /** When true, every result goes straight back to the caller without a failure dialog. */
        @SerializedName("autoRedirectImmediate")
        private boolean autoRedirectImmediate;

        public String getTradingName() {
            return tradingName;
        }

        public String getAddress() {
            return address;
        }

        public String getEmail() {
            return email;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public boolean getAutoRedirectImmediate() {
            return autoRedirectImmediate;
        }
    }

    /** Whether the payer forms ask for, or hide, the CVV and the email. */
    public static class Payment {

        @SerializedName("requireCVV")
        private boolean requireCVV;

        @SerializedName("hideCVV")
        private boolean hideCVV;

        @SerializedName("requireEmail")
        private boolean requireEmail;

        @SerializedName("hideEmail")
        private boolean hideEmail;

        /**
         * These getters drop the get prefix. The require and hide flags come straight from the
         * reply and are not reconciled here, so both can be true at once.
         */
        public boolean requireCVV() {
            return requireCVV;
        }

        public boolean hideCVV() {
            return hideCVV;
        }

        public boolean requireEmail() {
            return requireEmail;
        }

        public boolean hideEmail() {
            return hideEmail;
        }
    }
}
