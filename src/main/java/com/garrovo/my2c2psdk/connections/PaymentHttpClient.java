/*
 * Posts one payment request body to a URL over OkHttp and returns the reply as a list of strings.
 * sendRequest prepares the body, either form-encoded or CMS-encrypted through CmsCrypto, builds a
 * fresh client with createClient, runs the call through FirebasePerfOkHttpClient, and for form
 * requests may add the decrypted reply. Exceptions leave as InvalidPrivateKeyException, with code
 * 500 for an unknown host or a timeout and 501 for everything else.
 */
package com.garrovo.my2c2psdk.connections;

import android.content.Context;
import android.os.Build;

import com.garrovo.my2c2psdk.utils.InvalidPrivateKeyException;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.spongycastle.util.encoders.Base64;

public class PaymentHttpClient {

	private Context context;
	private String url, requestBody;
	/**
	 * encrypted selects the form-field request and, unless rawResponse is set, a second decrypted
	 * entry in the returned list.
	 */
	private boolean encrypted, rawResponse;

	/**
	 * Leaves every field null or false; sendRequest on such an instance fails and is reported with
	 * code 501, while getClient still works.
	 */
	public PaymentHttpClient(){

	}

	public PaymentHttpClient(Context context, String url, String requestBody,
			boolean encrypted, boolean rawResponse){
		this.context = context;
		this.url = url;
		this.requestBody = requestBody;
		this.encrypted = encrypted;
		this.rawResponse = rawResponse;
	}

	/**
	 * Builds a new client on every call; nothing is cached.
	 */
	public OkHttpClient getClient() {
		return createClient();
	}

	private OkHttpClient createClient() {

		// With MODERN_TLS as the only spec, cleartext http URLs are refused and the call fails
		// with an IOException.
		ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
				.build();

		OkHttpClient.Builder builder = new OkHttpClient.Builder();

		// API 19 and below get the TLSv1.2-only socket factory paired with its own trust manager;
		// newer versions keep OkHttp's default.
		if (Build.VERSION.SDK_INT <= 19) {
			My2c2pTLSSocketFactory sslSocketFactory = My2c2pTLSSocketFactory.getInstance();
			builder.sslSocketFactory(sslSocketFactory, sslSocketFactory.getTrustManager());
		}

		builder.connectionSpecs(Collections.singletonList(spec));
		// 90000 ms is 90 seconds, used for both connect and read.
		builder.connectTimeout(90000, TimeUnit.MILLISECONDS);
		builder.readTimeout(90000, TimeUnit.MILLISECONDS);
		builder.retryOnConnectionFailure(true);
		return builder.build();
	}

	public ArrayList<String> sendRequest() throws InvalidPrivateKeyException{
		try {
			String encResponse = "";
			Response response = null;

			// in encrypted mode the payload is posted as a form field, otherwise it is CMS-encrypted here
			String postData;
			if(encrypted){
				postData = "paymentRequest="
						+ URLEncoder.encode(requestBody, "UTF-8");
			} else {
				// encrypt returns Base64 text, which is posted as the whole body without a field
				// name.
				postData = CmsCrypto.encrypt(context, requestBody.getBytes());
			}

			OkHttpClient client = createClient();
			Request request = buildRequest(postData);
			Call call = client.newCall(request);

			// Runs synchronously, so sendRequest must be called off the main thread, as
			// PaymentLoader does from loadInBackground.
			response = FirebasePerfOkHttpClient.execute(call);

			ArrayList<String> payResponses = null;
			if (response != null) {
				// Any non-2xx status closes the response and becomes an IOException, reported with
				// code 501.
				if (!response.isSuccessful()) {
					response.close();
					throw new IOException("Unexpected HTTP status " + response.code());
				}
				payResponses = new ArrayList<String>();
				// To get response string
				encResponse = response.body().string();

				if (encResponse != null) {
					// Index 0 is the reply text as received; index 1, added only for form requests
					// without rawResponse, is that text Base64-decoded and CMS-decrypted with the
					// configured private key.
					payResponses.add(encResponse);
					// decrypt data if necessary
					if (encrypted && !rawResponse) {
						payResponses.add(CmsCrypto.decrypt(context,
								Base64.decode(encResponse)));
					}
				}
			}
			// Stays null when no response came back.
			return payResponses;

		}catch(UnknownHostException uhe){
			uhe.printStackTrace();
			throw new InvalidPrivateKeyException("Unable to connect to server. Please check your internet connection","500");
		}catch(SocketTimeoutException ste){
			ste.printStackTrace();
			throw new InvalidPrivateKeyException("Connection Timeout","500");
		}catch(UnsupportedEncodingException uee){
			uee.printStackTrace();
			throw new InvalidPrivateKeyException(uee.getMessage(),"501");
		}catch(IOException ioe){
			ioe.printStackTrace();
			throw new InvalidPrivateKeyException(ioe.getMessage(),"501");
		}catch(InvalidPrivateKeyException ipke){
			ipke.printStackTrace();
			throw new InvalidPrivateKeyException(ipke.getMessage(),"501");
		}
		catch(Exception ipke){
			ipke.printStackTrace();
			throw new InvalidPrivateKeyException(ipke.getMessage(),"501");
		}
	}

	private Request buildRequest(String postData) {
		return new Request.Builder()
				.url(url)
				.post(RequestBody.create(MediaType.parse("charset=utf-8"), postData))
				.addHeader("User-Agent", "Android")
				.addHeader("Content-Type", "application/x-www-form-urlencoded")
				.build();
	}
}
