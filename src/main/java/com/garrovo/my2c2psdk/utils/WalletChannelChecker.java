/*
 * Reports whether a payment channel is one of four wallet channels: ONE_TWO_THREE, TOUCH_N_GO,
 * BOOST or OK_DOLLAR. Any other channel gives false.
 */
package com.garrovo.my2c2psdk.utils;

import com.garrovo.my2c2psdk.cores.My2c2pSDK;

public class WalletChannelChecker {

	public static boolean isWalletChannel(My2c2pSDK.PaymentChannel paymentChannel){
        return paymentChannel.equals(My2c2pSDK.PaymentChannel.ONE_TWO_THREE) || paymentChannel.equals(My2c2pSDK.PaymentChannel.TOUCH_N_GO)
                || paymentChannel.equals(My2c2pSDK.PaymentChannel.BOOST) || paymentChannel.equals(My2c2pSDK.PaymentChannel.OK_DOLLAR);
	}

}
