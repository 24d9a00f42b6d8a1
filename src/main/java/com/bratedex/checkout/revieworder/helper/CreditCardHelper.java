/*
 * Runs a card payment through a payment gateway SDK as a chain of asynchronous steps, each started
 * from the previous step's success callback. checkout shows the loading indicator and requests a
 * payment token for the order. The token is decoded, the merchant id and debug flag are fetched,
 * and the SDK is initialized for production or sandbox. charge then sends the card data. The
 * response either hands over to the web page fragment, goes straight to a backend inquiry, or ends
 * at the payment fail screen. setTotal and setPreOrder must be called before checkout, because the
 * values they set reach those screens only through the fields they fill.
 */
package com.bratedex.checkout.revieworder.helper;

import android.util.Base64;

import com.garrovo.pgw.sdk.android.builder.CardPaymentBuilder;
import com.garrovo.pgw.sdk.android.builder.PGWSDKParamsBuilder;
import com.garrovo.pgw.sdk.android.builder.TransactionResultRequestBuilder;
import com.garrovo.pgw.sdk.android.callback.APIResponseCallback;
import com.garrovo.pgw.sdk.android.core.PGWSDK;
import com.garrovo.pgw.sdk.android.enums.APIEnvironment;
import com.garrovo.pgw.sdk.android.model.PaymentCode;
import com.garrovo.pgw.sdk.android.model.PaymentRequest;
import com.garrovo.pgw.sdk.android.model.api.TransactionResultRequest;
import com.garrovo.pgw.sdk.android.model.api.TransactionResultResponse;
import com.bratedex.R;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.checkout.cart.entity.Total;
import com.bratedex.checkout.cart.model.CartModel;
import com.bratedex.checkout.cart.model.GuestCartV2Model;
import com.bratedex.checkout.revieworder.model.GetConfigModel;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardHelper {

	/**
	 * Read by charge under the keys "cc_number", "cc_cvv" and "cc_exp", the last as month/year.
	 */
	protected JSONObject mCardInfo;
	protected String mOrderId;
	/**
	 * Filled by getPaymentToken's success callback and used by charge to build the transaction
	 * request; it is empty if decoding failed.
	 */
	protected String mPaymentToken;
	protected Total mTotal;
	protected boolean isPreOrder = false;

	public CreditCardHelper(JSONObject cardInfo, String orderId) {
		mCardInfo = cardInfo;
		mOrderId = orderId;
	}

	public void checkout() {
		GlobalLoading.getInstance().showLoading(true);
		getPaymentToken();
	}

	// Get payment token
	protected void getPaymentToken() {
		CartModel cartModel = null;
		// Logged-in customers use the customer token endpoint with the order id. Guests use the
		// guest model with the local quote id in the path.
		if (DataLocal.IS_LOGGED_IN) {
			cartModel = new CartModel();
			cartModel.addDataExtendUrl("ccpp");
			cartModel.addDataExtendUrl("paymentToken", mOrderId);
			
		} else {
			cartModel = new GuestCartV2Model();
			cartModel.addDataExtendUrl("ccpp", DataLocal.getQuoteId());
			cartModel.addDataExtendUrl("guestPaymentToken", mOrderId);
		}
		final CartModel finalCartModel = cartModel;
		cartModel.setSuccessCallBack(new ModelSuccessCallBack() {
			@Override
			public void onSuccess() {
				String paymentToken = finalCartModel.getOriginalData();
				// Quote characters around the returned value are removed so that only the Base64
				// text reaches the decoder.
				paymentToken = paymentToken.replace("\"", "");
				mPaymentToken = extractPaymentToken(paymentToken);
				getPaymentConfig();
			}
		});
		cartModel.setFailCallBack(new ModelFailCallBack() {
			@Override
			public void onFail(com.bratedex.base.network.Error error) {
				GlobalLoading.getInstance().showLoading(false);
				Manager.getInstance().openPaymentFailFragment();
			}
		});
		cartModel.request();
	}

	/**
	 * Base64-decodes the text, parses the result as a JSON object and returns its "paymentToken"
	 * string. A missing key gives "" through optString. Invalid Base64 or invalid JSON throws
	 * inside the try and also gives "".
	 */
	protected String extractPaymentToken(String base64) {
		String paymentToken = "";
		try {
			String data = new String(Base64.decode(base64, Base64.DEFAULT));
			JSONObject obj = new JSONObject(data);
			paymentToken = obj.optString("paymentToken");
		} catch (Exception e) {
			// Malformed token data yields an empty token
		}
		return paymentToken;
	}

	//Get config:
	protected void getPaymentConfig() {
		// Asks the backend for two config values in one POST; the result decides whether and in
		// which environment the SDK runs.
		JSONObject dataBody = prepareDataBodyForGetConfig();
		final GetConfigModel configModel = new GetConfigModel();
		configModel.setMethod(Model.Method.POST);
		configModel.setDataBody(dataBody);
		configModel.setSuccessCallBack(new ModelSuccessCallBack() {
			@Override
			public void onSuccess() {
				String mechantId = null;
				boolean is_sandbox = false;
				// The response keys use underscores where the requested paths in
				// prepareDataBodyForGetConfig use slashes.
				Object obj = configModel.getDataForKey("payment_ccpp_merchant_id");
				if (obj != null) {
					mechantId = (String) obj;
				}
				obj = configModel.getDataForKey("payment_ccpp_debug");
				// Only the exact value "1" selects the sandbox; a missing or any other value means
				// production.
				if (obj != null && "1".equals(obj)) {
					is_sandbox = true;

				}
				// If no usable merchant id comes back, the flow stops with a toast and the
				// indicator is hidden, without opening the fail screen.
				if (Utils.validateString(mechantId)) {
					initSDK(mechantId, is_sandbox);
					charge();

				} else {
					Utils.showToast("This payment method is disabled.");
					GlobalLoading.getInstance().showLoading(false);
				}
			}
		});
		configModel.setFailCallBack(new ModelFailCallBack() {
			@Override
			public void onFail(com.bratedex.base.network.Error error) {
				GlobalLoading.getInstance().showLoading(false);
				Manager.getInstance().openPaymentFailFragment();
			}
		});
		configModel.request();
	}

	/**
	 * Builds {"config": ["payment/ccpp/merchant_id", "payment/ccpp/debug"]}; the JSONException
	 * branch only logs, returning whatever was built.
	 */
	protected JSONObject prepareDataBodyForGetConfig() {
		JSONObject params = new JSONObject();
		JSONArray array = new JSONArray();
		array.put("payment/ccpp/merchant_id");
		array.put("payment/ccpp/debug");
		try {
			params.put("config", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Initializes the SDK singleton with the current activity; it must run before charge, which
	 * calls PGWSDK.getInstance().
	 */
	protected void initSDK(String mechantId, boolean is_sandbox) {
		APIEnvironment env = APIEnvironment.Production;
		if (is_sandbox) {
			env = APIEnvironment.Sandbox;
		}
		PGWSDKParamsBuilder paramsBuilder = new PGWSDKParamsBuilder(Manager.getInstance().getCurrentActivity(), env);
		PGWSDK.initialize(paramsBuilder.build());
	}

	/**
	 * Builds a TLS socket factory that trusts just the one certificate read from a raw resource
	 * chosen by the sandbox flag. It also installs that factory and a host check as process-wide
	 * defaults for HttpsURLConnection. Any of the caught exceptions is logged and null is
	 * returned.
	 */
	protected SSLSocketFactory getSocketFactory(boolean is_sandbox) {
		try {
			// Load CAs from an InputStream
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			int tempcert;
			if (!is_sandbox) {
				tempcert = R.raw.product2c2p;
			
			} else {
				tempcert = R.raw.sandbox2c2p;
			}
			InputStream cer = Manager.getInstance().getCurrentActivity().getResources()
					.openRawResource(tempcert);
			Certificate ca;
			try {
				ca = cf.generateCertificate(cer);
			
			} finally {
				// The finally closes the resource stream even when certificate parsing throws.
				cer.close();
			}

			// Create a KeyStore containing our trusted CAs
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			// load(null, null) initializes an empty keystore; without it setCertificateEntry would
			// throw KeyStoreException.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);

			// Create a TrustManager that trusts the CAs in our KeyStore
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			tmf.init(keyStore);

			// The verifier accepts exactly one fixed host name for each mode and rejects all
			// others.
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String host, SSLSession session) {
					if (is_sandbox) {
						if (host.compareTo("demo2.2c2p.com") == 0) {
							return true;
						
						} else {
							return false;
						}
						
					} else {
						if (host.compareTo("t.2c2p.com") == 0) {
							return true;
						
						} else {
							return false;
						}
					}
				}
			});

			// Create an SSLContext that uses our TrustManager
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, tmf.getTrustManagers(), null);

			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

			// Tell the URLConnection to use a SocketFactory from our SSLContext
			SSLSocketFactory sSLSocketFactory = context.getSocketFactory();
			return sSLSocketFactory;

		} catch (CertificateException e) {
			e.printStackTrace();
		
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		
		} catch (KeyStoreException e) {
			e.printStackTrace();
		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		
		} catch (IOException e) {
			e.printStackTrace();
		
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void charge() {
		try {
			GlobalLoading.getInstance().showLoading(true);
			/* CC expiry date input: month/year */
			String expiry = mCardInfo.getString("cc_exp");
			String[] values = expiry.split("/");
			if (values.length > 1) {
				int expiryMonth = Integer.parseInt(values[0]);
				int expiryYear = Integer.parseInt(values[1]);
				String cardNumber = mCardInfo.getString("cc_number");
				String securityCode = mCardInfo.getString("cc_cvv");
				PaymentCode paymentCode = new PaymentCode("CC");
				PaymentRequest paymentRequest = new CardPaymentBuilder(paymentCode, cardNumber)
						.setExpiryMonth(expiryMonth).setExpiryYear(expiryYear).setSecurityCode(securityCode).build();
				
				TransactionResultRequest transactionResultRequest = new TransactionResultRequestBuilder(mPaymentToken)
						.with(paymentRequest).build();
				PGWSDK.getInstance().proceedTransaction(transactionResultRequest, new APIResponseCallback<TransactionResultResponse>() {					
					@Override
					public void onResponse(TransactionResultResponse response) {
						GlobalLoading.getInstance().showLoading(false);
						// Codes "1000" and "1001" carry a page URL in getData. All fragments are
						// cleared, then the web page fragment opens with the total, order id and
						// pre-order flag, and that fragment finishes the flow through its own
						// bridge callback.
						if (response.getResponseCode().equals("1000") || response.getResponseCode().equals("1001")) {
							String webPaymentUrl = response.getData();
							Manager.getInstance().clearAllFragment();
							Manager.getInstance().open2c2pWebvviewFragment(webPaymentUrl, mTotal, mOrderId, isPreOrder);
							
						} else if (response.getResponseCode().equals("2000")) {
							// Transaction succeed
							String invoiceNo = response.getInvoiceNo();
							// On code "2000" the web page is skipped and the invoice is checked
							// here.
							inquiry(invoiceNo);
							
						} else {
							// Transaction failed
							Manager.getInstance().reset();
							Manager.getInstance().openPaymentFailFragment();
						}
					}
					
					@Override
					public void onFailure(Throwable t) {
						GlobalLoading.getInstance().showLoading(false);
						Manager.getInstance().reset();
						Manager.getInstance().openPaymentFailFragment();
					}
				});
			} else {
				GlobalLoading.getInstance().showLoading(false);
				Manager.getInstance().reset();
				Manager.getInstance().openPaymentFailFragment();
			}
		} catch (JSONException | NumberFormatException e) {
			GlobalLoading.getInstance().showLoading(false);
			Manager.getInstance().reset();
			Manager.getInstance().openPaymentFailFragment();
		}
	}

	/**
	 * Same backend check as in the web page fragment, but here a null body is also treated as
	 * failure. The loading indicator is shown for the request and hidden on both outcomes.
	 */
	protected void inquiry(String invoiceNo) {
		GlobalLoading.getInstance().showLoading(true);
		CartModel cartModel = new CartModel();
		cartModel.setTypeToken(Model.TypeToken.EXTENSION);
		cartModel.addDataExtendUrl("ccpp", "paymentInquiry");
		cartModel.addDataExtendUrl(invoiceNo);
		cartModel.setShouldParseData(false);
		cartModel.setSuccessCallBack(new ModelSuccessCallBack() {
			@Override
			public void onSuccess() {
				GlobalLoading.getInstance().showLoading(false);
				String data = (String) cartModel.getOriginalData();
				if (data == null || "false".equals(data)) {
					Manager.getInstance().reset();
					Manager.getInstance().openPaymentFailFragment();
				} else if (isPreOrder) {
					Manager.getInstance().openPreOrderConfirmed(mOrderId);
				} else {
					Manager.getInstance().openThankyouFragment(mTotal, mOrderId);
				}
			}
		});
		cartModel.setFailCallBack(new ModelFailCallBack() {
			@Override
			public void onFail(com.bratedex.base.network.Error error) {
				Manager.getInstance().reset();
				GlobalLoading.getInstance().showLoading(false);
				Manager.getInstance().openPaymentFailFragment();
			}
		});
		cartModel.request();
	}

	/**
	 * Must be set before checkout; otherwise null reaches the thank-you screen.
	 */
	public void setTotal(Total mTotal) {
		this.mTotal = mTotal;
	}

	/**
	 * Must be set before checkout; the default false routes a confirmed payment to the thank-you
	 * screen.
	 */
	public void setPreOrder(boolean preOrder) {
		this.isPreOrder = preOrder;
	}
}
