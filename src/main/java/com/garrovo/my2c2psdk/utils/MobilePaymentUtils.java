/*
 * Checks mobile-payment conditions for Samsung Pay. isMobilePayment treats only the SAMSUNG_PAY
 * channel as mobile payment. SamsungPay.isSupported asks the Samsung Pay SDK whether an in-app
 * payment partner is valid at API level 1.4. It maps the returned code through
 * errorCodeToReadyStatus and reports true only for the ready status. validateBillingAddress maps
 * fixed test postal codes to negative result codes.
 */
package com.garrovo.my2c2psdk.utils;

import android.content.Context;
import android.os.Bundle;

import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.SpayValidity;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentInfo;

public class MobilePaymentUtils {

    public static boolean isMobilePayment(My2c2pSDK my2c2pSDK) {
        boolean isMobilePayment = false;
        // A null SDK or a null channel yields false rather than an exception.
        if (my2c2pSDK != null && my2c2pSDK.paymentChannel != null) {
            if (my2c2pSDK.paymentChannel.equals(My2c2pSDK.PaymentChannel.SAMSUNG_PAY)) {
                isMobilePayment = true;
            }
        }
        return isMobilePayment;
    }

    public static class SamsungPay {

        /**
         * Samsung Pay API level required by this SDK.
         */
        private static final String SAMSUNG_PAY_MANDATORY_SDK_API_LEVEL = "1.4";

        /**
         * Test address postal codes.
         */
        private static final String SAMSUNG_PAY_ADDRESS_OUT_OF_DELIVERY = "11111";
        private static final String SAMSUNG_PAY_ADDRESS_NOT_EXIST = "99999";
        private static final String SAMSUNG_PAY_ADDRESS_INVALID = "00000";

        public static boolean isSupported(Context context) {
            // Default partner ID
            String hardcodePartnerID = "0000000000000000000000";
            return isSupported(context, hardcodePartnerID);
        }

        public static boolean isSupported(Context context, String partnerID) {
            int spayValidity = 0;
            try {
                Bundle extraData = new Bundle();
                // The partner is registered for the in-app payment service type, which is what the
                // validity check below is run against.
                extraData.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
                PartnerInfo partnerInfo = new PartnerInfo(partnerID, extraData);

                SpayValidity spay = new SpayValidity(context);
                // Any exception from building the partner info or querying validity is swallowed
                // below and reported as not supported.
                int ecode = spay.getSpayValidity(partnerInfo, SAMSUNG_PAY_MANDATORY_SDK_API_LEVEL);
                spayValidity = errorCodeToReadyStatus(ecode);
                // 2 means ready
                return (spayValidity == 2);

            } catch (Exception e) {
            }
            return false;
        }

        /**
         * Maps a Samsung Pay error code to a status: 0 not supported, 1 update required, 2 ready.
         */
        public static int errorCodeToReadyStatus(int ecode) {
            int status = 0;

            // Example: -999 gives 2, -356 gives 1, and -360, -361 or any unlisted code keeps the
            // initial 0.
            switch (ecode) {
                case -360:
                case -361:
                default:
                    break;

                case -10:
                case -11:
                case -356:
                case -357:
                    status = 1;
                    break;

                case -999:
                    status = 2;
                    break;
            }
            return status;
        }

        public static int validateBillingAddress(PaymentInfo.Address billingAddress) {
            // 0 means nothing was flagged: a null address or any postal code other than the three
            // test values returns 0. Example: "00000" and "11111" both give -204, and "99999"
            // gives -205.
            int spayAddressValidity = 0;
            if (billingAddress != null) {
                String zipcode = billingAddress.getPostalCode();

                if (zipcode.equalsIgnoreCase(SAMSUNG_PAY_ADDRESS_INVALID)) {
                    spayAddressValidity = -204;
                } else if (zipcode.equalsIgnoreCase(SAMSUNG_PAY_ADDRESS_NOT_EXIST)) {
                    spayAddressValidity = -205;
                } else if (zipcode.equalsIgnoreCase(SAMSUNG_PAY_ADDRESS_OUT_OF_DELIVERY)) {
                    spayAddressValidity = -204;
                }
            }

            return spayAddressValidity;
        }
    }
}
