/*
 * Decides which wallet channels need a gateway inquiry after the payer finishes on a third party's
 * page, using a fixed list in one switch.
 */
package com.garrovo.my2c2psdk.utils;

import com.garrovo.my2c2psdk.cores.My2c2pSDK;

public class ChannelUtils {

    /**
     * True for the wallet channels the payer settles on a third party's page
     * (ThirdPartyRedirectFragment): their outcome is known only by asking the gateway afterwards.
     */
    public static boolean requiresInquiry(My2c2pSDK.PaymentChannel channel) {
        switch (channel) {
            case WAVEPAY:
            case TRUE_MONEY:
            case OK_DOLLAR:
            case GRAB_PAY:
            case BOOST:
            case TOUCH_N_GO:
            case GCASH:
            case MOMO:
                return true;
            // Any channel not listed above returns false, so a new enum value counts as needing no
            // inquiry until it is added to this list.
            default:
                return false;
        }
    }
}
