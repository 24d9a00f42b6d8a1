/*
 * A two-line street input that reports completion through the InputComponent callback. createView
 * inflates the layout, applies the title and hints, and pre-fills both lines from a JSONArray
 * value when one is set. It then watches the first line, so each edit re-checks validity, updates
 * the warning, and calls the callback only when the completed state flips. getData returns the
 * non-empty lines as a JSONArray, getValue joins both lines, and validate checks only the first
 * line. The title, hints and value must be set before createView to take effect.
 */
package com.bratedex.checkout.revieworder.component;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.component.InputComponent;
import com.bratedex.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class AddressComponent extends InputComponent {
    protected String mTitle, mPlacerHolder1, mPlaceHolder2;
    protected TextView tvTitle, tvWarning;
    protected EditText edtInput1, edtInput2;
    protected boolean hasFirstChange = false;

    @Override
    public View createView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_address, null, false);
        tvTitle = rootView.findViewById(R.id.tv_title);
        if (Utils.validateString(mTitle)) {
            tvTitle.setText(mTitle);
        }

        edtInput1 = rootView.findViewById(R.id.edt_input1);
        if (Utils.validateString(mPlacerHolder1)) {
            edtInput1.setHint(mPlacerHolder1);
        }

        edtInput2 = rootView.findViewById(R.id.edt_input2);
        if (Utils.validateString(mPlaceHolder2)) {
            edtInput2.setHint(mPlaceHolder2);
        }

        // Element 0 fills line one and element 1 fills line two. Extra elements are ignored, and a
        // value of any other type leaves both lines empty.
        if (mValueSelected != null && mValueSelected instanceof JSONArray) {
            JSONArray data = (JSONArray) mValueSelected;

            if (data.length() > 0) {
                try {
                    edtInput1.setText(data.getString(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (data.length() > 1) {
                try {
                    edtInput2.setText(data.getString(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only the first line is watched, so typing in the second line never changes the completed
        // state.
        edtInput1.addTextChangedListener(new TextWatcher() {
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
                    checkChange(s.toString());
                }
            }
        });

        tvWarning = rootView.findViewById(R.id.tv_warning);
        return rootView;
    }

    protected void checkChange(String text) {
        if (mValidator != null) {
            boolean isValid = mValidator.validate(text);
            // The callback fires only when the state changes. Once a validator accepts "12 Main
            // St", typing more letters keeps isCompleted true and sends nothing.
            if (isCompleted != isValid) {
                notifyStateChanged(isValid, text);
            }
        } else if (text.length() == 0) {
            if (isCompleted) {
                notifyStateChanged(false, text);
            }
        } else if (!isCompleted) {
            notifyStateChanged(true, text);
        }

        // This runs after every edit, so the warning clears as soon as the input becomes complete
        // and reappears while it is not.
        if (isCompleted) {
            edtInput1.setBackgroundResource(R.drawable.bg_input);
            edtInput2.setBackgroundResource(R.drawable.bg_input);
            tvWarning.setVisibility(View.GONE);
        } else {
            showWarning(true);
        }
    }

    protected void notifyStateChanged(boolean isComplete, String data) {
        // checkChange compares against this flag, so it must be updated here for the next edit to
        // detect a change.
        isCompleted = isComplete;
        if (mCallBack != null) {
            mCallBack.onChanged(isCompleted, data);
        }
    }

    @Override
    public Object getData() {
        // Empty lines are left out, so the array holds zero, one or two entries. If only the
        // second line is filled, it lands at index 0, and createView would later put it into line
        // one.
        JSONArray data = new JSONArray();
        String street = edtInput1.getText().toString();
        if (Utils.validateString(street)) {
            data.put(street);
        }

        String district = edtInput2.getText().toString();
        if (Utils.validateString(district)) {
            data.put(district);
        }

        return data;
    }

    @Override
    public boolean validate() {
        // Only the first line is required, the second may stay empty, and the validator is not
        // applied here.
        String value = edtInput1.getText().toString();

        if (Utils.validateString(value)) {
            return true;
        } else {
            showWarning(false);
            return false;
        }
    }

    protected void showWarning(boolean isAbleToChange) {
        // The validator's message replaces this default when a validator is set.
        String messageWarning = "Cannot be empty";
        if (mValidator != null) {
            messageWarning = mValidator.getMessage();
        }
        tvWarning.setText(messageWarning);
        tvWarning.setVisibility(View.VISIBLE);
        // Only the first line is marked, which matches validate's rule that the first line is the
        // required one.
        edtInput1.setBackgroundResource(R.drawable.bg_input_warning);
    }

    @Override
    public String getValue() {
        // The two lines are joined with no separator: "12 Main St" and "Apt 4" give "12 Main StApt
        // 4".
        mValue = edtInput1.getText().toString() + edtInput2.getText().toString();
        return mValue;
    }

    public void setPlacerHolder1(String placerHolder1) {
        mPlacerHolder1 = placerHolder1;
    }

    public void setPlaceHolder2(String placeHolder2) {
        mPlaceHolder2 = placeHolder2;
    }

    @Override
    public void setTitle(String title) {
        mTitle = title;
    }
}
