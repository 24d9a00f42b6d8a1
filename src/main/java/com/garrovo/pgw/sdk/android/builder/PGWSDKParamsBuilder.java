/*
 * Holds the context and environment given at construction and copies them unchanged into a new
 * PGWSDKParams on each build call. Nothing is checked or defaulted.
 */
package com.garrovo.pgw.sdk.android.builder;

import android.content.Context;

import com.garrovo.pgw.sdk.android.enums.APIEnvironment;
import com.garrovo.pgw.sdk.android.model.PGWSDKParams;

/**
 * Builds the parameters PGWSDK.initialize takes.
 */
public class PGWSDKParamsBuilder {

	private final Context context;

	private final APIEnvironment environment;

	public PGWSDKParamsBuilder(Context context, APIEnvironment environment) {
		this.context = context;
		this.environment = environment;
	}

	public PGWSDKParams build() {
		return new PGWSDKParams(context, environment);
	}

}
