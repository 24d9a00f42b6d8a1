/*
 * Runs one payment session inside the hosting My3DSActivity, to which every activity call is cast.
 * onCreate rebuilds a My2c2pSDK from the "My2c2pSDK" argument. validateRequest or
 * validateTokenizeRequest then check it and fill the shared hashValue, errorMessage and errorCode
 * fields, so one of them has to run before the request is sent. requestPaymentXml, requestPayment
 * and requestInquiry each encrypt an XML body with CmsCrypto and start a loader with ID 1 that
 * posts it to a URL taken from My2c2pConfig. onActivityResult handles request code 2: it passes
 * the result on and finishes, shows the fail reason in a dialog, or starts a status inquiry.
 * UiHandler turns posted messages into hiding the progress dialog and moving to the payment
 * options.
 */
package com.garrovo.my2c2psdk.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.cores.My2c2pConfig;
import com.garrovo.my2c2psdk.cores.My2c2pResponse;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.connections.CmsCrypto;
import com.garrovo.my2c2psdk.model.MerchantInfo;
import com.garrovo.my2c2psdk.model.MerchantPaymentOption;
import com.garrovo.my2c2psdk.model.SubMerchant;
import com.garrovo.my2c2psdk.secure.ui.SecureEditText;
import com.garrovo.my2c2psdk.utils.ChannelUtils;
import com.garrovo.my2c2psdk.utils.CommonUtils;
import com.garrovo.my2c2psdk.utils.DialogUtils;
import com.garrovo.my2c2psdk.utils.InvalidPrivateKeyException;
import com.garrovo.my2c2psdk.utils.PaymentUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A My2c2pSDK fragment containing all payment logic
 */
class PaymentFragment extends Fragment {

	/**
	 * Static, so every fragment and every UiHandler sees one value. Each onCreate resets it to
	 * false, and UiHandler calls proceedToPaymentOptions only while it is true.
	 */
	protected static boolean handlerActive;
	/**
	 * Working copy of the request data, built in onCreate from the arguments. It stays null when
	 * there are no arguments and is cleared again in onDestroy.
	 */
	protected My2c2pSDK sdk;
	/**
	 * Value written into the hashValue element of the payment XML. The validators copy
	 * sdk.hashValue into it or compute it, so it stays "" until a validator succeeds for version
	 * 8.0 or later.
	 */
	protected String hashValue = "";
	/**
	 * Holds "99" after a failed validation check and "501" after an exception in a validator; the
	 * empty codes set by the individual checks are replaced at the end.
	 */
	protected String errorCode = "";
	/**
	 * An empty message means validation passed. Neither validator clears it at the start, so a
	 * message left from an earlier run makes the next run return false as well.
	 */
	protected String errorMessage = null;
	/**
	 * Read from the "PaymentTypeTitle" argument, with "" when that argument is missing.
	 */
	protected String paymentTypeTitle = "";
	/**
	 * Taken from the activity in onCreate. When it is null, onActivityResult uses the plain branch
	 * that never shows a dialog.
	 */
	protected MerchantInfo merchantInfo;
	protected MerchantPaymentOption paymentOption;
	/**
	 * Only cleared in this class. While it is non-null, onResume re-sends a status inquiry for the
	 * ONE_TWO_THREE channel.
	 */
	protected JSONObject inquiryResult;
	/**
	 * Created together with the fragment and keeps only a weak reference back to it.
	 */
	final UiHandler handler = new UiHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fragment needs the hosting activity's merchant data and its arguments before any
		// validation or request can run.
		super.onCreate(savedInstanceState);


			// Reset so that a message reaching UiHandler does not jump to the payment options
			// until some code sets the flag again.
			handlerActive = false;

		// Set session
		merchantInfo = ((My3DSActivity) getActivity()).getMerchantInfo();
		// The cast throws ClassCastException if the fragment is hosted by any activity other than
		// My3DSActivity.
		paymentOption = ((My3DSActivity) getActivity()).getPaymentOption();

		if (getArguments() != null) {
			Bundle bundle = getArguments();
			// The SDK object is read from the "My2c2pSDK" key of the argument bundle.
			My2c2pSDK parcelable = bundle.getParcelable("My2c2pSDK");

			// Set My2c2pSDK
			My2c2pSDK dataTemp = new My2c2pSDK(parcelable.privateKey);
			dataTemp.version = parcelable.version;
			dataTemp.merchantID = parcelable.merchantID;
			dataTemp.subMerchantID = parcelable.subMerchantID;
			dataTemp.uniqueTransactionCode = parcelable.uniqueTransactionCode;
			dataTemp.desc = parcelable.desc;
			dataTemp.currencyCode = parcelable.currencyCode;
			dataTemp.pan = parcelable.pan;
			dataTemp.cardExpireMonth = parcelable.cardExpireMonth;
			dataTemp.cardExpireYear = parcelable.cardExpireYear;
			dataTemp.storedCardUniqueID = parcelable.storedCardUniqueID;
			dataTemp.securityCode = parcelable.securityCode;
			dataTemp.panCountry = parcelable.panCountry;
			dataTemp.panBank = parcelable.panBank;
			dataTemp.cardHolderName = parcelable.cardHolderName;
			dataTemp.cardHolderEmail = parcelable.cardHolderEmail;
			dataTemp.payCategoryID = parcelable.payCategoryID;
			dataTemp.userDefined1 = parcelable.userDefined1;
			dataTemp.userDefined2 = parcelable.userDefined2;
			dataTemp.userDefined3 = parcelable.userDefined3;
			dataTemp.userDefined4 = parcelable.userDefined4;
			dataTemp.userDefined5 = parcelable.userDefined5;
			dataTemp.interestType = parcelable.interestType;
			dataTemp.invoicePrefix = parcelable.invoicePrefix;
			dataTemp.chargeNextDate = parcelable.chargeNextDate;
			dataTemp.chargeOnDate = parcelable.chargeOnDate;
			dataTemp.promotion = parcelable.promotion;
			dataTemp.secretKey = parcelable.secretKey;
			dataTemp.privateKey = parcelable.privateKey;
			dataTemp.request3DS = parcelable.request3DS;
			dataTemp.hashValue = parcelable.hashValue;
			dataTemp.installmentPeriod = parcelable.installmentPeriod;
			dataTemp.recurringInterval = parcelable.recurringInterval;
			dataTemp.recurringCount = parcelable.recurringCount;
			dataTemp.amount = parcelable.amount;
			dataTemp.recurringAmount = parcelable.recurringAmount;
			dataTemp.maxAccumulateAmt = parcelable.maxAccumulateAmt;
			dataTemp.paymentUI = parcelable.paymentUI;
			dataTemp.storeCard = parcelable.storeCard;
			dataTemp.enableStoreCard = parcelable.enableStoreCard;
			dataTemp.ippTransaction = parcelable.ippTransaction;
			dataTemp.recurring = parcelable.recurring;
			dataTemp.allowAccumulate = parcelable.allowAccumulate;
			dataTemp.productionMode = parcelable.productionMode;
			dataTemp.paymentChannel = parcelable.paymentChannel;
			dataTemp.paymentOption = parcelable.paymentOption;
			dataTemp.hostedCardInfo = parcelable.hostedCardInfo;
			dataTemp.statementDescriptor = parcelable.statementDescriptor;
			dataTemp.agentCode = parcelable.agentCode;
			dataTemp.channelCode = parcelable.channelCode;
			dataTemp.paymentExpiry = parcelable.paymentExpiry;
			dataTemp.mobileNo = parcelable.mobileNo;
			dataTemp.mobilePaymentData = parcelable.mobilePaymentData;
			dataTemp.tokenizeWithoutAuthorization = parcelable.tokenizeWithoutAuthorization;
			dataTemp.inquiryHashValue = parcelable.inquiryHashValue;
			dataTemp.productCode = parcelable.productCode;
			dataTemp.installmentPeriodFilter = parcelable.installmentPeriodFilter;
			dataTemp.installmentType = parcelable.installmentType;
			dataTemp.cardType = parcelable.cardType;
			dataTemp.useStoredCardOnly = parcelable.useStoredCardOnly;
			dataTemp.samsungPayMerchantName = parcelable.samsungPayMerchantName;
			dataTemp.samsungPayServiceId = parcelable.samsungPayServiceId;
			dataTemp.subMerchantList = parcelable.subMerchantList;
			dataTemp.accountNo = parcelable.accountNo;
			dataTemp.cardPin = parcelable.cardPin;

			// This is the only place sdk is assigned; without arguments it stays null.
			sdk = dataTemp;
			// Falls back to "" so the title is never null.
			paymentTypeTitle = bundle.getString("PaymentTypeTitle") != null ? bundle.getString("PaymentTypeTitle") : "";
		}

		// Without an SDK argument the activity is finished with code 201. onCreate does not return
		// here, so errorMessage is still set below.
		if(sdk == null){
			((My3DSActivity) getActivity()).finishWithResponse(
					"201",
					"My2c2pSDK param is not set",
					null);
		}

		// Starts errorMessage as "" rather than null, so the first validation run begins with no
		// message.
		errorMessage = "";
	}

	@Override
	public void onDestroy() {
		// Clears the request data and validation results when the fragment is destroyed.
		sdk = null;
		inquiryResult = null;
		hashValue = null;
		errorMessage = null;
		errorCode = null;
		// hideProgress only dismisses the dialog if the fragment is still added to an activity.
		hideProgress();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// inquiryResult is checked first, so the channel is read only when an inquiry result is
		// held. Each resume in that state sends a new inquiry, and resetInquiry stops this.
		if(inquiryResult != null && sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.ONE_TWO_THREE)){
			requestInquiry();
		}
	}

	private String nullToEmpty(String value) {
		// Whatever CommonUtils.isEmpty treats as empty, null included, becomes "". This keeps the
		// literal text null out of the XML elements.
		return CommonUtils.isEmpty(value) ? "" : value;
	}

	/**
	 * build payment XML that will be sent to server
	 *
	 * @return payment XML
	 */
	private String buildPaymentXml() {

		// recurring payments always require the card to be stored
		if (sdk.recurring) {
			// Changes sdk itself, so storeCard stays true after this call, and the storeCard
			// element below is always "Y" for recurring payments.
			sdk.storeCard = true;
		}

		// Elements are written in a fixed order. Only desc, panBank and cardholderName pass
		// through CommonUtils.sanitize; every other value is appended as it is.
		StringBuilder requestXml = new StringBuilder();
		requestXml.append("<PaymentRequest>");
		requestXml.append("<version>").append(nullToEmpty(sdk.version)).append("</version>");
		// A fresh 12-digit timestamp on each build, laid out as day, month, two-digit year,
		// 24-hour hour, minutes and seconds in the device time zone. Locale.US keeps the digits
		// ASCII.
		requestXml.append("<timeStamp>").append(nullToEmpty(new SimpleDateFormat("ddMMyyHHmmss", Locale.US).format(new Date()))).append("</timeStamp>");
		requestXml.append("<merchantID>").append(nullToEmpty(sdk.merchantID)).append("</merchantID>");
		requestXml.append("<subMerchantID>").append(nullToEmpty(sdk.subMerchantID)).append("</subMerchantID>");
		requestXml.append("<uniqueTransactionCode>").append(nullToEmpty(sdk.uniqueTransactionCode)).append("</uniqueTransactionCode>");
		requestXml.append("<desc>").append(nullToEmpty(CommonUtils.sanitize(sdk.desc))).append("</desc>");
		// Amounts are formatted by CommonUtils.formatAmount using the currency code; the same call
		// is used for recurringAmount and maxAccumulateAmt.
		requestXml.append("<amt>").append(CommonUtils.formatAmount(sdk.currencyCode, sdk.amount)).append("</amt>");
		requestXml.append("<currencyCode>").append(nullToEmpty(sdk.currencyCode)).append("</currencyCode>");
		requestXml.append("<pan>").append(nullToEmpty(sdk.pan)).append("</pan>");
		requestXml.append("<expiry>");
		requestXml.append("<month>").append(nullToEmpty(sdk.cardExpireMonth)).append("</month>");
		requestXml.append("<year>").append(nullToEmpty(sdk.cardExpireYear)).append("</year>");
		requestXml.append("</expiry>");
		requestXml.append("<storeCardUniqueID>").append(nullToEmpty(sdk.storedCardUniqueID)).append("</storeCardUniqueID>");
		requestXml.append("<securityCode>").append(nullToEmpty(sdk.securityCode)).append("</securityCode>");
		// clientIP is always sent empty.
		requestXml.append("<clientIP>").append("").append("</clientIP>");
		requestXml.append("<panCountry>").append(nullToEmpty(sdk.panCountry)).append("</panCountry>");
		requestXml.append("<panBank>").append(nullToEmpty(CommonUtils.sanitize(sdk.panBank))).append("</panBank>");
		requestXml.append("<cardholderName>").append(nullToEmpty(CommonUtils.sanitize(sdk.cardHolderName))).append("</cardholderName>");
		requestXml.append("<cardholderEmail>").append(nullToEmpty(sdk.cardHolderEmail)).append("</cardholderEmail>");
		requestXml.append("<payCategoryID>").append(nullToEmpty(sdk.payCategoryID)).append("</payCategoryID>");
		requestXml.append("<userDefined1>").append(nullToEmpty(sdk.userDefined1)).append("</userDefined1>");
		requestXml.append("<userDefined2>").append(nullToEmpty(sdk.userDefined2)).append("</userDefined2>");
		requestXml.append("<userDefined3>").append(nullToEmpty(sdk.userDefined3)).append("</userDefined3>");
		requestXml.append("<userDefined4>").append(nullToEmpty(sdk.userDefined4)).append("</userDefined4>");
		requestXml.append("<userDefined5>").append(nullToEmpty(sdk.userDefined5)).append("</userDefined5>");
		// Booleans are written as "Y" or "N"; the nullToEmpty wrapper never changes these values.
		requestXml.append("<storeCard>").append(nullToEmpty(sdk.storeCard ? "Y" : "N")).append("</storeCard>");
		requestXml.append("<ippTransaction>").append(nullToEmpty(sdk.ippTransaction ? "Y" : "N")).append("</ippTransaction>");
		// -1 marks an unset number and becomes an empty element, so installmentPeriod 6 is written
		// as "6" and -1 as "". recurringInterval and recurringCount follow the same rule.
		requestXml.append("<installmentPeriod>").append(nullToEmpty(sdk.installmentPeriod == -1 ? "" : String.valueOf(sdk.installmentPeriod))).append("</installmentPeriod>");
		requestXml.append("<interestType>").append(nullToEmpty(sdk.interestType)).append("</interestType>");
		requestXml.append("<recurring>").append(nullToEmpty(sdk.recurring ? "Y" : "N")).append("</recurring>");
		requestXml.append("<invoicePrefix>").append(nullToEmpty(sdk.invoicePrefix)).append("</invoicePrefix>");
		requestXml.append("<recurringAmount>").append(CommonUtils.formatAmount(sdk.currencyCode, sdk.recurringAmount)).append("</recurringAmount>");
		requestXml.append("<allowAccumulate>").append(nullToEmpty(sdk.allowAccumulate ? "Y" : "N")).append("</allowAccumulate>");
		requestXml.append("<maxAccumulateAmt>").append(CommonUtils.formatAmount(sdk.currencyCode, sdk.maxAccumulateAmt)).append("</maxAccumulateAmt>");
		requestXml.append("<recurringInterval>").append(nullToEmpty(sdk.recurringInterval == -1 ? "" : String.valueOf(sdk.recurringInterval))).append("</recurringInterval>");
		requestXml.append("<recurringCount>").append(nullToEmpty(sdk.recurringCount == -1 ? "" : String.valueOf(sdk.recurringCount))).append("</recurringCount>");
		requestXml.append("<chargeNextDate>").append(nullToEmpty(sdk.chargeNextDate)).append("</chargeNextDate>");
		requestXml.append("<chargeOnDate>").append(nullToEmpty(sdk.chargeOnDate)).append("</chargeOnDate>");
		requestXml.append("<promotion>").append(nullToEmpty(sdk.promotion)).append("</promotion>");
		// Uses the fragment's hashValue produced by validation, not sdk.hashValue, so a request
		// built before validation carries an empty or old hash.
		requestXml.append("<hashValue>").append(nullToEmpty(hashValue)).append("</hashValue>");
		requestXml.append("<request3DS>").append(nullToEmpty(sdk.request3DS)).append("</request3DS>");
		// The credit card channel is sent as an empty element; any other channel sends its
		// getChannelName() value.
		requestXml.append("<paymentChannel>").append(nullToEmpty(!sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.CREDIT_CARD) ? sdk.paymentChannel.getChannelName() : "")).append("</paymentChannel>");
		requestXml.append("<hostedCardInfo>").append(nullToEmpty(sdk.hostedCardInfo)).append("</hostedCardInfo>");
		requestXml.append("<statementDescriptor>").append(nullToEmpty(sdk.statementDescriptor)).append("</statementDescriptor>");
		requestXml.append("<agentCode>").append(nullToEmpty(sdk.agentCode)).append("</agentCode>");
		requestXml.append("<channelCode>").append(nullToEmpty(sdk.channelCode)).append("</channelCode>");
		requestXml.append("<paymentExpiry>").append(nullToEmpty(sdk.paymentExpiry)).append("</paymentExpiry>");
		requestXml.append("<mobileNo>").append(nullToEmpty(sdk.mobileNo)).append("</mobileNo>");
		// deviceType and sdkVersion are fixed literals, not values taken from sdk.
		requestXml.append("<deviceType>").append(nullToEmpty("A")).append("</deviceType>");
		requestXml.append("<sdkVersion>").append(nullToEmpty("3.9.0")).append("</sdkVersion>");
		requestXml.append("<paymentUI>").append(nullToEmpty(sdk.paymentUI ? "Y" : "N")).append("</paymentUI>");
		requestXml.append("<mobilePaymentData>").append(nullToEmpty(sdk.mobilePaymentData)).append("</mobilePaymentData>");
		requestXml.append("<tokenizeWithoutAuthorization>").append(nullToEmpty(sdk.tokenizeWithoutAuthorization ? "Y" : "N")).append("</tokenizeWithoutAuthorization>");
		// osVersion is the numeric Android API level of the device.
		requestXml.append("<osVersion>").append(Build.VERSION.SDK_INT).append("</osVersion>");
		requestXml.append("<productCode>").append(nullToEmpty(sdk.productCode)).append("</productCode>");
		// installmentType is dereferenced directly, so a null value throws NullPointerException
		// here.
		requestXml.append("<installmentType>").append(nullToEmpty(sdk.installmentType.getInstallmentTypeName())).append("</installmentType>");
		requestXml.append("<samsungPayServiceId>").append(nullToEmpty(sdk.samsungPayServiceId)).append("</samsungPayServiceId>");

		//Sub Merchant List
		if(sdk.subMerchantList != null && sdk.subMerchantList.size() > 0) {
			requestXml.append("<subMerchantList>");
			for(SubMerchant subMerchantObject: sdk.subMerchantList) {
				if(subMerchantObject != null) {
					requestXml.append("<subMerchant").append(" ");
					// Attribute values are appended directly, without nullToEmpty or sanitize, so
					// StringBuilder writes a null getter result as the text null.
					requestXml.append("merchantID=\"").append(subMerchantObject.getMerchantID()).append("\" ");
					requestXml.append("uniqueTransactionCode=\"").append(subMerchantObject.getUniqueTransactionCode()).append("\" ");
					requestXml.append("amt=\"").append(subMerchantObject.getAmount()).append("\" ");
					requestXml.append("desc=\"").append(subMerchantObject.getDesc()).append("\"").append(" ");
					requestXml.append("/>");
				}
			}
			requestXml.append("</subMerchantList>");
		}

		// accountNo and cardPin come after the optional sub-merchant list, just before the closing
		// tag.
		requestXml.append("<accountNo>").append(nullToEmpty(sdk.accountNo)).append("</accountNo>");
		requestXml.append("<cardPin>").append(nullToEmpty(sdk.cardPin)).append("</cardPin>");

		requestXml.append("</PaymentRequest>");
		return requestXml.toString();
    }

	/**
	 * finish on activity result
	 * @param errorCode result code
	 * @param errorDesc error description
	 * @param params JSONObject
	 */
	protected void notifyError(String errorCode, String errorDesc, JSONObject params) {

		((My3DSActivity) getActivity()).finishWithResponse(
				errorCode,
				errorDesc,
				params);
	}

	/**
	 * request payment request
	 * @param paymentXml payment XML, or null to build it from the SDK data
	 */
	protected void requestPaymentXml(final String paymentXml) {

		// Request server
		final LoaderManager LoaderManager = androidx.loader.app.LoaderManager.getInstance(getActivity());

		// init private key if not yet set
		if (CommonUtils.isEmpty(My2c2pConfig.getInstance(getActivity()).privateKey)) {
			// The private key is loaded into My2c2pConfig only when the config has none yet. If it
			// is rejected, the activity is finished with 201, but this method still goes on to
			// build and start the request.
			try {
				My2c2pConfig.initPK(getActivity(), sdk.privateKey);
			} catch (InvalidPrivateKeyException e) {
				((My3DSActivity) getActivity()).finishWithResponse(
						"201",
						"Invalid My2c2pKey",
						null);
			}
		}

		// The progress dialog is shown before the loader starts; this method never hides it.
		showProgress();

		// The server receives a single form parameter, payment_xml.
		Map<String, String> params = new HashMap<>();
		try {
			// With a null argument the XML is built from sdk and encrypted here. A non-null
			// argument is put in exactly as given, with no encryption by this method.
			if (paymentXml == null) {
				params.put("payment_xml", CmsCrypto.encrypt(getActivity(), buildPaymentXml().getBytes()));
			} else {
				params.put("payment_xml", paymentXml);
			}
		} catch (Exception e) {
			((My3DSActivity) getActivity()).finishWithResponse(
					"501",
					e.getMessage(),
					null);
		}
		// productionMode chooses between the production and the non-production base URL. The last
		// argument is false here, while the inquiry and secure-pay requests pass true.
		PaymentResponseCallback cb = new PaymentResponseCallback(
				this,
				getActivity(),
				params,
				sdk.productionMode ?
						My2c2pConfig.getInstance(getActivity()).baseUrlProd :
						My2c2pConfig.getInstance(getActivity()).baseUrl,
				false);

		// restartLoader replaces any loader already running under ID 1. requestInquiry and
		// requestPayment use the same ID, so only the most recently started of these requests
		// keeps running.
		LoaderManager.restartLoader(1, null, cb);
	}

	/**
	 * General SDK for starting payment functions
	 */
	protected void startPayment() {

		// Passing null makes requestPaymentXml build and encrypt the XML from the current sdk
		// fields.
		requestPaymentXml(null);
	}

	/**
	 * build encrypted field for payment JSON
	 * @param field field to build
	 * @param key key
	 * @return JSONObject of encrypted field
	 * @throws JSONException throw exception
	 */
	protected JSONObject buildEncryptedField(String field, String key) throws JSONException {

		// Wraps one encrypted value and its key as {"encrypted": field, "key": key}; the pair ("",
		// "") is the placeholder for fields that are missing.
		JSONObject temp = new JSONObject();
		temp.put("encrypted", field);
		temp.put("key", key);

		return temp;
	}

	/**
	 * build payment JSON for securePay parameter
	 * @param panET PAN field
	 * @param cvvET CVV field
	 * @param expiryET expiry field
	 * @param pinET pin field
	 * @return json payment data
	 */
	protected String buildSecurePayJson(SecureEditText panET, SecureEditText cvvET, SecureEditText expiryET, SecureEditText pinET) {

		// Any exception in the block, including an index error or a null expiry field, finishes
		// the activity with 501, and the method then returns "".
		try {

			// Starts from an empty pair, so the JSON always has a cardnumber entry even when panET
			// is null or returns nothing.
			JSONObject pan = buildEncryptedField("", "");
			if(panET != null) {

				// As used here, entry 0 is the encrypted text and entry 1 its key. A non-empty
				// list with only one entry throws IndexOutOfBoundsException, which the catch below
				// handles.
				ArrayList<String> panS = panET.getSecureText(false);
				if (panS.size() > 0) {
					pan = buildEncryptedField(panS.get(0), panS.get(1));
				}
			}

			// The CVV follows the same rule: an empty placeholder unless the field returns an
			// encrypted pair.
			JSONObject cvv = buildEncryptedField("", "");
			if(cvvET != null) {
				ArrayList<String> cvvS = cvvET.getSecureText(false);
				if (cvvS.size() > 0) {
					cvv = buildEncryptedField(cvvS.get(0), cvvS.get(1));
				}
			}

			// The PIN follows the same rule and is optional through a null pinET.
			JSONObject pin = buildEncryptedField("", "");
			if(pinET != null) {
				ArrayList<String> pinS = pinET.getSecureText(false);
				if (pinS.size() > 0) {
					pin = buildEncryptedField(pinS.get(0), pinS.get(1));
				}
			}

			// Unlike the other fields, expiryET is not null-checked. With true it is read as four
			// entries: the month pair at 0 and 1, then the year pair at 2 and 3.
			ArrayList<String> list = expiryET.getSecureText(true);
			JSONObject expiryMonth = buildEncryptedField("", "");
			JSONObject expiryYear = buildEncryptedField("", "");
			if (list.size() > 0) {
				expiryMonth = buildEncryptedField(list.get(0), list.get(1));
				expiryYear = buildEncryptedField(list.get(2), list.get(3));
			}

			// The keys cardnumber, cvv, month, year and pin are always present, with empty pairs
			// standing for fields that were not supplied.
			JSONObject securePay = new JSONObject();
			securePay.put("cardnumber", pan);
			securePay.put("cvv", cvv);
			securePay.put("month", expiryMonth);
			securePay.put("year", expiryYear);
			securePay.put("pin", pin);

			return securePay.toString();
		} catch (Exception e) {

			((My3DSActivity) getActivity()).finishWithResponse(
					"501",
					"Invalid securePay json",
					null);
			// The trace is printed after the activity has already been told to finish.
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * validate My2c2pSDK info
	 * @return validation result
	 */
	protected boolean validateRequest() {

		try {

			// version stays 0 when parsing fails, and every later check block is then skipped
			// because errorMessage is no longer empty.
			double version = 0;
			try {
				// For example "9.1" parses to 9.1. A non-numeric or null string throws, which the
				// catch turns into the invalid-version message.
				version = Double.parseDouble(sdk.version);
			} catch (Exception ve) {
				errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_version);
				errorCode = "";
				ve.printStackTrace();
			}

			// truncate long descriptions
			if (sdk.desc.length() > 46) {
				sdk.desc = sdk.desc.substring(0, 46) + "...";
			}

			// Only the first failing check in this chain sets a message; later conditions are not
			// evaluated.
			if (CommonUtils.isEmpty(errorMessage)) {
				if (CommonUtils.isEmpty(sdk.version)) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_version);
					errorCode = "";
				} else if (CommonUtils.isEmpty(sdk.merchantID)) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_merchantID);
					errorCode = "";
				} else if (CommonUtils.isEmpty(sdk.uniqueTransactionCode)) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_uniqueTransactionCode);
					errorCode = "";
				}
				else if(CommonUtils.isNotEmpty(sdk.uniqueTransactionCode) && sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.ONE_TWO_THREE)
							&& !sdk.currencyCode.equalsIgnoreCase("702") && !sdk.currencyCode.equalsIgnoreCase("764") && !sdk.currencyCode.equalsIgnoreCase("458")
							&& sdk.uniqueTransactionCode.length() > 12) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_unique_transaction_code_length_12);
					errorCode = "";
				} else if(CommonUtils.isNotEmpty(sdk.uniqueTransactionCode) && sdk.uniqueTransactionCode.length() > 20) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_unique_transaction_code_length_20);
					errorCode = "";
				} else if(CommonUtils.isNotEmpty(sdk.uniqueTransactionCode) && !(CommonUtils.hasValidCharacters(sdk.uniqueTransactionCode))) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_unique_transaction_code_special);
					errorCode = "";
				} else if (CommonUtils.isEmpty(sdk.desc)) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_description);
					errorCode = "";
				}
                else if(CommonUtils.isNotEmpty(sdk.statementDescriptor) && sdk.statementDescriptor.length() > 20) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_statement_descriptor_length);
                    errorCode = "";
                } else if(CommonUtils.isNotEmpty(sdk.statementDescriptor) && !(CommonUtils.hasValidCharacters(sdk.statementDescriptor))) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_statement_descriptor_special);
                    errorCode = "";
                }
				else if (CommonUtils.isEmpty(sdk.amount)) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_amount);
					errorCode = "";
				} else if (sdk.amount <= 0) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_amount);
					errorCode = "";
				} else if (CommonUtils.isEmpty(sdk.currencyCode)) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_currencyCode);
					errorCode = "";
				} else if (!CommonUtils.isEmpty(sdk.request3DS) && !sdk.request3DS.equalsIgnoreCase("Y") && !sdk.request3DS.equalsIgnoreCase("N") && !sdk.request3DS.equalsIgnoreCase("F") && sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.CREDIT_CARD)) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_request3DS);
					errorCode = "";
				} else {
					// Version 8.3 and payment-UI mode skip the security code checks. Otherwise a
					// security code that is given must be numeric and 3 or 4 characters long.
					if (version != 8.3 && sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.CREDIT_CARD)) {
						if (CommonUtils.isNotEmpty(sdk.securityCode) && !CommonUtils.isNumeric(sdk.securityCode) && !sdk.paymentUI) {
							errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_securityCode);
							errorCode = "";
						} else if (CommonUtils.isNotEmpty(sdk.securityCode) && (sdk.securityCode.length() < 3 || sdk.securityCode.length() > 4) && !sdk.paymentUI) {
							errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_length_securityCode);
							errorCode = "";
						}
					}
				}
			}

			if (CommonUtils.isEmpty(errorMessage)) {
				// These card checks apply only when no stored card ID is given. Without a stored
				// card, versions below 8.0 are rejected outright.
				if (CommonUtils.isEmpty(sdk.storedCardUniqueID)) {
					if(version < 8.0) {
						errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_non_stored_version80);
						errorCode = "";
					}
					else {
						// Card details are checked only for the CREDIT_CARD and KBZ channels, and
						// not for version 8.3. Most checks are waived in payment-UI mode, but
						// holder name, email format and panCountry are always checked.
						if (version != 8.3 && (sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.CREDIT_CARD) || sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.KBZ))) {
							if (CommonUtils.isEmpty(sdk.pan) && !sdk.paymentUI) {
								errorMessage = getResources().getString(R.string.my2c2pSDK_empty_pan);
								errorCode = "";
							} else if (!((sdk.pan.length() >= 14 && sdk.pan.length() <= 19)) && !sdk.paymentUI) {
								errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_length_pan);
								errorCode = "";
							} else if (!CommonUtils.isValidCardNumber(sdk.pan) && !sdk.paymentUI && sdk.cardType.equals(My2c2pSDK.CardType.OPEN_LOOP)) {
								errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_pan);
								errorCode = "";
							} else if (CommonUtils.isEmpty(sdk.cardExpireMonth) && !sdk.paymentUI && !PaymentUtils.getInstance().getPaymentType(sdk.pan).equals(PaymentUtils.PaymentType.UPOP)) {
								errorMessage = getResources().getString(R.string.my2c2pSDK_empty_expiryMonth);
								errorCode = "";
							} else if (!((CommonUtils.isNumeric(sdk.cardExpireMonth) && sdk.cardExpireMonth.length() == 2 && Integer.parseInt(sdk.cardExpireMonth) >= 0 && Integer.parseInt(sdk.cardExpireMonth) <= 12)) && !sdk.paymentUI && !PaymentUtils.getInstance().getPaymentType(sdk.pan).equals(PaymentUtils.PaymentType.UPOP)) {
								errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryMonth);
								errorCode = "";
							} else if (CommonUtils.isEmpty(sdk.cardExpireYear) && !sdk.paymentUI && !PaymentUtils.getInstance().getPaymentType(sdk.pan).equals(PaymentUtils.PaymentType.UPOP)) {
								errorMessage = getResources().getString(R.string.my2c2pSDK_empty_expiryYear);
								errorCode = "";
							} else if (!((CommonUtils.isNumeric(sdk.cardExpireYear) && sdk.cardExpireYear.length() == 4)) && !sdk.paymentUI && !PaymentUtils.getInstance().getPaymentType(sdk.pan).equals(PaymentUtils.PaymentType.UPOP)) {
								errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryYear);
								errorCode = "";
							} else if (!((CommonUtils.isNumeric(sdk.cardExpireYear) && sdk.cardExpireYear.length() != 4) || CommonUtils.isValidExpiryYear(sdk.cardExpireYear)) && !sdk.paymentUI && !PaymentUtils.getInstance().getPaymentType(sdk.pan).equals(PaymentUtils.PaymentType.UPOP)) {
								errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryYear);
								errorCode = "";
							} else if (!CommonUtils.isValidExpiryDate(sdk.cardExpireMonth + sdk.cardExpireYear) && !sdk.paymentUI && !PaymentUtils.getInstance().getPaymentType(sdk.pan).equals(PaymentUtils.PaymentType.UPOP)) {
								errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryDate);
								errorCode = "";
							} else if (CommonUtils.isEmpty(sdk.cardHolderName)) {
								errorMessage = getResources().getString(R.string.my2c2pSDK_empty_cardHolderName);
								errorCode = "";
							} else if (version >= 8.0 && !CommonUtils.isEmpty(sdk.cardHolderEmail) && !CommonUtils.isValidEmail(sdk.cardHolderEmail)) {
								errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_cardHolderEmail);
								errorCode = "";
							} else if (CommonUtils.isEmpty(sdk.panCountry)) {
								errorMessage = getResources().getString(R.string.my2c2pSDK_empty_panCountry);
								errorCode = "";
							}
						}
					}
				}
			}

			// Installment requests need version 8.2 or later, a period other than -1, and an
			// interest type of C or M in any letter case.
			if (CommonUtils.isEmpty(errorMessage) && sdk.ippTransaction) {
				if(version < 8.2) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_version82);
					errorCode = "";
				}
				else if (sdk.installmentPeriod == -1) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_installmentPeriod);
					errorCode = "";
				} else if (CommonUtils.isEmpty(sdk.interestType)) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_interestType);
					errorCode = "";
				} else if (!sdk.interestType.equalsIgnoreCase("C")
						&& !sdk.interestType.equalsIgnoreCase("M")) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_interestType);
					errorCode = "";
				}
			}

			// Recurring requests need version 8.0 or later, an invoice prefix and a positive
			// recurring amount. They also need an interval and a count other than -1.
			if (CommonUtils.isEmpty(errorMessage) && sdk.recurring) {
				if(version < 8.0) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_recurring_version80);
					errorCode = "";
				}
				else if (CommonUtils.isEmpty(sdk.invoicePrefix)) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_invoicePrefix);
					errorCode = "";
				} else if (CommonUtils.isEmpty(sdk.recurringAmount)) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_recurringAmount);
					errorCode = "";
				} else if (sdk.recurringAmount <= 0) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_recurringAmount);
					errorCode = "";
				} else if (sdk.recurringInterval == -1) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_recurringInterval);
					errorCode = "";
				} else if (sdk.recurringInterval > 365) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_recurringInterval);
					errorCode = "";
				} else if (sdk.recurringCount == -1) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_recurringCount);
					errorCode = "";
				} else if (sdk.allowAccumulate && CommonUtils.isEmpty(sdk.maxAccumulateAmt)) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_empty_maxAccumulateAmount);
					errorCode = "";
				} else if (sdk.allowAccumulate && sdk.maxAccumulateAmt <= 0) {
					errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_maxAccumulateAmount);
					errorCode = "";
				}
			}

			if (CommonUtils.isEmpty(errorMessage)) {

				// Below version 8.0 no hash is set, and hashValue keeps its earlier value.
				if (version >= 8.0) {

					// generate hash value
					if (CommonUtils.isEmpty(sdk.hashValue)) {
						if (CommonUtils.isEmpty(sdk.secretKey)) {
							errorMessage = getResources().getString(R.string.my2c2pSDK_empty_secretKey);
							errorCode = "";
						} else {
							// The hash input is merchantID, then uniqueTransactionCode, then the
							// formatted amount, joined with no separator and keyed with secretKey.
							// A hash supplied by the caller is used instead whenever it is not
							// empty.
							String amtRecurring = CommonUtils.formatAmount(sdk.currencyCode, sdk.amount);
							hashValue = CommonUtils.createPaymentHash(sdk.merchantID + sdk.uniqueTransactionCode + amtRecurring, sdk.secretKey);
						}
					} else {
						hashValue = sdk.hashValue;
					}
				}

				// A stored card ID requires version 8.0 or later.
				if(CommonUtils.isEmpty(errorMessage) && (CommonUtils.isNotEmpty(sdk.storedCardUniqueID) && version < 8.0)) {

					errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_stored_version80);
					errorCode = "";
				}

				// Channels other than credit card need version 8.4 or later, unless payment-UI
				// mode is on.
				if(CommonUtils.isEmpty(errorMessage) && (!sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.CREDIT_CARD) && version < 8.4)
                        && !sdk.paymentUI) {

					errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_version84);
					errorCode = "";
				}

				// Applies only in production on devices below API level KITKAT, with payment-UI
				// mode off. In that case version 8.3 is always rejected, and version 8.4 or later
				// is rejected for the MPU channel.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
						&& sdk.productionMode && CommonUtils.isEmpty(errorMessage) && (version == 8.3 || version >= 8.4)) {

					if (!sdk.paymentUI) {

						if (version == 8.3) {
							errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_prod_mpu_version83);
							errorCode = "";
						} else if (version >= 8.4) {
							if (!sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.CREDIT_CARD)) {
								if (sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.MPU)) {

									errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_prod_mpu_version83);
									errorCode = "";
								}
							}
						}
					}
				}

				if(CommonUtils.isEmpty(errorMessage)) {

					// ONE_TWO_THREE needs version 9.0 or later, an agent code, a card holder name
					// and an email address in a valid format.
					if(sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.ONE_TWO_THREE)) {

						if(version < 9.0) {
							errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_123_version90);
							errorCode = "";
						}
						else if(CommonUtils.isEmpty(sdk.agentCode)) {

							errorMessage = getResources().getString(R.string.my2c2pSDK_counter_agent_code_empty);
							errorCode = "";
						}
						else if (CommonUtils.isEmpty(sdk.cardHolderName)) {

							errorMessage = getResources().getString(R.string.my2c2pSDK_empty_cardHolderName);
							errorCode = "";
						} else if (CommonUtils.isEmpty(sdk.cardHolderEmail)) {

							errorMessage = getResources().getString(R.string.my2c2pSDK_empty_cardHolderEmail);
							errorCode = "";
						} else if (!CommonUtils.isEmpty(sdk.cardHolderEmail) && !CommonUtils.isValidEmail(sdk.cardHolderEmail)) {

							errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_cardHolderEmail);
							errorCode = "";
						}
					}
				}

				if(CommonUtils.isEmpty(errorMessage)) {

					// MASTER_PASS needs version 9.0 or later.
					if(sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.MASTER_PASS)) {

						if(version < 9.0) {
							errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_master_pass_version90);
							errorCode = "";
						}
					}
				}

				if(CommonUtils.isEmpty(errorMessage)) {

					// SAMSUNG_PAY needs version 9.1 or later and a service ID. The merchant name
					// is required only when payment-UI mode is off.
					if(sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.SAMSUNG_PAY)) {

						if(version < 9.1) {
							errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_samsung_pay_version91);
							errorCode = "";
						}
						else if(CommonUtils.isEmpty(sdk.samsungPayServiceId)) {

							errorMessage = getResources().getString(R.string.my2c2pSDK_empty_samsung_pay_service_id);
							errorCode = "";
						}
						else if(CommonUtils.isEmpty(sdk.samsungPayMerchantName) && !sdk.paymentUI) {

							errorMessage = getResources().getString(R.string.my2c2pSDK_empty_samsung_pay_merchant_name);
							errorCode = "";
						}
					}
				}

				// WAVEPAY and OK_DOLLAR both need an account number made only of digits.
				if(CommonUtils.isEmpty(errorMessage) && (sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.WAVEPAY) || sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.OK_DOLLAR))) {

					if(CommonUtils.isEmpty(sdk.accountNo)) {

						errorMessage = getResources().getString(R.string.my2c2pSDK_empty_wave_pay_account_no);
						errorCode = "";
					}
					else if(!(CommonUtils.isNumeric(sdk.accountNo))) {

						errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_wave_pay_account_no);
						errorCode = "";
					}
				}

				// KBZ needs a numeric card PIN unless payment-UI mode is on.
				if(CommonUtils.isEmpty(errorMessage) && sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.KBZ)) {

					if(CommonUtils.isEmpty(sdk.cardPin) && !sdk.paymentUI) {

						errorMessage = getResources().getString(R.string.my2c2pSDK_empty_card_pin);
						errorCode = "";
					}
					else if(CommonUtils.isNotEmpty(sdk.cardPin) && !CommonUtils.isNumeric(sdk.cardPin) && !sdk.paymentUI) {

						errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_card_pin);
						errorCode = "";
					}
				}

				// TRUE_MONEY needs an account number made only of digits.
				if(CommonUtils.isEmpty(errorMessage) && sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.TRUE_MONEY)) {

					if(CommonUtils.isEmpty(sdk.accountNo)) {

						errorMessage = getResources().getString(R.string.my2c2pSDK_empty_account_no_or_mobile_no);
						errorCode = "";
					}
					else if(!(CommonUtils.isNumeric(sdk.accountNo))) {

						errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_account_no_or_mobile_no);
						errorCode = "";
					}
				}
			}

			// Every validation failure ends with code "99", whatever code its own branch set.
			if(!CommonUtils.isEmpty(errorMessage)) {
				errorCode = "99";
			}

		} catch (NumberFormatException e) {

			// Exceptions skip the "99" step above and report code "501" with the exception's
			// message.
			e.printStackTrace();
			errorMessage = e.getMessage();
			errorCode = "501";

		} catch (Exception e) {

			e.printStackTrace();
			errorMessage = e.getMessage();
			errorCode = "501";
		}

		// Returns true only when no message was set; callers then read errorCode and errorMessage
		// for the reason.
		return CommonUtils.isEmpty(errorMessage);
	}

	protected boolean validateTokenizeRequest() {

		try {

			// Same version parsing as validateRequest. Here, though, the chain below runs even
			// after a parse failure and can replace the invalid-version message.
			double version = 0;
			try {
				version = Double.parseDouble(sdk.version);
			} catch (Exception ve) {
				errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_version);
				errorCode = "";
				ve.printStackTrace();
			}

			// An unparsable but non-empty version leaves version at 0, so it fails this 9.1
			// minimum as well. An empty version skips the minimum.
			if(CommonUtils.isNotEmpty(sdk.version) && version < 9.1) {

				errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_tokenizeWithoutAuthorization_version91);
				errorCode = "";
			}
			else if (CommonUtils.isEmpty(sdk.merchantID)) {
				errorMessage = getResources().getString(R.string.my2c2pSDK_empty_merchantID);
				// The "03" set here is replaced by "99" at the end of the method, like every other
				// failing check.
				errorCode = "03";
			}
			else if(CommonUtils.isEmpty(sdk.secretKey)) {
				errorMessage = getResources().getString(R.string.my2c2pSDK_empty_secretKey);
				errorCode = "";
			}
			else if (CommonUtils.isEmpty(sdk.pan) && !sdk.paymentUI) {
				errorMessage = getResources().getString(R.string.my2c2pSDK_empty_pan);
				errorCode = "";
			} else if (!((sdk.pan.length() >= 14 && sdk.pan.length() <= 19)) && !sdk.paymentUI) {
				errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_length_pan);
				errorCode = "";
			} else if (!CommonUtils.isValidCardNumber(sdk.pan) && !sdk.paymentUI) {
				errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_pan);
				errorCode = "";
			} else if (CommonUtils.isEmpty(sdk.cardExpireMonth) && !sdk.paymentUI) {
				errorMessage = getResources().getString(R.string.my2c2pSDK_empty_expiryMonth);
				errorCode = "";
			} else if (!((CommonUtils.isNumeric(sdk.cardExpireMonth) && sdk.cardExpireMonth.length() == 2 && Integer.parseInt(sdk.cardExpireMonth) >= 0 && Integer.parseInt(sdk.cardExpireMonth) <= 12)) && !sdk.paymentUI) {
				errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryMonth);
				errorCode = "";
			} else if (CommonUtils.isEmpty(sdk.cardExpireYear) && !sdk.paymentUI) {
				errorMessage = getResources().getString(R.string.my2c2pSDK_empty_expiryYear);
				errorCode = "";
			} else if (!((CommonUtils.isNumeric(sdk.cardExpireYear) && sdk.cardExpireYear.length() == 4)) && !sdk.paymentUI) {
				errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryYear);
				errorCode = "";
			} else if (!((CommonUtils.isNumeric(sdk.cardExpireYear) && sdk.cardExpireYear.length() != 4) || CommonUtils.isValidExpiryYear(sdk.cardExpireYear)) && !sdk.paymentUI) {
				errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryYear);
				errorCode = "";
			} else if (!CommonUtils.isValidExpiryDate(sdk.cardExpireMonth + sdk.cardExpireYear) && !sdk.paymentUI) {
				errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryDate);
				errorCode = "";
			} else if (CommonUtils.isEmpty(sdk.cardHolderName)) {
				errorMessage = getResources().getString(R.string.my2c2pSDK_empty_cardHolderName);
				errorCode = "";
			} else if (!CommonUtils.isEmpty(sdk.cardHolderEmail) && !CommonUtils.isValidEmail(sdk.cardHolderEmail)) {
				errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_cardHolderEmail);
				errorCode = "";
			} else if (!CommonUtils.isEmpty(sdk.request3DS) && !sdk.request3DS.equalsIgnoreCase("Y") && !sdk.request3DS.equalsIgnoreCase("N") && !sdk.request3DS.equalsIgnoreCase("F")) {
				errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_request3DS);
				errorCode = "";
			}

			// Runs only when every check passed and the version is 8.0 or later. secretKey has
			// already been required above, so the hash is computed unless the caller supplied one.
			if(CommonUtils.isEmpty(errorMessage) && version >= 8.0) {

				// generate hash value
				if (CommonUtils.isEmpty(sdk.hashValue)) {
					if (CommonUtils.isEmpty(sdk.secretKey)) {
						errorMessage = getResources().getString(R.string.my2c2pSDK_empty_secretKey);
						errorCode = "";
					} else {
						String amtRecurring = CommonUtils.formatAmount(sdk.currencyCode, sdk.amount);
						// The hash uses the same input as validateRequest but comes from
						// CommonUtils.createHash rather than createPaymentHash.
						hashValue = CommonUtils.createHash(sdk.merchantID + sdk.uniqueTransactionCode + amtRecurring, sdk.secretKey);
					}
				} else {
					hashValue = sdk.hashValue;
				}
			}

			// Any failure message changes the code to "99", including the "03" set for a missing
			// merchant ID.
			if(!CommonUtils.isEmpty(errorMessage)) {
				errorCode = "99";
			}

		} catch (NumberFormatException e) {

			e.printStackTrace();
			errorMessage = e.getMessage();
			errorCode = "501";

		} catch (Exception e) {

			e.printStackTrace();
			errorMessage = e.getMessage();
			errorCode = "501";
		}

		// As in validateRequest, true means errorMessage is empty.
		return CommonUtils.isEmpty(errorMessage);
	}

	/**
	 * show payment result; by default delegates to the hosting activity
	 */
	protected void showPaymentResult() {

		((My3DSActivity) getActivity()).cancelTransaction();
	}

	/**
	 * show loading progress dialog
	 */
	private void showProgress() {

		try {

			// The activity check and the swallowed exception keep the progress dialog from ever
			// breaking the payment flow, for example after the fragment has been detached.
			if (isAdded() && getActivity() != null) {
				((My3DSActivity) getActivity()).showProgressDialog();
			}
		} catch (Exception ignored) { }
	}

	/**
	 * hide loading progress dialog
	 */
	private void hideProgress() {

		try {

			// Same guard as showProgress. It lets onDestroy and UiHandler call this safely after
			// the fragment has left its activity.
			if (isAdded() && getActivity() != null) {
				((My3DSActivity) getActivity()).dismissProgressDialog();
			}
		} catch (Exception ignored) { }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the result of request code 2 is handled here; other request codes fall through
		// untouched.
		if (requestCode == 2) {

			// With no merchant info, or when the merchant sets auto-redirect-immediate, a returned
			// Intent leads to an inquiry for channels that ChannelUtils says need one. Every other
			// case forwards the result and finishes.
			if (merchantInfo == null) {

				if (data != null) {
					if (ChannelUtils.requiresInquiry(sdk.paymentChannel)) {

						requestInquiry();
					}
					else {

						// The child activity's result code and Intent are forwarded unchanged to
						// whatever started this activity.
						getActivity().setResult(resultCode, data);
						getActivity().finish();
					}
				} else {

					getActivity().setResult(resultCode, data);
					getActivity().finish();
				}
			} else {

				if (merchantInfo.getMerchant().getAutoRedirectImmediate()) {

					if (data != null) {
						if (ChannelUtils.requiresInquiry(sdk.paymentChannel)) {

							requestInquiry();
						}
						else {

							getActivity().setResult(resultCode, data);
							getActivity().finish();
						}
					} else {

						getActivity().setResult(resultCode, data);
						getActivity().finish();
					}
				} else {

					if (data != null) {

						// The "Response" extra is read without a null check.
						My2c2pResponse response = data.getParcelableExtra("Response");
						// Response codes "00", "001" and "000" are treated as success, and the
						// result is passed straight through.
						if (response.getRespCode().equals("00") || response.getRespCode().equals("001") || response.getRespCode().equals("000")) {
							getActivity().setResult(resultCode, data);
							getActivity().finish();
						} else {

							if (ChannelUtils.requiresInquiry(sdk.paymentChannel)) {

								requestInquiry();
							} else {

								// With exactly one payment option the result is forwarded and the
								// activity finishes. With no option list, or more than one option,
								// a dialog shows the fail reason and the user stays on this
								// screen.
								if(merchantInfo.getMerchantPaymentOption() != null && merchantInfo.getMerchantPaymentOption().getPaymentOptionList().size() == 1) {

                                    getActivity().setResult(resultCode, data);
                                    getActivity().finish();
								}
								else {

									DialogUtils.showDialog(getActivity(), response.getFailReason());
								}
							}
						}
					} else {

						getActivity().setResult(resultCode, data);
						getActivity().finish();
					}
				}
			}
		}
	}

	/**
	 * ui handler for payment to proceed to payment options
	 */
	static class UiHandler extends Handler {
		/**
		 * A weak reference, so a message still waiting in the queue does not keep a destroyed
		 * fragment in memory; such messages are dropped once the fragment is collected.
		 */
		private final WeakReference<PaymentFragment> hostRef;

		public UiHandler(PaymentFragment host) {
			// The constructor without a Looper binds to the looper of the thread that creates the
			// fragment.
			super();
			hostRef = new WeakReference<>(host);
		}

		@Override
		public void handleMessage(Message msg) {
			PaymentFragment host = hostRef.get();

			if (host != null) {

				// A message with what equal to 0 also hides the progress dialog. Messages with any
				// what value can move on to the payment options.
				if (msg.what == 0) {

					host.hideProgress();
				}

				// The move to payment options happens only while the static flag is set and the
				// fragment still has an activity.
				if (handlerActive && host.getActivity() != null) {
					((My3DSActivity) host.getActivity()).proceedToPaymentOptions();
				}
			}
		}
	}

	/**
	 * request inquiry for payment status check
	 */
	private void requestInquiry() {

		// Request server
		final LoaderManager LoaderManager = androidx.loader.app.LoaderManager.getInstance(getActivity());

		String inquiryXml;
		// This hash covers only merchantID and uniqueTransactionCode, keyed with secretKey. It is
		// used only when sdk.inquiryHashValue is blank after trimming.
		String inquiryHashValue = CommonUtils.createHash(sdk.merchantID + sdk.uniqueTransactionCode, sdk.secretKey);

		// The inquiry always declares version "7.0" and sends the transaction code as invoiceNo.
		// As in the payment XML, the credit card channel is sent empty.
		inquiryXml = String.format(Locale.US,
				"<PaymentInquiryReq><invoiceNo>%s</invoiceNo><merchantID>%s</merchantID><version>%s</version><hashValue>%s</hashValue><paymentChannel>%s</paymentChannel></PaymentInquiryReq>",
				nullToEmpty(sdk.uniqueTransactionCode),
				nullToEmpty(sdk.merchantID),
				nullToEmpty("7.0"),
				nullToEmpty(!sdk.inquiryHashValue.trim().isEmpty() ? sdk.inquiryHashValue : inquiryHashValue),
				nullToEmpty(nullToEmpty(sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.CREDIT_CARD) ? "" : sdk.paymentChannel.getChannelName())));

		// init private key if not yet set
		if (CommonUtils.isEmpty(My2c2pConfig.getInstance(getActivity()).privateKey)) {
			// Same key setup as requestPaymentXml: a rejected key finishes the activity but does
			// not stop the request.
			try {
				My2c2pConfig.initPK(getActivity(), sdk.privateKey);
			} catch (InvalidPrivateKeyException e) {
				((My3DSActivity) getActivity()).finishWithResponse(
						"201",
						"Invalid My2c2pKey",
						null);
			}
		}

		// The progress dialog is shown here and stays up until something else hides it.
		showProgress();

		Map<String, String> params = new HashMap<>();
		try {
			// The inquiry travels in the same payment_xml parameter as a payment, always
			// encrypted.
			params.put("payment_xml", CmsCrypto.encrypt(getActivity(), inquiryXml.getBytes()));
		} catch (Exception e) {
			((My3DSActivity) getActivity()).finishWithResponse(
					"501",
					e.getMessage(),
					null);
		}
		// PaymentResponseHandler is started under loader ID 1, so it replaces any payment loader
		// still running.
		PaymentResponseHandler cb = new PaymentResponseHandler(
				this,
				getActivity(),
				params,
				sdk.productionMode ?
						My2c2pConfig.getInstance(getActivity()).baseUrlProd :
						My2c2pConfig.getInstance(getActivity()).baseUrl,
				true);

		LoaderManager.restartLoader(1, null, cb);
	}

	/**
	 * reset Inquiry params
	 */
	protected void resetInquiry(){

		// Clearing the result stops onResume from sending another inquiry.
		inquiryResult = null;
	}

	/**
	 * send Secure payment request
	 */
	protected void requestPayment() {

		// Request server
		final LoaderManager LoaderManager = androidx.loader.app.LoaderManager.getInstance(getActivity());

		// init private key if not yet set
		if (CommonUtils.isEmpty(My2c2pConfig.getInstance(getActivity()).privateKey)) {
			// Same key setup and failure handling as the other request methods.
			try {
				My2c2pConfig.initPK(getActivity(), sdk.privateKey);
			} catch (InvalidPrivateKeyException e) {
				((My3DSActivity) getActivity()).finishWithResponse(
						"201",
						"Invalid My2c2pKey",
						null);
			}
		}

		showProgress();

		Map<String, String> params = new HashMap<>();
		try {
			// Always builds the XML from the current sdk fields; unlike requestPaymentXml, no
			// ready-made payload can be passed in.
			params.put("payment_xml", CmsCrypto.encrypt(getActivity(), buildPaymentXml().getBytes()));
		} catch (Exception e) {
			((My3DSActivity) getActivity()).finishWithResponse(
					"501",
					e.getMessage(),
					null);
		}
		// Goes to the secure-pay base URLs rather than the payment base URLs, again chosen by
		// productionMode.
		SecurePayResponseCallback cb = new SecurePayResponseCallback(
				this,
				getActivity(),
				params,
				sdk.productionMode ?
						My2c2pConfig.getInstance(getActivity()).baseSecureUrlProd :
						My2c2pConfig.getInstance(getActivity()).baseSecureUrl,
				true);

		// Uses the same loader ID 1 as the other requests, so it replaces any of them still
		// running.
		LoaderManager.restartLoader(1, null, cb);
	}

	/**
	 * check SecureEditTexts for securePay
	 * @param view parent view
	 * @return if secure edit texts for securePay is existing
	 */
	@SuppressWarnings("RedundantIfStatement")
	protected boolean checkSecureFields(View view) {

		// The six IDs are checked in a fixed order, and the first one that is missing or not a
		// SecureEditText finishes the activity with 501. All six must be present, because
		// instanceof is false for the null that findViewById returns when an ID is absent.
		if(!(view.findViewById(R.id.et_cardNo) instanceof SecureEditText)) {

			String error = getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, "et_cardNo");
			((My3DSActivity) getActivity()).finishWithResponse("501", error, null);
			return false;
		}
		else if(!(view.findViewById(R.id.et_cvv) instanceof SecureEditText)) {

			String error = getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, "et_cvv");
			((My3DSActivity) getActivity()).finishWithResponse("501", error, null);
			return false;
		}
		else if(!(view.findViewById(R.id.et_cvv2) instanceof SecureEditText)) {

			String error = getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, "et_cvv2");
			((My3DSActivity) getActivity()).finishWithResponse("501", error, null);
			return false;
		}
		else if(!(view.findViewById(R.id.et_expiryDate) instanceof SecureEditText)) {

			String error = getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, "et_expiryDate");
			((My3DSActivity) getActivity()).finishWithResponse("501", error, null);
			return false;
		}
		else if(!(view.findViewById(R.id.et_storedCardExpiryDate) instanceof SecureEditText)) {

			String error = getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, "et_storedCardExpiryDate");
			((My3DSActivity) getActivity()).finishWithResponse("501", error, null);
			return false;
		}
		else if(!(view.findViewById(R.id.et_pin) instanceof SecureEditText)) {

			String error = getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, "et_pin");
			((My3DSActivity) getActivity()).finishWithResponse("501", error, null);
			return false;
		}

		// Reached only when all six views are SecureEditText instances.
		return true;
	}

	/**
	 * validate secure edit text
	 * @param panET pan edit text
	 * @param cvvET cvv edit text
	 * @param cvv2ET cvv2 edit text
	 * @param expiryET expiry edit text
	 * @param storedExpiryET stored expiry edit text
	 * @param pinET pin edit text
	 * @return validation result
	 */
	@SuppressWarnings("RedundantIfStatement")
	protected boolean checkSecureFieldInstances(
			SecureEditText panET,
			SecureEditText cvvET,
			SecureEditText cvv2ET,
			SecureEditText expiryET,
			SecureEditText storedExpiryET,
			SecureEditText pinET) {

		// The parameters are already typed SecureEditText, so each instanceof test fails only for
		// null. In effect this checks, in order, that all six fields were supplied, and reports
		// the first null one under its layout ID name.
		if(!(panET instanceof SecureEditText)) {

			String error = getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, "et_cardNo");
			((My3DSActivity) getActivity()).finishWithResponse("501", error, null);
			return false;
		}
		else if(!(cvvET instanceof SecureEditText)) {

			String error = getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, "et_cvv");
			((My3DSActivity) getActivity()).finishWithResponse("501", error, null);
			return false;
		}
		else if(!(cvv2ET instanceof SecureEditText)) {

			String error = getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, "et_cvv2");
			((My3DSActivity) getActivity()).finishWithResponse("501", error, null);
			return false;
		}
		else if(!(expiryET instanceof SecureEditText)) {

			String error = getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, "et_expiryDate");
			((My3DSActivity) getActivity()).finishWithResponse("501", error, null);
			return false;
		}
		else if(!(storedExpiryET instanceof SecureEditText)) {

			String error = getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, "et_storedCardExpiryDate");
			((My3DSActivity) getActivity()).finishWithResponse("501", error, null);
			return false;
		}
		else if(!(pinET instanceof SecureEditText)) {

			String error = getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, "et_pin");
			((My3DSActivity) getActivity()).finishWithResponse("501", error, null);
			return false;
		}

		// Reached only when none of the six fields is null.
		return true;
	}
}
