/*
 * Runs a payment or merchant-details request on a background loader thread and returns the outcome
 * as a JSONObject. The api_format parameter picks the path. "xml", the default, posts payment_xml
 * through PaymentHttpClient in form mode and turns the decrypted reply into JSON with the raw text
 * under "raw". Any other value posts merchant_details CMS-encrypted and stores the reply as
 * merchantDetailRes. Failures become objects carrying HTTP_error, which
 * PaymentLoaderCallbacks.dispatchResult uses to route a result to onError or onSuccess.
 */
package com.garrovo.my2c2psdk.connections;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.garrovo.my2c2psdk.utils.InvalidPrivateKeyException;
import com.garrovo.my2c2psdk.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentLoader extends AsyncTaskLoader<JSONObject> {

	private final String url;
	private final Map<String, Object> params;
	/**
	 * volatile because loadInBackground writes loaded and result on a worker thread while
	 * onStartLoading reads them on the main thread.
	 */
	private volatile boolean loaded;
	private volatile JSONObject result;
	private Context context;
	private String apiFormat = "xml";
	private boolean returnRaw;

	public PaymentLoader(Context context,
						 String url, Map<String, Object> params, boolean returnRaw) {
		super(context);
		if (url == null || params == null || context == null)
			throw new IllegalArgumentException();

		this.url = url;
		this.params = params;
		this.context = context;
		this.returnRaw = returnRaw;
		// Any non-null api_format other than "xml" selects the merchant-details path.
		if(this.params.get("api_format")!=null){
			apiFormat = this.params.get("api_format").toString();
		}
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public JSONObject loadInBackground() {
		loaded = false;
		try {
			if(apiFormat.equals("xml")){

				PaymentHttpClient paymentClient = new PaymentHttpClient(context, url,
						params.get("payment_xml").toString(), true, returnRaw);

				ArrayList<String> encOutput = paymentClient.sendRequest();

				// With returnRaw, PaymentHttpClient never adds the decrypted entry, so only the
				// raw reply is kept.
				if(returnRaw){
					if(encOutput!=null && encOutput.size() != 0) {
						result = new JSONObject();
						result.put("raw", encOutput.get(0));
					}
				} else {
					// Needs both the raw and the decrypted entries; otherwise result keeps
					// whatever value it held before this load.
					if (encOutput != null
							&& encOutput.size() == 2) {
						result = ValidationUtils.xmlToJson(
								encOutput.get(1), "PaymentResponse");
						result.put("raw", encOutput.get(0));
					}
				}
			}else {
				PaymentHttpClient paymentClient = new PaymentHttpClient(context, url,
						params.get("merchant_details").toString(), false, false);

				ArrayList<String> encOutput = paymentClient.sendRequest();
				// get(0) is the reply text as received; nothing is decrypted on this path.
				if (encOutput != null) {
					result = new JSONObject();
					result.put("merchantDetailRes", encOutput.get(0));
				}
			}
		} catch (InvalidPrivateKeyException e) {
			// e.getCode() carries the 500 or 501 set by PaymentHttpClient.
			result = new JSONObject();
			try {
				result.put("HTTP_error", "1");
				result.put("resDesc", e.getMessage());
				result.put("resCode", e.getCode());
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			// Other exceptions, such as a NullPointerException from a missing payment_xml or
			// merchant_details entry, or a JSONException from put, get code 999.
			result = new JSONObject();
			try {
				result.put("HTTP_error", "1");
				result.put("resDesc", e.getMessage());
				result.put("resCode", "999");
			} catch (JSONException ex) {

				ex.printStackTrace();
			}
		}
		loaded = true;
		return result;
	}

	@Override
	protected void onStartLoading() {
		// A finished load is delivered again at once, for example when the loader restarts;
		// otherwise a new background load is started.
		if (loaded)
			deliverResult(result);
		else
			forceLoad();
	}

	public static interface PaymentResultCallback {

	}

	public static abstract class PaymentLoaderCallbacks implements
			LoaderManager.LoaderCallbacks<JSONObject>, PaymentResultCallback {
		private Context context;
		private String url;
		private boolean returnRaw;
		private Map<String, Object> params;

		public PaymentLoaderCallbacks(Context context,
									  Map<String, Object> params, String url,	boolean returnRaw) {
			this.context = context;
			this.url = url;
			this.params = params;
			this.returnRaw = returnRaw;
		}

		@Override
		public Loader<JSONObject> onCreateLoader(int arg0, Bundle arg1) {
			return new PaymentLoader(context, url, params, returnRaw);
		}

		public void dispatchResult(Loader<JSONObject> loader,
								   JSONObject result) {
			// A null result means the chosen path produced nothing, and it is routed to onError as
			// well.
			if (result == null || result.has("HTTP_error")) {
				onError((PaymentLoader) loader, result);
			} else {
				onSuccess((PaymentLoader) loader, result);
			}
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> loader) {

		}

		public abstract void onError(PaymentLoader loader, JSONObject result);

		public abstract void onSuccess(PaymentLoader loader, JSONObject result);
	}
}
