/*
 * Serves as a plain carrier between the gateway parse and the caller: Gson fills its fields by
 * their @SerializedName keys, the activity's setters fill or override them, and the Parcelable
 * code moves all twelve strings as one array.
 */
package com.garrovo.my2c2psdk.cores;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The result My3DSActivity returns under the extra "Response". Gson fills it from the gateway's
 * PaymentResponse / PaymentInquiryRes (converted from XML to JSON); the activity's own results
 * (cancel, errors) use the same fields: their code goes to respCode and their text to failReason.
 */
public class My2c2pResponse implements Parcelable {

    @SerializedName("version")
    private String version;

    @SerializedName("status")
    private String status;

    @SerializedName("respCode")
    private String respCode;

    @SerializedName("failReason")
    private String failReason;

    @SerializedName("merchantID")
    private String merchantID;

    @SerializedName("subMerchantID")
    private String subMerchantID;

    @SerializedName("uniqueTransactionCode")
    private String uniqueTransactionCode;

    /**
     * Has no setter, like hashValue; only Gson or a parcel fills it.
     */
    @SerializedName("tranRef")
    private String tranRef;

    /**
     * Kept as text; the JSON key is amt, not the field name.
     */
    @SerializedName("amt")
    private String amount;

    @SerializedName("paymentChannel")
    private String paymentChannel;

    @SerializedName("hashValue")
    private String hashValue;

    /** The gateway's reply as received (Base64 CMS envelope). */
    @SerializedName("raw")
    private String raw;

    /**
     * Leaves every field null until Gson or the setters fill it.
     */
    public My2c2pResponse() {
    }

    public String getVersion() { return version; }

    public void setVersion(String version) { this.version = version; }

    /**
     * status can be written but has no getter here; it still travels in the parcel.
     */
    public void setStatus(String status) { this.status = status; }

    public String getRespCode() { return respCode; }

    public void setRespCode(String respCode) { this.respCode = respCode; }

    /**
     * Writes the same field as setRespCode, so whichever of the two is called last wins.
     */
    public void setResponseCode(String responseCode) { this.respCode = responseCode; }

    public String getFailReason() { return failReason; }

    public void setFailReason(String failReason) { this.failReason = failReason; }

    /**
     * Likewise shares failReason with setFailReason.
     */
    public void setDescription(String description) { this.failReason = description; }

    public String getMerchantID() { return merchantID; }

    public void setMerchantID(String merchantID) { this.merchantID = merchantID; }

    public String getSubMerchantID() { return subMerchantID; }

    public void setSubMerchantID(String subMerchantID) { this.subMerchantID = subMerchantID; }

    public String getUniqueTransactionCode() { return uniqueTransactionCode; }

    public void setUniqueTransactionCode(String code) { this.uniqueTransactionCode = code; }

    public String getTranRef() { return tranRef; }

    public String getAmount() { return amount; }

    public void setAmount(String amount) { this.amount = amount; }

    public String getPaymentChannel() { return paymentChannel; }

    public void setPaymentChannel(String paymentChannel) { this.paymentChannel = paymentChannel; }

    public String getHashValue() { return hashValue; }

    public String getRaw() { return raw; }

    public void setRawResponse(String raw) { this.raw = raw; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Array positions 0 to 11 are the contract with the Parcel constructor; a field added here
        // needs its own index there, in the same place.
        dest.writeStringArray(new String[]{version, status, respCode, failReason, merchantID, subMerchantID,
                uniqueTransactionCode, tranRef, amount, paymentChannel, hashValue, raw});
    }

    protected My2c2pResponse(Parcel in) {
        // Expects exactly the twelve-entry array written by writeToParcel; index 11 is raw.
        String[] s = in.createStringArray();
        version = s[0]; status = s[1]; respCode = s[2]; failReason = s[3]; merchantID = s[4];
        subMerchantID = s[5]; uniqueTransactionCode = s[6]; tranRef = s[7]; amount = s[8];
        paymentChannel = s[9]; hashValue = s[10]; raw = s[11];
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<My2c2pResponse> CREATOR = new Creator<My2c2pResponse>() {
        @Override
        public My2c2pResponse createFromParcel(Parcel source) {
            return new My2c2pResponse(source);
        }

        @Override
        public My2c2pResponse[] newArray(int size) {
            return new My2c2pResponse[size];
        }
    };
}
