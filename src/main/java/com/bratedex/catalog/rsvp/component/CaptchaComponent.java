/*
 * Shows a captcha image with an answer box, a refresh icon and a warning line, and reports to
 * mCallBack whether the typed answer is acceptable. createView builds the views, attaches a text
 * watcher and starts the first captcha request. requestCaptcha posts a form id and, when the reply
 * holds an image address, draws the image and reveals the answer box and refresh icon. Each edit
 * goes through checkChange, which recomputes isCompleted and notifies only when that state flips.
 * validate only reads isCompleted; it does not re-check the text.
 */
package com.bratedex.catalog.rsvp.component;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.component.InputComponent;
import com.bratedex.base.network.ImageLoader;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaComponent extends InputComponent {

    protected TextView tvTitle;
    protected EditText edtInput;
    protected ImageView imgRefresh;
    protected ImageView imgCaptcha;
    protected TextView tvWarning;

    /**
     * Picks the formId sent by every captcha request, so it must be set before createView for the
     * first request to use it.
     */
    protected boolean isOnlineRaffle = false;

    @Override
    public View createView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        rootView = inflater.inflate(R.layout.component_captcha, null, false);

        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        if (Utils.validateString(mTitle)) {
            tvTitle.setText(mTitle);
        }

        edtInput = (EditText) rootView.findViewById(R.id.edt_input);
        if (Utils.validateString(mPlaceHolder)) {
            edtInput.setHint(mPlaceHolder);
        }

        // Both initial values are set before the watcher is attached, so they fire no checkChange
        // or callback.
        if (Utils.validateString(mValue)) {
            edtInput.setText(mValue);
        }
        // A preselected value replaces mValue and marks the field complete without running the
        // validator; it is cast to String.
        if (mValueSelected != null) {
            isCompleted = true;
            String value = (String) mValueSelected;
            edtInput.setText(value);
        }

        // Only afterTextChanged acts, and it passes the trimmed text, so "  ab " is judged as
        // "ab".
        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    checkChange(s.toString().trim());
                }

            }
        });

        // The answer box stays hidden until a captcha image has been received.
        edtInput.setVisibility(View.GONE);

        imgRefresh = (ImageView) rootView.findViewById(R.id.img_refresh);
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha();
            }
        });

        tvWarning = (TextView) rootView.findViewById(R.id.tv_warning);

        imgCaptcha = (ImageView) rootView.findViewById(R.id.img_captcha);

        requestCaptcha();

        return rootView;
    }

    /**
     * Clearing the text fires the watcher with "", so checkChange runs before the new request:
     * without a validator a completed field reports false, and the warning is shown either way.
     */
    public void refreshCaptcha() {
        edtInput.setText("");
        edtInput.setVisibility(View.GONE);
        imgRefresh.setVisibility(View.GONE);
        requestCaptcha();
    }

    protected void requestCaptcha() {
        Model model = new Model();
        model.setFullUrl("https://www.store.example/captcha/refresh/");
        model.setMethod(Model.Method.POST);
        if (isOnlineRaffle) {
            model.addDataBody("formId", "custom_form_api_online_raffle");
        } else {
            model.addDataBody("formId", "custom_form_api");
        }

        // The success callback reads the raw body itself through getOriginalData and converts it
        // to JSON.
        model.setShouldParseData(false);
        model.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                JSONObject response = Utils.convertToJSON(model.getOriginalData());
                // With no body or no imgSrc, nothing is drawn and both views stay hidden. The fail
                // callback shows only the refresh icon, so the user can retry.
                if (response != null && response.has("imgSrc")) {
                    try {
                        String url = response.getString("imgSrc");
                        ImageLoader imageLoader = new ImageLoader();
                        imageLoader.drawImage(imgCaptcha, url);
                        edtInput.setVisibility(View.VISIBLE);
                        imgRefresh.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        model.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                imgRefresh.setVisibility(View.VISIBLE);
            }
        });
        model.request();
    }

    /**
     * With a validator, completeness is its result; without one, any non-empty text counts. A
     * notify happens only on a flip: typing "a" into an empty field reports true, typing "ab"
     * after it reports nothing.
     */
    protected void checkChange(String value) {
        if (mValidator != null) {
            boolean isValid = mValidator.validate(value);
            if (isCompleted != isValid) {
                notifyStateChanged(isValid, value);
            }
        } else {
            if (value.length() == 0) {
                if (isCompleted) {
                    notifyStateChanged(false, value);
                }
            } else {
                if (!isCompleted) {
                    notifyStateChanged(true, value);
                }
            }
        }

        // INVISIBLE hides the warning but keeps its space in the layout, unlike GONE.
        if (isCompleted) {
            edtInput.setBackgroundResource(R.drawable.bg_input);
            tvWarning.setVisibility(View.INVISIBLE);
        } else {
            showWarning(true);
        }
    }

    /**
     * isCompleted is updated before the callback, so validate() called from inside the callback
     * already sees the new state.
     */
    protected void notifyStateChanged(boolean isValid, String value) {
        isCompleted = isValid;

        if (mCallBack != null) {
            mCallBack.onChanged(isCompleted, value);
        }
    }

    @Override
    public boolean validate() {
        if (!isCompleted) {
            showWarning(false);
        }
        return isCompleted;
    }

    /**
     * The validator's message replaces the default text when a validator is set.
     */
    protected void showWarning(boolean isValidate) {
        String warning = "Cannot be empty";
        if (mValidator != null) {
            warning = mValidator.getMessage();
        }

        if (tvWarning != null) {
            tvWarning.setText(warning);
            tvWarning.setVisibility(View.VISIBLE);
        }

        if (edtInput != null) {
            edtInput.setBackgroundResource(R.drawable.bg_input_warning);
        }
    }

    /**
     * Returns the untrimmed text, although completeness was judged on the trimmed text, and stores
     * it back in mValue.
     */
    @Override
    public String getValue() {
        mValue = edtInput.getText().toString();
        return mValue;
    }

    public void setOnlineRaffle(boolean onlineRaffle) {
        isOnlineRaffle = onlineRaffle;
    }
}
