/*
 * Two constants. PRODUCTION and SANDBOX are aliases of the same instances, so == holds between
 * them and values() lists only two.
 */
package com.garrovo.pgw.sdk.android.enums;

/**
 * The gateway environment a payment goes to.
 */
public enum APIEnvironment {
	Production,
	Sandbox;

	/**
	 * The same two values under the upper-case names SecurePaySDK uses.
	 */
	public static final APIEnvironment PRODUCTION = Production;
	public static final APIEnvironment SANDBOX = Sandbox;
}
