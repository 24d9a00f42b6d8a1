/*
 * Describes one sub-merchant's share of a payment: merchant ID, transaction code, description and
 * amount, the amount carried both as a formatted string and as the raw double. Instances come
 * either from SubMerchantBuilder, whose build runs validation first and returns null instead of an
 * object when any field fails, or from a Parcel through CREATOR when passed between Android
 * components. The Parcel write and read sequences must list the fields in the same order. The
 * builder's Context and currency code serve only while building and are not stored in the
 * SubMerchant.
 */
package com.garrovo.my2c2psdk.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.utils.ValidationUtils;
import com.google.gson.annotations.SerializedName;

public final  class SubMerchant implements Parcelable
{
    @SerializedName ("merchantID")
    private String merchantID;

    @SerializedName ("uniqueTransactionCode")
    private String uniqueTransactionCode;

    @SerializedName ("desc")
    private String desc;

    /**
     * Two JSON keys carry the amount: amt holds the string from ValidationUtils.formatAmount,
     * while amount holds the unformatted double.
     */
    @SerializedName ("amt")
    private String amount;

    @SerializedName ("amount")
    private double amountDouble;

    public String getAmount()
    {
        return amount;
    }

    public String getDesc()
    {
        return desc;
    }

    public String getMerchantID()
    {
        return merchantID;
    }

    public String getUniqueTransactionCode()
    {
        return uniqueTransactionCode;
    }

    @Override
    public int describeContents()
    {
        // Zero because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags)
    {
        // Field order here must match the Parcel constructor exactly; Parcel reads by position, so
        // swapping two writeString calls would silently swap, say, desc and amount.
        dest.writeString(this.merchantID);
        dest.writeString(this.uniqueTransactionCode);
        dest.writeString(this.desc);
        dest.writeString(this.amount);
        dest.writeDouble(this.amountDouble);
    }

    private SubMerchant()
    {
    }

    /**
     * Only reached after validation passes, so currencyCode is non-empty when formatAmount uses
     * it; the code itself is dropped after formatting.
     */
    private SubMerchant (SubMerchantBuilder subMerchantBuilder)
    {
        merchantID = subMerchantBuilder.getMerchantID();
        uniqueTransactionCode = subMerchantBuilder.getUniqueTransactionCode();
        amount = ValidationUtils.formatAmount(subMerchantBuilder.currencyCode,subMerchantBuilder.getAmount());
        amountDouble = subMerchantBuilder.getAmount();
        desc = subMerchantBuilder.getDescription();
    }

    protected SubMerchant(Parcel in)
    {
        this.merchantID = in.readString();
        this.uniqueTransactionCode = in.readString();
        this.desc = in.readString();
        this.amount = in.readString();
        this.amountDouble = in.readDouble();
    }

    /**
     * Android uses this public static CREATOR to rebuild SubMerchant objects and arrays from a
     * Parcel.
     */
    public  static final Creator<SubMerchant> CREATOR = new Creator<SubMerchant>()
    {
        @Override
        public SubMerchant createFromParcel(Parcel source)
        {
            return new SubMerchant(source);
        }

        @Override
        public SubMerchant[] newArray(int size)
        {
            return new SubMerchant[size];
        }
    };

    public static final class SubMerchantBuilder
    {
        private double amount;
        private Context context;
        private String currencyCode;
        private String desc;
        private String merchantID;
        private String uniqueTransactionCode;

        private SubMerchantBuilder()
        {
        }

        /**
         * The only public constructor, so every builder receives a Context, possibly null, which
         * validation rejects; it supplies message strings and is not copied into the built
         * SubMerchant.
         */
        public SubMerchantBuilder (Context context)
        {
            this.context = context;
        }

        /**
         * Checks in a fixed order and keeps only the first failure's message: context, merchant
         * ID, code presence, code length over 20, non-alphanumeric code, amount, description, then
         * currency code. A 21-character code with symbols fails at the length step.
         */
        private boolean validation()
        {
            String message = null;

            if (context == null) {
                message = "Context is null";
            }
            else if (ValidationUtils.isEmpty((Object) getMerchantID())) {
                message = context.getString(R.string.my2c2pSDK_empty_merchantID);
            }
            else if (ValidationUtils.isEmpty((Object) getUniqueTransactionCode())) {
                message = context.getString(R.string.my2c2pSDK_empty_uniqueTransactionCode);
            }
            else if (ValidationUtils.isNotEmpty((Object) getUniqueTransactionCode()) && (getUniqueTransactionCode().length() > 20)) {
                message = context.getString(R.string.my2c2pSDK_invalid_unique_transaction_code_length_20);
            }
            else if (ValidationUtils.isNotEmpty((Object) getUniqueTransactionCode()) && !ValidationUtils.isAlphanumeric(getUniqueTransactionCode())) {
                message = context.getString(R.string.my2c2pSDK_invalid_unique_transaction_code_special);
            }
            else if (ValidationUtils.isEmpty(Double.valueOf(getAmount()))) {
                message = context.getString(R.string.my2c2pSDK_empty_amount);
            }
            else if (getAmount() <= 0) {
                message = context.getString(R.string.my2c2pSDK_invalid_amount);
            }
            else if (ValidationUtils.isEmpty((Object) getDescription())) {
                message = context.getString(R.string.my2c2pSDK_empty_description);
            }
            else if (ValidationUtils.isEmpty((Object) getCurrencyCode())) {
                message = context.getString(R.string.my2c2pSDK_empty_currencyCode);
            }

            // The exception is thrown and caught on the spot, so it only prints a stack trace; the
            // caller sees false, never an exception.
            if (message != null) {
                try {
                    throw new IllegalStateException(message);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            return true;
        }

        /**
         * Returns null when validation fails, so callers must check the result before use.
         */
        public SubMerchant build()
        {
            if (validation()) {
                return new SubMerchant(this);
            }

            return null;
        }

        public  double getAmount()
        {
            return amount;
        }

        public  String getCurrencyCode()
        {
            return currencyCode;
        }

        public  String getDescription()
        {
            return desc;
        }

        public  String getMerchantID()
        {
            return merchantID;
        }

        public  String getUniqueTransactionCode()
        {
            return uniqueTransactionCode;
        }

        public  SubMerchantBuilder setAmount (double amount)
        {
            this.amount = amount;
            return this;
        }

        public  SubMerchantBuilder setCurrencyCode (String currencyCode)
        {
            this.currencyCode = currencyCode;
            return this;
        }

        public  SubMerchantBuilder setDescription (String description)
        {
            this.desc = description;
            return this;
        }

        public  SubMerchantBuilder setMerchantID (String merchantID)
        {
            this.merchantID = merchantID;
            return this;
        }

        public  SubMerchantBuilder setUniqueTransactionCode (String uniqueTransactionCode)
        {
            this.uniqueTransactionCode = uniqueTransactionCode;
            return this;
        }
    }
}
