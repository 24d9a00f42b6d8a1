/*
 * Maps the transaction result JSON onto three string fields through the static parse.
 */
package com.garrovo.pgw.sdk.android.model.api;

import com.garrovo.pgw.sdk.android.json.SafeJsonObject;
import com.garrovo.pgw.sdk.android.model.Constants;

/**
 * The gateway's answer to a transaction: a response code ("2000" paid, "1000"/"1001" the payer
 * must finish on the web page in data, anything else failed), the invoice number and the data.
 */
public final class TransactionResultResponse {

	/**
	 * Fields start as "", so a response whose JSON fails to parse still returns "" from every
	 * getter instead of null.
	 */
	private String responseCode = "";

	private String invoiceNo = "";

	private String data = "";

	/**
	 * Parsing transaction result json data to class object. Never returns null; a missing key or
	 * bad JSON gives "".
	 */
	public static TransactionResultResponse parse(String json) {

		TransactionResultResponse response = new TransactionResultResponse();

		try {

			SafeJsonObject object = new SafeJsonObject(json);

			// SafeJsonObject turns a JSON null into "" as well. A numeric code such as 2000 comes
			// back as its text "2000".
			response.responseCode = object.optString(Constants.JSON_NAME_RESP_CODE, "");
			response.invoiceNo = object.optString(Constants.JSON_NAME_INVOICE_NO, "");
			response.data = object.optString(Constants.JSON_NAME_DATA, "");

		} catch (Exception e) {}

		return response;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public String getInvoiceNo() {
		return invoiceNo;
	}

	public String getData() {
		return data;
	}

}
