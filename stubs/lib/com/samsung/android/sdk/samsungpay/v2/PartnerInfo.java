// Stand-in for the Samsung Pay SDK (not served by any registry): the partner's service id and data.
package com.samsung.android.sdk.samsungpay.v2;

import android.os.Bundle;

public class PartnerInfo {
    /**
     * Both arguments are dropped; Samsung's PartnerInfo keeps them.
     */
    public PartnerInfo(String serviceId, Bundle data) {
    }
}
