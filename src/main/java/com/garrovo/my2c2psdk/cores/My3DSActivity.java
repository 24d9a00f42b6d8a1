/*
 * Runs one payment request passed in as a My2c2pSDK parcelable and returns a My2c2pResponse to the
 * caller through the activity result. onCreate reads the parameters and sets up the private key.
 * It then either builds the payment UI, which fetches merchant details and payment options through
 * a loader, or goes straight to a card or mobile payment fragment. onResume then validates the
 * parameters and, on the first failure or on a key error recorded in onCreate, finishes with an
 * error response. Fragments, the loader and the message handler call back into the public methods
 * here to navigate, show progress, and cancel or fail the transaction.
 */
package com.garrovo.my2c2psdk.cores;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.fragments.MobilePaymentFragment;
import com.garrovo.my2c2psdk.fragments.PaymentFragment2;
import com.garrovo.my2c2psdk.fragments.PaymentOptionFragment;
import com.garrovo.my2c2psdk.model.Country;
import com.garrovo.my2c2psdk.model.MerchantDetailRequest;
import com.garrovo.my2c2psdk.model.MerchantInfo;
import com.garrovo.my2c2psdk.model.MerchantPaymentOption;
import com.garrovo.my2c2psdk.utils.DialogUtils;
import com.garrovo.my2c2psdk.utils.ImageLoader2;
import com.garrovo.my2c2psdk.utils.InvalidPrivateKeyException;
import com.garrovo.my2c2psdk.utils.MobilePaymentUtils;
import com.garrovo.my2c2psdk.utils.ValidationUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class My3DSActivity extends BaseActivity {
    private Button cancelButton;
    private LinearLayout processingLayout;
    private RelativeLayout productDetailsLayout;
    private LinearLayout paymentMethodDetailsLayout;
    private LinearLayout invoiceNoDetailsLayout;
    private LinearLayout amountDetailsLayout;
    /**
     * Request parameters read in onCreate; initPaymentUi and configureCardType change its fields
     * in place, and fragments receive it through their argument bundles.
     */
    My2c2pSDK sdkParams;
    /**
     * Starts empty; a non-empty value when onResume runs makes the activity finish with a failure
     * response.
     */
    private String errorMessage = "";

    //fragment
    PaymentOptionFragment paymentOptionFragment;

    //    Payment UI
    private TextView productText;
    private TextView invoiceNoText;
    private TextView amountText;
    private TextView merchantNameText;
    private TextView addressText;
    private TextView contactEmailText;
    private TextView payingToTitleText;
    private ImageView merchantIconView;
    private ProgressDialog progressDialog;

    //    payment option call
    MerchantInfo merchantInfo;
    MerchantPaymentOption paymentOption;

    /**
     * Used only on the non-UI path; the UI path in onCreate sets the same version but always
     * OPEN_LOOP. CLOSED_LOOP is chosen only when ippTransaction is true and the installment type
     * is LOAN_CARD; with ippTransaction false and LOAN_CARD the result is still OPEN_LOOP.
     */
    private void configureCardType() {
        sdkParams.version = "9.4";
        if (sdkParams.ippTransaction && sdkParams.installmentType.equals(My2c2pSDK.InstallmentType.LOAN_CARD)) {
            sdkParams.cardType = My2c2pSDK.CardType.CLOSED_LOOP;
        } else {
            sdkParams.cardType = My2c2pSDK.CardType.OPEN_LOOP;
        }
    }

    /**
     * Passes the current sdkParams to a new PaymentOptionFragment and keeps it in
     * paymentOptionFragment, which handler message 0 later fills with the option list. Each call
     * creates a fresh fragment, and that new one becomes the handler's target.
     */
    private void showPaymentOptionFragment() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("My2c2pSDK", sdkParams);
        paymentOptionFragment = new PaymentOptionFragment();
        paymentOptionFragment.setArguments(bundle);
        replaceFragmentSlideLeft(paymentOptionFragment);
    }

    /**
     * Binds views, opens the option fragment, fills the summary and starts the merchant payment
     * option request. It must run after setContentView, since every findViewById here depends on
     * the payment UI layout.
     */
    private void initPaymentUi() {
        paymentMethodDetailsLayout = findViewById(R.id.ll_paymentMethodDetails);
        invoiceNoDetailsLayout = findViewById(R.id.ll_invoiceNoDetails);
        amountDetailsLayout = findViewById(R.id.ll_amountDetails);
        processingLayout = findViewById(R.id.ll_payment_processing);
        productDetailsLayout = findViewById(R.id.rl_productDetails);
        productText = findViewById(R.id.tv_productDetails);
        invoiceNoText = findViewById(R.id.tv_invoiceNo);
        amountText = findViewById(R.id.tv_amount);
        merchantNameText = findViewById(R.id.tv_merchant_name);
        addressText = findViewById(R.id.tv_address);
        contactEmailText = findViewById(R.id.tv_contact_email);
        payingToTitleText = findViewById(R.id.tv_paying_to_title);
        merchantIconView = findViewById(R.id.iv_merchant_icon);
        cancelButton = findViewById(R.id.btn_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTransaction();

            }
        });

        // The fragment is created before the request starts, so the handler has a target when the
        // options arrive.
        showPaymentOptionFragment();
        paymentMethodDetailsLayout.setVisibility(View.VISIBLE);
        setProcessingVisibility(View.VISIBLE);
        productText.setText(sdkParams.desc);
        invoiceNoText.setText(sdkParams.uniqueTransactionCode);
        // Locale.US gives a dot separator and two decimals, e.g. 12.5 becomes "12.50" and 1000
        // becomes "1000.00"; the comma replacement only acts if a comma appears anyway.
        String amount = String.format(Locale.US, "%.2f", sdkParams.amount);
        if (amount.indexOf(",") != -1) {
            amount = amount.replace(",", ".");
        }

        amountText.setText(Country.getcurrency(sdkParams.currencyCode) + " " + amount);

        // Tokenizing without authorization charges nothing, so the summary rows are hidden and
        // amount, transaction code and stored card ID are cleared. The clearing happens after the
        // texts are set and before the request is built, so the request sends amount 0 and empty
        // strings.
        if (sdkParams.tokenizeWithoutAuthorization) {
            payingToTitleText.setText(getResources().getString(R.string.my2c2pSDK_paying_tokenize));
            productDetailsLayout.setVisibility(View.GONE);
            invoiceNoDetailsLayout.setVisibility(View.GONE);
            amountDetailsLayout.setVisibility(View.GONE);

            sdkParams.amount = 0;
            sdkParams.uniqueTransactionCode = "";
            sdkParams.storedCardUniqueID = "";
        }

        LoaderManager lm = LoaderManager.getInstance(this);
        MerchantPaymentOptionLoader loader = null;
        try {
            String merchantPaymentOptionUrl;
            // productionMode picks between the production and the test endpoint held in
            // My2c2pConfig.
            if (sdkParams.productionMode) {
                merchantPaymentOptionUrl = My2c2pConfig.getInstance(this).apiMerchantPaymentOptionUrlProd;
            } else {
                merchantPaymentOptionUrl = My2c2pConfig.getInstance(this).apiMerchantPaymentOptionUrl;
            }
            // The dialog opens before the request is built. If building fails, the catch closes it
            // again; otherwise it stays up until dismissProgressDialog is called, for example by
            // handler message 1.
            showProgressDialog();
            MerchantDetailRequest merchantDetailRequest = new MerchantDetailRequest();
            merchantDetailRequest.setVersion("1.4");
            merchantDetailRequest.setTimeStamp("");
            merchantDetailRequest.setMerchantID(sdkParams.merchantID);
            merchantDetailRequest.setAmount(sdkParams.amount);
            merchantDetailRequest.setUniqueTransactionCode(sdkParams.uniqueTransactionCode);
            merchantDetailRequest.setCurrencyCode(sdkParams.currencyCode);
            merchantDetailRequest.setInterestType(sdkParams.interestType);
            merchantDetailRequest.setPaymentOption(sdkParams.paymentOption.getOptionName());
            merchantDetailRequest.setRequest3DS(sdkParams.request3DS);
            merchantDetailRequest.setStoredCardUniqueID(sdkParams.storedCardUniqueID);
            merchantDetailRequest.setRecurring(sdkParams.recurring);
            merchantDetailRequest.setInvoicePrefix(sdkParams.invoicePrefix);
            merchantDetailRequest.setPromotion(sdkParams.promotion);
            merchantDetailRequest.setTokenizeWithoutAuthorization(sdkParams.tokenizeWithoutAuthorization);
            merchantDetailRequest.setProductCode(sdkParams.productCode);
            merchantDetailRequest.setInstallmentPeriodFilter(sdkParams.installmentPeriodFilter);
            merchantDetailRequest.setUseStoredCardOnly(sdkParams.useStoredCardOnly);
            merchantDetailRequest.setCardHolderEmail(sdkParams.cardHolderEmail);
            merchantDetailRequest.setSubMerchantList(sdkParams.subMerchantList);

            // The loader receives a map holding the JSON format flag and the built merchant
            // details, together with the chosen URL.
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("api_format", "json");
            data.put("merchant_details", merchantDetailRequest.build());

            loader = new MerchantPaymentOptionLoader(this, this, data, merchantPaymentOptionUrl, false);
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
        }

        if (loader != null) {
            // restartLoader with id 4 drops any earlier loader under that id and starts this one,
            // so a second call sends a new request instead of reusing old results.
            lm.restartLoader(4, null, loader);
        }

    }


    /**
     * Parameters may arrive in a nested bundle under "My2c2pSDKBundle" or directly in the intent
     * extras, and the nested bundle wins. If neither yields a My2c2pSDK, nothing is set up and
     * onResume finishes with code 201.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("My2c2pSDKBundle");
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            sdkParams = bundle.getParcelable("My2c2pSDK");
            if (sdkParams != null) {
                errorMessage = "";
                try {
                    // initPK runs before anything else; a rejected or too short key raises one of
                    // the two exceptions caught below. These skip the rest of the setup, including
                    // setContentView, and leave only the error message.
                    My2c2pConfig.initPK(this, sdkParams.privateKey);
                    My2c2pConfig.getInstance(this).isProductionMode = sdkParams.productionMode;
                    progressDialog = DialogUtils.getProgressDialog(this);

                    // With paymentUI the card type is fixed to OPEN_LOOP; configureCardType, which
                    // can choose CLOSED_LOOP, runs only on the other path.
                    if (sdkParams.paymentUI) {
                        sdkParams.version = "9.4";
                        sdkParams.cardType = My2c2pSDK.CardType.OPEN_LOOP;
                        setContentView(R.layout.activity_my2c2p_3ds_payment_ui);
                        initPaymentUi();
                    } else {
                        configureCardType();
                        setContentView(R.layout.activity_my2c2p_3ds_payment_non_ui);
                        // Without the payment UI the channel decides the fragment: mobile payments
                        // get MobilePaymentFragment, with the channel also passed on its own, and
                        // everything else goes to PaymentFragment2.
                        if (MobilePaymentUtils.isMobilePayment(sdkParams)) {
                            Fragment mobilePaymentFragment = new MobilePaymentFragment();
                            Bundle mobilePaymentBundle = new Bundle();
                            mobilePaymentBundle.putParcelable("My2c2pSDK", sdkParams);
                            mobilePaymentBundle.putSerializable("PaymentChannel", sdkParams.paymentChannel);
                            mobilePaymentFragment.setArguments(mobilePaymentBundle);
                            replaceFragment(mobilePaymentFragment);
                        } else {
                            Fragment paymentFragment2 = new PaymentFragment2();
                            Bundle paymentFragment2Bundle = new Bundle();
                            paymentFragment2Bundle.putParcelable("My2c2pSDK", sdkParams);
                            paymentFragment2.setArguments(paymentFragment2Bundle);
                            replaceFragment(paymentFragment2);
                        }
                    }
                } catch (InvalidPrivateKeyException e) {
                    errorMessage = "Invalid My2c2pKey";
                    e.printStackTrace();
                } catch (StringIndexOutOfBoundsException e) {
                    errorMessage = "Invalid My2c2pKey";
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * The dialog is dismissed before its reference is dropped, since dismissProgressDialog can
     * only reach it through the field.
     */
    @Override
    protected void onDestroy() {
        sdkParams = null;
        cancelButton = null;
        paymentMethodDetailsLayout = null;
        invoiceNoDetailsLayout = null;
        amountDetailsLayout = null;
        processingLayout = null;
        productDetailsLayout = null;
        errorMessage = null;

        //payment ui
        productText = null;
        invoiceNoText = null;
        amountText = null;
        merchantNameText = null;
        addressText = null;
        contactEmailText = null;
        payingToTitleText = null;
        merchantIconView = null;
        dismissProgressDialog();
        progressDialog = null;
        super.onDestroy();
    }

    /**
     * Validation runs on every resume, not only the first. Without the payment UI no field checks
     * run and errorCode becomes empty, so only an error recorded in onCreate finishes the
     * activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (sdkParams == null) {
            finishWithResponse("201", "My2c2pSDK param is not set", null);
        } else {
            // Kept for checks that set only a message: the three transaction code format checks
            // below report 501.
            String errorCode = "501";
            if (sdkParams.paymentUI) {
                // Tokenize requests need only merchant ID, secret key and a request3DS that is
                // empty or Y, N or F in any case; e.g. "y" passes, while "X" fails with 99.
                if (sdkParams.tokenizeWithoutAuthorization) {
                    if (ValidationUtils.isEmpty((Object) sdkParams.merchantID)) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_merchantID);
                        errorCode = "03";
                    } else if (ValidationUtils.isEmpty((Object) sdkParams.secretKey)) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_secretKey);
                        errorCode = "99";
                    } else if (ValidationUtils.isEmpty((Object) sdkParams.request3DS)
                            || sdkParams.request3DS.equalsIgnoreCase("Y")
                            || sdkParams.request3DS.equalsIgnoreCase("N")
                            || sdkParams.request3DS.equalsIgnoreCase("F")) {
                        errorCode = "";
                    } else {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_request3DS);
                        errorCode = "99";

                    }
                } else {
                    // Checks run in order and the first failing one decides message and code; e.g.
                    // an empty desc together with an empty transaction code reports 303, not 412.
                    if (ValidationUtils.isEmpty((Object) sdkParams.merchantID)) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_merchantID);
                        errorCode = "03";
                    } else if (ValidationUtils.isEmpty((Object) sdkParams.desc)) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_description);
                        errorCode = "303";
                    } else if (ValidationUtils.isEmpty((Object) sdkParams.uniqueTransactionCode)) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_uniqueTransactionCode);
                        errorCode = "412";
                    } else if (ValidationUtils.isNotEmpty((Object) sdkParams.uniqueTransactionCode) &&
                            sdkParams.paymentChannel.equals(My2c2pSDK.PaymentChannel.ONE_TWO_THREE) &&
                            (!sdkParams.currencyCode.equalsIgnoreCase("702") &&
                                    !sdkParams.currencyCode.equalsIgnoreCase("764") &&
                                    !sdkParams.currencyCode.equalsIgnoreCase("458")) &&
                            sdkParams.uniqueTransactionCode.length() > 12) {
                        // Reached on the ONE_TWO_THREE channel with a currency code other than
                        // 702, 764 or 458 and a code longer than 12 characters. A 15-character
                        // code fails here, while with 764 it skips this check and meets the
                        // 20-character limit below.
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_unique_transaction_code_length_12);

                    } else if (ValidationUtils.isNotEmpty((Object) sdkParams.uniqueTransactionCode) && sdkParams.uniqueTransactionCode.length() > 20) {
                        // Every case not caught above allows up to 20 characters.
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_unique_transaction_code_length_20);
                    } else if (ValidationUtils.isNotEmpty((Object) sdkParams.uniqueTransactionCode) && !ValidationUtils.hasNoSpecialCharacters(sdkParams.uniqueTransactionCode)) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_unique_transaction_code_special);

                    } else if (ValidationUtils.isEmpty((Object) sdkParams.currencyCode)) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_currencyCode);
                        errorCode = "406";
                    } else if (sdkParams.amount <= 0) {
                        // Zero and negative amounts fail. Tokenize requests never reach this
                        // check, and initPaymentUi sets their amount to 0.
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_amount);
                        errorCode = "13";
                    } else if (ValidationUtils.isNotEmpty((Object) sdkParams.storedCardUniqueID) && ValidationUtils.isEmpty((Object) sdkParams.pan) && !sdkParams.paymentUI) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_pan);
                        errorCode = "03";
                    } else if (ValidationUtils.isEmpty((Object) sdkParams.secretKey)) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_secretKey);
                        errorCode = "99";
                    } else if ((sdkParams.paymentOption.equals(My2c2pSDK.PaymentOption.ALL)
                            || sdkParams.paymentOption.equals(My2c2pSDK.PaymentOption.INSTALLMENT)
                            || sdkParams.paymentOption.equals(My2c2pSDK.PaymentOption.CREDIT_CARD_INSTALLMENT))
                            && (!ValidationUtils.isEmpty((Object) sdkParams.installmentPeriodFilter) &&
                            !sdkParams.installmentPeriodFilter.matches("\\d+([\\d,]?\\d)*(\\\\d+)?"))) {
                        // Reached when an installment-capable option has a non-empty filter that
                        // the whole-string pattern rejects. Digits separated by single commas
                        // pass, e.g. "3,6,10", while "3,,6" or "3," fail because each comma must
                        // be followed by a digit.
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_installment_period_filter);
                        errorCode = "9084";
                    } else {
                        // An empty errorCode means all checks passed; errorMessage may still hold
                        // the onCreate key error, which is then reported with this empty code.
                        errorCode = "";
                    }
                }
            } else {
                errorCode = "";
            }
            // An error from onCreate (e.g. an invalid key) is reported here as well
            if (ValidationUtils.isNotEmpty((Object) errorMessage)) {
                finishWithResponse(errorCode, errorMessage, null);
            }
        }
    }

    /**
     * The simple class name serves as both fragment tag and back stack entry name, so fragments
     * can be found by class name.
     */
    public void replaceFragmentSlideLeft(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.fragment_holder, fragment, fragment.getClass().getSimpleName());
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * Same as replaceFragmentSlideLeft with the animations mirrored.
     */
    public void replaceFragmentSlideRight(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.replace(R.id.fragment_holder, fragment, fragment.getClass().getSimpleName());
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * Ends the flow as cancelled with status C, code 301 and RESULT_CANCELED, unlike
     * finishWithResponse, which returns RESULT_OK even for failures.
     */
    public void cancelTransaction() {
        Intent returnIntent = new Intent();
        My2c2pResponse cancelResult = new My2c2pResponse();
        cancelResult.setStatus("C");
        cancelResult.setResponseCode("301");
        cancelResult.setDescription("The transaction is canceled");
        returnIntent.putExtra("Response", cancelResult);
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }

    public MerchantInfo getMerchantInfo() {
        return merchantInfo;
    }

    public MerchantPaymentOption getPaymentOption() {
        return paymentOption;
    }

    /**
     * Shows the option list unless the loaded options hold exactly one entry; when no options are
     * loaded yet (null), the list is shown.
     */
    public void proceedToPaymentOptions() {
        if (getPaymentOption() == null || (getPaymentOption() != null && getPaymentOption().getPaymentOptionList().size() != 1)) {
            showPaymentOptionFragment();
        }
    }

    /**
     * Does nothing when the dialog is null or hidden, and any exception from dismissing is
     * ignored, so onDestroy and the handler call it without checks.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {

        }

    }

    /**
     * processingLayout is null when the payment UI layout was not loaded and after onDestroy; the
     * call does nothing then.
     */
    public void setProcessingVisibility(int visibility) {
        if (processingLayout != null) {
            processingLayout.setVisibility(visibility);
        }
    }

    /**
     * Like the slide variants but without animation; onCreate uses it for the non-UI fragments.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_holder, fragment, fragment.getClass().getSimpleName());
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * Hides the keyboard, creates the dialog if the field is null, and shows it only while the
     * activity is not finishing and the dialog is not already visible; exceptions are ignored.
     */
    public void showProgressDialog() {
        try {
            ValidationUtils.hideKeyboard(this);

            if (!isFinishing() && progressDialog == null)
                progressDialog = DialogUtils.getProgressDialog(this);
            if (!isFinishing() && progressDialog != null &&
                    !progressDialog.isShowing())
                progressDialog.show();
        } catch (Exception ex) {

        }

    }

    /**
     * With exactly one option there is no choice to go back to, so this step cancels the
     * transaction; otherwise it reopens the option list. proceedToPaymentOptions uses the same
     * count test.
     */
    public void resolvePaymentOptionStep() {
        if (getPaymentOption() != null && getPaymentOption().getPaymentOptionList().size() == 1) {
            cancelTransaction();
        } else {
            showPaymentOptionFragment();
        }
    }

    /**
     * Ends the flow as a failure with status F and RESULT_OK. "resDesc" and "resCode" in
     * jsonObject, when present, replace the passed description and code. A JSONException while
     * reading them leaves the activity open.
     */
    public void finishWithResponse(String resultCode, String resultDesc, JSONObject jsonObject) {
        try {
            My2c2pResponse response = new My2c2pResponse();
            response.setStatus("F");
            response.setResponseCode(resultCode);
            response.setDescription(resultDesc);
            if (jsonObject != null) {
                if (jsonObject.has("resDesc"))
                    response.setDescription(jsonObject.getString("resDesc"));
                if (jsonObject.has("resCode"))
                    response.setResponseCode(jsonObject.getString("resCode"));
            }
            Intent returnIntent = new Intent();
            returnIntent.putExtra("Response", response);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Back presses are ignored, so the back key never pops fragments from the back stack and the
     * user leaves only through cancel or a final response.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * The handler holds the activity only through a weak reference, so messages still queued after
     * the activity is collected are dropped.
     */
    final ActivityMessageHandler handler = new ActivityMessageHandler(this);

    // Message 0 shows the loaded merchant details and payment options, 1 hides the progress dialog
    static class ActivityMessageHandler extends Handler {
        private final WeakReference<My3DSActivity> activityRef;

        public ActivityMessageHandler(My3DSActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            My3DSActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // Case 0 reads merchantInfo, paymentOption, paymentOptionFragment and the
                    // payment UI views, so it only works after initPaymentUi ran and both data
                    // fields were set.
                    case 0:
                        //Merchant Info
                        activity.merchantNameText.setText(activity.merchantInfo.getMerchant().getTradingName());
                        activity.addressText.setText(activity.merchantInfo.getMerchant().getAddress());
                        // The merchant email is inserted into the my2c2pSDK_contact_email format
                        // string.
                        activity.contactEmailText.setText(String.format(Locale.US, activity.getString(R.string.my2c2pSDK_contact_email), activity.merchantInfo.getMerchant().getEmail()));
                        ImageLoader2.getInstance(activity).loadImage(activity.merchantInfo.getMerchant().getLogoUrl(), activity.merchantIconView);


                        //Payment Option
                        activity.paymentOptionFragment.showPaymentOptions(activity.paymentOption.getPaymentOptionList(), true);
                        break;
                    case 1:
                        activity.dismissProgressDialog();
                        break;
                }
            }

        }
    }


}
