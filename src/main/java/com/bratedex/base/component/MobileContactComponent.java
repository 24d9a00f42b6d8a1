/*
 * Phone-number input field with a country flag image, title, hint, and a warning line shown under
 * the field when the value is incomplete. Configuration setters must run before createView, which
 * applies them and loads any preset value with the phone code removed. Each edit goes through
 * checkChange, which decides completion either with the validator or by non-emptiness, notifies
 * the callback only on a change of completion, and styles the field. getData and getValue read the
 * live text, and setPhoneCode swaps the prefix that is removed from it.
 */
package com.bratedex.base.component;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.network.ImageLoader;
import com.bratedex.common.Utils;

public class MobileContactComponent extends InputComponent {

    protected EditText edtInput;
    protected TextView tvWarning, tvTitle;
    protected ImageView imgFlag;
    protected InputFilter[] mInputFilter;
    protected int mInputType = InputType.TYPE_CLASS_TEXT;
    protected int mMaxLine = 1;
    protected String mLinkFlag;
    protected boolean hasFirstChange = false;

    /**
     * Read only in createView, so setIDLayout must be called before the view is built.
     */
    protected int mIDLayout = R.layout.component_mobile_contact;

    protected RelativeLayout rltInput;
    protected String mPhoneCode;
    protected boolean isAlwaysShowWarning = false;

    @Override
    public View createView() {

        rootView = LayoutInflater.from(mContext).inflate(mIDLayout, null, false);

        rltInput = (RelativeLayout) rootView.findViewById(R.id.rlt_input);

        imgFlag = (ImageView) rootView.findViewById(R.id.img_flag);

        // mLinkFlag set earlier through setLinkFlag is loaded now that imgFlag exists.
        updateFlag(mLinkFlag);

        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);

        if (Utils.validateString(mTitle)) {

            tvTitle.setText(mTitle);

        }

        edtInput = (EditText) rootView.findViewById(R.id.edt_input);

        if (Utils.validateString(mPlaceHolder)) {

            edtInput.setHint(mPlaceHolder);
        }

        edtInput.setInputType(mInputType);

        edtInput.setMaxLines(mMaxLine);

        if (mInputFilter != null && mInputFilter.length > 0) {
            edtInput.setFilters(mInputFilter);
        }

        if (Utils.validateString(mValue)) {
            removePhoneCodeFromValue();
            edtInput.setText(mValue);
        }
        // A selected value overrides the plain value and marks the field completed without calling
        // the callback.
        if (mValueSelected != null) {
            isCompleted = true;
            mValue = (String) mValueSelected;
            removePhoneCodeFromValue();
            edtInput.setText(mValue);
        }

        // Attached after the initial setText calls, so filling in preset values does not run
        // checkChange.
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


                    hasFirstChange = true;

                    // Validation sees trimmed text, so input made only of spaces counts as empty.
                    checkChange(s.toString().trim());

                }

            }
        });

        // Looked up after the watcher is attached; checkChange and showWarning guard against
        // tvWarning being null.
        tvWarning = (TextView) rootView.findViewById(R.id.tv_warning);

        return rootView;
    }

    /**
     * Removes every occurrence of the code; with code "+1", "+15551234" becomes "5551234".
     */
    protected void removePhoneCodeFromValue() {
        if (mPhoneCode != null && mValue.contains(mPhoneCode)) {
            if (Utils.validateString(mValue)) {
                mValue = mValue.replace(mPhoneCode, "");
            }
        }
    }

    /**
     * Completion comes from the validator when one is set, otherwise from whether the text is
     * non-empty.
     */
    protected void checkChange(String value) {

        if (mValidator != null) {

            boolean newState = mValidator.validate(value);

            // The callback fires only on a transition, so repeated valid keystrokes do not notify
            // again.
            if (isCompleted != newState) {

                notifyStateChanged(newState, value);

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

        // A completed field gets the normal background and hidden warning; any incomplete result
        // shows the warning immediately.
        if (isCompleted) {
            if (rltInput != null && tvWarning != null) {
                rltInput.setBackgroundResource(R.drawable.bg_input);
                tvWarning.setVisibility(View.INVISIBLE);
            }
        } else {
            showWarning(true);
        }
    }

    /**
     * Stores the new completion flag before informing the callback so listeners that query the
     * component see the updated state.
     */
    protected void notifyStateChanged(boolean state, String value) {

        isCompleted = state;

        if (mCallBack != null) {

            mCallBack.onChanged(isCompleted, value);

        }
    }

    /**
     * Setting the text also fires the watcher once createView has run, and checkChange is then
     * called again directly.
     */
    public void updateValue(String content) {

        mValue = content;

        if (edtInput != null) {
            edtInput.setText(content);
        }

        checkChange(content);
    }

    @Override
    public boolean validate() {

        // Hidden components always pass validation.
        if (!isVisible) {
            return true;
        }

        if (!isCompleted) {

            showWarning(false);

        }

        return isCompleted;

    }

    protected void showWarning(boolean isChecking) {

        // The validator supplies the message; without one the fixed empty-field text is used.
        String message = mValidator != null ? mValidator.getMessage() : "Cannot be empty";

        if (tvWarning != null) {
            tvWarning.setText(message);
            tvWarning.setVisibility(View.VISIBLE);
        }

        if (edtInput != null) {
            rltInput.setBackgroundResource(R.drawable.bg_input_warning);
        }
    }

    @Override
    public String getValue() {
        // Reads the live text, including any phone code, and caches it in mValue; it needs
        // createView to have run.
        return mValue = edtInput.getText().toString();
    }

    public void updateFlag(String linkFlag) {

        // Empty links are ignored, and before createView the link is not stored here; use
        // setLinkFlag instead.
        if (!Utils.validateString(linkFlag)) {
            return;
        }
        if (imgFlag != null) {
            mLinkFlag = linkFlag;
            ImageLoader mImageLoader = new ImageLoader();

            mImageLoader.drawImage(imgFlag, linkFlag);

        }

    }

    public void setLinkFlag(String linkFlag) {
        mLinkFlag = linkFlag;
    }

    /**
     * Removes the old code from the current text first, then reapplies the value so the field and
     * completion state follow the new code.
     */
    public void setPhoneCode(String phoneCode) {
        if (edtInput != null && Utils.validateString(mPhoneCode)) {
            String currentValue = getValue();
            currentValue = currentValue.replace(mPhoneCode, "");
            mValue = currentValue;
        }

        mPhoneCode = phoneCode;

        if (Utils.validateString(mValue)) {
            updateValue(mValue);
        }
    }

    /**
     * Returns the current text with every occurrence of the phone code removed, unlike getValue.
     */
    @Override
    public Object getData() {
        String value = edtInput.getText().toString();

        if (Utils.validateString(mPhoneCode)) {
            if (value.contains(mPhoneCode)) {
                value = value.replace(mPhoneCode, "");
            }
        }

        return value;
    }

    public void setInputType(int inputType) {
        mInputType = inputType;
    }

    public void setMaxLine(int maxLine) {
        mMaxLine = maxLine;
    }

    public void setInputFilter(InputFilter[] inputFilter) {
        mInputFilter = inputFilter;
    }

    public void setIDLayout(int idLayout) {
        mIDLayout = idLayout;
    }

    public void setAlwaysShowWarning(boolean alwaysShowWarning) {
        isAlwaysShowWarning = alwaysShowWarning;
    }
}
