/*
 * Moves the whole payment request across the activity boundary as one Parcelable. Strings, ints,
 * doubles and booleans each go as a single typed array in a fixed order, the four enums as
 * Serializable values, and the sub-merchant list as a typed list. Reading mirrors writing position
 * by position, so the field lists in strings(), writeToParcel and the Parcel constructor must
 * change together.
 */
package com.garrovo.my2c2psdk.cores;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrovo.my2c2psdk.model.SubMerchant;

import java.util.ArrayList;

/**
 * The payment parameters a merchant app hands to My3DSActivity (extra "My2c2pSDK"). Fields are
 * public and filled by the caller; -1 marks an unset period, interval or count.
 */
public class My2c2pSDK implements Parcelable {

    public enum CardType { OPEN_LOOP, CLOSED_LOOP }

    public enum InstallmentType {
        /**
         * getInstallmentTypeName returns the text stored for each constant, not the constant's
         * name().
         */
        NORMAL(""), LOAN_CARD("loan");

        private final String name;

        InstallmentType(String name) { this.name = name; }

        public String getInstallmentTypeName() { return name; }
    }

    /** The channel name is what the payment request sends in its paymentChannel element. */
    public enum PaymentChannel {
        /**
         * getChannelName gives the short code, which can differ from the constant: TOUCH_N_GO
         * yields TNG and CREDIT_CARD yields CC.
         */
        CREDIT_CARD("CC"), ONE_TWO_THREE("123"), MPU("MPU"), MASTER_PASS("MASTERPASS"),
        SAMSUNG_PAY("SAMSUNGPAY"), KBZ("KBZ"), TRUE_MONEY("TRUEMONEY"), WAVEPAY("WAVEPAY"),
        OK_DOLLAR("OKDOLLAR"), GRAB_PAY("GRABPAY"), BOOST("BOOST"), TOUCH_N_GO("TNG"),
        GCASH("GCASH"), MOMO("MOMO");

        private final String name;

        PaymentChannel(String name) { this.name = name; }

        public String getChannelName() { return name; }
    }

    /** Which payment options the merchant-detail request asks for. */
    public enum PaymentOption {
        /**
         * getOptionName gives the text sent, which differs from the constant: INSTALLMENT yields
         * IPP.
         */
        ALL("ALL"), INSTALLMENT("IPP"), CREDIT_CARD_INSTALLMENT("CC_IPP");

        private final String name;

        PaymentOption(String name) { this.name = name; }

        public String getOptionName() { return name; }
    }

    /**
     * Every string field here is listed in strings() and read back by index in the Parcel
     * constructor; adding one means adding it to both lists at the same position.
     */
    public String version, merchantID, subMerchantID, uniqueTransactionCode, desc, currencyCode;
    public String pan, cardExpireMonth, cardExpireYear, storedCardUniqueID, securityCode;
    public String panCountry, panBank, cardHolderName, cardHolderEmail, payCategoryID;
    public String userDefined1, userDefined2, userDefined3, userDefined4, userDefined5;
    public String interestType, invoicePrefix, chargeNextDate, chargeOnDate, promotion;
    public String secretKey, privateKey, request3DS, hashValue, hostedCardInfo, statementDescriptor;
    public String agentCode, channelCode = "", paymentExpiry, mobileNo, mobilePaymentData;
    public String inquiryHashValue = "", productCode, installmentPeriodFilter;
    public String samsungPayMerchantName, samsungPayServiceId, accountNo, cardPin;
    /**
     * Written as entries 0, 1 and 2 of one int array, in this order.
     */
    public int installmentPeriod = -1, recurringInterval = -1, recurringCount = -1;
    /**
     * Default to 0.0 and are written as a three-entry double array in this order.
     */
    public double amount, recurringAmount, maxAccumulateAmt;
    /**
     * The nine booleans on these two lines go out as one array; their order must match indexes 0
     * to 8 in the Parcel constructor.
     */
    public boolean paymentUI, storeCard, enableStoreCard, ippTransaction, recurring, allowAccumulate;
    public boolean productionMode, tokenizeWithoutAuthorization, useStoredCardOnly;
    /**
     * If the caller sets nothing, the request is a card payment with all options, a normal
     * installment type and an open-loop card.
     */
    public PaymentChannel paymentChannel = PaymentChannel.CREDIT_CARD;
    public PaymentOption paymentOption = PaymentOption.ALL;
    public InstallmentType installmentType = InstallmentType.NORMAL;
    public CardType cardType = CardType.OPEN_LOOP;
    /**
     * Left null unless assigned; a null list is written as null and read back as null.
     */
    public ArrayList<SubMerchant> subMerchantList;

    /**
     * Only privateKey is set here; every other field keeps its default until the caller assigns
     * it.
     */
    public My2c2pSDK(String privateKey) {
        this.privateKey = privateKey;
    }

    private String[] strings() {
        // Forty-four entries, from version at index 0 to cardPin at index 43.
        return new String[]{version, merchantID, subMerchantID, uniqueTransactionCode, desc, currencyCode,
                pan, cardExpireMonth, cardExpireYear, storedCardUniqueID, securityCode,
                panCountry, panBank, cardHolderName, cardHolderEmail, payCategoryID,
                userDefined1, userDefined2, userDefined3, userDefined4, userDefined5,
                interestType, invoicePrefix, chargeNextDate, chargeOnDate, promotion,
                secretKey, privateKey, request3DS, hashValue, hostedCardInfo, statementDescriptor,
                agentCode, channelCode, paymentExpiry, mobileNo, mobilePaymentData,
                inquiryHashValue, productCode, installmentPeriodFilter,
                samsungPayMerchantName, samsungPayServiceId, accountNo, cardPin};
    }

    /** The read order in My2c2pSDK(Parcel) must follow this write order. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(strings());
        // Each fixed-size array comes back from createIntArray, createDoubleArray or
        // createBooleanArray with the length that was written, so the constructor reads fixed
        // indexes.
        dest.writeIntArray(new int[]{installmentPeriod, recurringInterval, recurringCount});
        dest.writeDoubleArray(new double[]{amount, recurringAmount, maxAccumulateAmt});
        dest.writeBooleanArray(new boolean[]{paymentUI, storeCard, enableStoreCard, ippTransaction, recurring,
                allowAccumulate, productionMode, tokenizeWithoutAuthorization, useStoredCardOnly});
        // Enums go as Serializable, so each constant is restored by name and the cast in the
        // constructor gets the same constant back.
        dest.writeSerializable(paymentChannel);
        dest.writeSerializable(paymentOption);
        dest.writeSerializable(installmentType);
        dest.writeSerializable(cardType);
        dest.writeTypedList(subMerchantList);
    }

    protected My2c2pSDK(Parcel in) {
        String[] s = in.createStringArray();
        int i = 0;
        // i advances once per field; a string inserted after desc in strings() but not here would
        // shift every later value, the new value landing in currencyCode.
        version = s[i++]; merchantID = s[i++]; subMerchantID = s[i++]; uniqueTransactionCode = s[i++];
        desc = s[i++]; currencyCode = s[i++]; pan = s[i++]; cardExpireMonth = s[i++]; cardExpireYear = s[i++];
        storedCardUniqueID = s[i++]; securityCode = s[i++]; panCountry = s[i++]; panBank = s[i++];
        cardHolderName = s[i++]; cardHolderEmail = s[i++]; payCategoryID = s[i++];
        userDefined1 = s[i++]; userDefined2 = s[i++]; userDefined3 = s[i++]; userDefined4 = s[i++];
        userDefined5 = s[i++]; interestType = s[i++]; invoicePrefix = s[i++]; chargeNextDate = s[i++];
        chargeOnDate = s[i++]; promotion = s[i++]; secretKey = s[i++]; privateKey = s[i++];
        request3DS = s[i++]; hashValue = s[i++]; hostedCardInfo = s[i++]; statementDescriptor = s[i++];
        agentCode = s[i++]; channelCode = s[i++]; paymentExpiry = s[i++]; mobileNo = s[i++];
        mobilePaymentData = s[i++]; inquiryHashValue = s[i++]; productCode = s[i++];
        installmentPeriodFilter = s[i++]; samsungPayMerchantName = s[i++]; samsungPayServiceId = s[i++];
        // cardPin is read with s[i], not s[i++], since it is the last entry, at index 43.
        accountNo = s[i++]; cardPin = s[i];
        int[] n = in.createIntArray();
        installmentPeriod = n[0]; recurringInterval = n[1]; recurringCount = n[2];
        double[] d = in.createDoubleArray();
        amount = d[0]; recurringAmount = d[1]; maxAccumulateAmt = d[2];
        boolean[] b = in.createBooleanArray();
        paymentUI = b[0]; storeCard = b[1]; enableStoreCard = b[2]; ippTransaction = b[3]; recurring = b[4];
        allowAccumulate = b[5]; productionMode = b[6]; tokenizeWithoutAuthorization = b[7]; useStoredCardOnly = b[8];
        paymentChannel = (PaymentChannel) in.readSerializable();
        paymentOption = (PaymentOption) in.readSerializable();
        installmentType = (InstallmentType) in.readSerializable();
        cardType = (CardType) in.readSerializable();
        subMerchantList = in.createTypedArrayList(SubMerchant.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<My2c2pSDK> CREATOR = new Creator<My2c2pSDK>() {
        @Override
        public My2c2pSDK createFromParcel(Parcel source) {
            return new My2c2pSDK(source);
        }

        @Override
        public My2c2pSDK[] newArray(int size) {
            return new My2c2pSDK[size];
        }
    };
}
