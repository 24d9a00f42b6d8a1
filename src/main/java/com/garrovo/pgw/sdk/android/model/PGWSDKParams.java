/*
 * Immutable pair of the context and environment, stored exactly as passed with no null checks, and
 * read back through getters.
 */
package com.garrovo.pgw.sdk.android.model;

import android.content.Context;

import com.garrovo.pgw.sdk.android.enums.APIEnvironment;

/**
 * What PGWSDK.initialize needs: the calling context and the gateway environment. Made by
 * PGWSDKParamsBuilder.
 */
public final class PGWSDKParams {

	private final Context context;

	private final APIEnvironment environment;

	public PGWSDKParams(Context context, APIEnvironment environment) {
		this.context = context;
		this.environment = environment;
	}

	public Context getContext() {
		return context;
	}

	public APIEnvironment getEnvironment() {
		return environment;
	}

}
