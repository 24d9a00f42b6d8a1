// Stand-in for the Samsung Pay SDK's status check: Samsung Pay is not supported on this device,
// so every check answers a code that means "not supported".
package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;

public class SpayValidity {
    public static final int SPAY_NOT_SUPPORTED = -1;

    public SpayValidity(Context context) {
    }

    public int getSpayValidity(PartnerInfo partnerInfo, String minimumApiLevel) {
        return SPAY_NOT_SUPPORTED;
    }
}
