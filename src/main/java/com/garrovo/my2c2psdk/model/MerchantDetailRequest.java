/*
 * Collects the merchant-detail request as plain fields through setters and serialises them in one
 * step with Gson, whose @SerializedName keys give the wire names. Object fields never set are left
 * out of the JSON, since Gson skips nulls by default. The primitive amount, recurring,
 * tokenizeWithoutAuthorization and useStoredCardOnly are always written, as 0.0 or false when
 * unset. build reads the fields at the moment it is called, so every setter must come before it.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The merchant-detail request of the payment UI; build() gives its JSON text, which PaymentLoader
 * CMS-encrypts and posts.
 */
public class MerchantDetailRequest {

    @SerializedName("version") private String version;
    @SerializedName("timeStamp") private String timeStamp;
    @SerializedName("merchantID") private String merchantID;
    @SerializedName("uniqueTransactionCode") private String uniqueTransactionCode;
    /**
     * As a double, Gson writes it in Java's double form: 100.5 stays 100.5, 1000 becomes 1000.0
     * and 10000000 becomes 1.0E7.
     */
    @SerializedName("amount") private double amount;
    @SerializedName("currencyCode") private String currencyCode;
    @SerializedName("interestType") private String interestType;
    @SerializedName("paymentOption") private String paymentOption;
    @SerializedName("request3DS") private String request3DS;
    @SerializedName("storedCardUniqueID") private String storedCardUniqueID;
    @SerializedName("recurring") private boolean recurring;
    @SerializedName("invoicePrefix") private String invoicePrefix;
    @SerializedName("promotion") private String promotion;
    @SerializedName("tokenizeWithoutAuthorization") private boolean tokenizeWithoutAuthorization;
    @SerializedName("productCode") private String productCode;
    @SerializedName("installmentPeriodFilter") private String installmentPeriodFilter;
    @SerializedName("useStoredCardOnly") private boolean useStoredCardOnly;
    /**
     * The Java name differs from the wire key: the JSON field is cardholderEmail, with a lowercase
     * h.
     */
    @SerializedName("cardholderEmail") private String cardHolderEmail;
    /**
     * Gson writes this as a JSON array of SubMerchant objects; a null list is omitted.
     */
    @SerializedName("subMerchantList") private ArrayList<SubMerchant> subMerchantList;

    public void setVersion(String version) { this.version = version; }

    public void setTimeStamp(String timeStamp) { this.timeStamp = timeStamp; }

    public void setMerchantID(String merchantID) { this.merchantID = merchantID; }

    public void setUniqueTransactionCode(String code) { this.uniqueTransactionCode = code; }

    public void setAmount(double amount) { this.amount = amount; }

    public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }

    public void setInterestType(String interestType) { this.interestType = interestType; }

    public void setPaymentOption(String paymentOption) { this.paymentOption = paymentOption; }

    public void setRequest3DS(String request3DS) { this.request3DS = request3DS; }

    public void setStoredCardUniqueID(String id) { this.storedCardUniqueID = id; }

    public void setRecurring(boolean recurring) { this.recurring = recurring; }

    public void setInvoicePrefix(String invoicePrefix) { this.invoicePrefix = invoicePrefix; }

    public void setPromotion(String promotion) { this.promotion = promotion; }

    public void setTokenizeWithoutAuthorization(boolean value) { this.tokenizeWithoutAuthorization = value; }

    public void setProductCode(String productCode) { this.productCode = productCode; }

    public void setInstallmentPeriodFilter(String filter) { this.installmentPeriodFilter = filter; }

    public void setUseStoredCardOnly(boolean useStoredCardOnly) { this.useStoredCardOnly = useStoredCardOnly; }

    public void setCardHolderEmail(String cardHolderEmail) { this.cardHolderEmail = cardHolderEmail; }

    /**
     * The list is stored, not copied, so changes made to it before build still show up in the
     * JSON.
     */
    public void setSubMerchantList(ArrayList<SubMerchant> list) { this.subMerchantList = list; }

    public String build() {
        return new Gson().toJson(this);
    }
}
