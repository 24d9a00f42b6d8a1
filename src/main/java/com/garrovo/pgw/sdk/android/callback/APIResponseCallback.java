/*
 * Implementations get the typed result through onResponse and the Throwable of a failed call
 * through onFailure.
 */
package com.garrovo.pgw.sdk.android.callback;

/**
 * Receives the answer of a gateway call: the parsed response, or the error that stopped it.
 */
public interface APIResponseCallback<T> {

	void onResponse(T response);

	void onFailure(Throwable t);
}
