/*
 * A titled text field with a warning line, which tracks whether its trimmed text is valid using
 * the inherited isCompleted flag. createView inflates mIDLayout and applies the title, hint, input
 * type, max lines and filters. It then sets any initial text and attaches a watcher. Each edit
 * runs checkChange, which asks mValidator, or without one treats non-empty text as valid. It
 * notifies mCallBack only when the state flips, and it switches the field between normal and
 * warning styles. Configuration setters must be called before createView, except setEditable,
 * which applies at once if the field exists.
 */
package com.bratedex.base.component;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.common.Utils;

public class EdittextComponent extends InputComponent {
    protected TextView tvTitle;
    protected EditText edtInput;
    protected TextView tvWarning;

    protected int mInputType = InputType.TYPE_CLASS_TEXT;
    protected int mMaxLine = 1;
    protected InputFilter[] mInputFilter;
    protected boolean hasFirstChange = false;
    protected int mIDLayout = R.layout.component_edittext;
    protected boolean isAlwaysShowWarning = false;
    protected boolean isEditable = true;

    @Override
    public View createView() {
        rootView = LayoutInflater.from(mContext).inflate(mIDLayout, null, false);
        tvTitle = rootView.findViewById(R.id.tv_title);
        if (Utils.validateString(mTitle)) {
            tvTitle.setText(mTitle);
        }
        edtInput = rootView.findViewById(R.id.edt_input);
        if (Utils.validateString(mPlaceHolder))
            edtInput.setHint(mPlaceHolder);
        edtInput.setInputType(mInputType);
        edtInput.setMaxLines(mMaxLine);
        if(mInputFilter != null && mInputFilter.length > 0) {
            edtInput.setFilters(mInputFilter);
        }

        if (Utils.validateString(mValue))
            edtInput.setText(this.mValue);
        // A preselected value marks the field complete without running the validator, and it is
        // cast to String. Because it is set after mValue, it overrides mValue.
        if (mValueSelected != null) {
            isCompleted = true;
            String strValue = (String) mValueSelected;
            if (Utils.validateString(strValue)) {
                edtInput.setText(strValue);
            }
        }
        // The watcher is attached after the initial text is set, so prefilled values do not
        // trigger checkChange or the callback.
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
                    // The text is trimmed, so without a validator a field holding only spaces
                    // counts as empty.
                    String strInput = s.toString().trim();
                    checkChange(strInput);
                }
            }
        });

        tvWarning = rootView.findViewById(R.id.tv_warning);
        return rootView;
    }

    protected void checkChange(String value) {
        if (mValidator != null) {
            boolean isValidChange = mValidator.validate(value);
            // Notifies only on a flip. Example: isCompleted is false and the validator accepts
            // "abc", so the callback gets true; if the next edit is also accepted, there is no
            // callback.
            if (isCompleted != isValidChange) {
                notifyStateChanged(isValidChange, value);
            }
        } else {
            if (value.length() == 0) {
                if (isCompleted) notifyStateChanged(false, value);
            } else {
                if (!isCompleted) notifyStateChanged(true, value);
            }
        }

        // Runs after the state update. A valid field hides the warning and restores bg_input, and
        // an invalid one shows the warning again on every edit.
        if (isCompleted) {
            if (edtInput != null) edtInput.setBackgroundResource(R.drawable.bg_input);
            if (tvWarning != null) tvWarning.setVisibility(View.INVISIBLE);
        } else {
            showWarning(true);
        }
    }

    protected void notifyStateChanged(boolean isValidInput, String value) {
        isCompleted = isValidInput;
        if (mCallBack != null) {
            mCallBack.onChanged(isCompleted, value);
        }
    }

    /**
     * When the field exists, setText fires the watcher, which calls checkChange with the trimmed
     * text, and then checkChange runs again with the raw value. Before createView, only the second
     * call happens.
     */
    public void updateValue(String value) {
        this.mValue = value;
        if (edtInput != null) {
            edtInput.setText(value);
        }
        checkChange(value);
    }

    @Override
    public boolean validate() {
        // A hidden field always passes, and its warning is not shown.
        if(!isVisible) return true;
        if (!isCompleted) {
            showWarning(false);
        }
        return isCompleted;
    }

    /**
     * Uses the validator's message if there is one, otherwise a fixed empty-field message.
     */
    protected void showWarning(boolean isInputChange) {
        String warningMessage = "";
        if (mValidator != null) {
            warningMessage = mValidator.getMessage();
        } else {
            warningMessage = "Cannot be empty";
        }
        if (tvWarning != null) {
            tvWarning.setText(warningMessage);
            tvWarning.setVisibility(View.VISIBLE);
        }

        if(edtInput != null) edtInput.setBackgroundResource(R.drawable.bg_input_warning);
    }

    @Override
    public String getValue() {
        // Returns the untrimmed text and caches it in mValue. It needs createView to have run
        // first.
        mValue = edtInput.getText().toString();
        return mValue;
    }

    protected void updateEditable() {
        if(edtInput != null) {
            edtInput.setClickable(isEditable);
            edtInput.setFocusableInTouchMode(isEditable);
            edtInput.setFocusable(isEditable);
        }
    }

    @Override
    public Object getData() {
        return getValue();
    }

    public void setInputType(int mInputType) {
        this.mInputType = mInputType;
    }

    public void setMaxLine(int mMaxLine) {
        this.mMaxLine = mMaxLine;
    }

    public void setInputFilter(InputFilter[] mInputFilter) {
        this.mInputFilter = mInputFilter;
    }

    public void setIDLayout(int mIDLayout) {
        this.mIDLayout = mIDLayout;
    }

    public void setAlwaysShowWarning(boolean alwaysShowWarning) {
        this.isAlwaysShowWarning = alwaysShowWarning;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
        updateEditable();
    }
}
