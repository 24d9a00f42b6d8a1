/*
 * Email text field built on EdittextComponent with its own view setup and completion logic.
 * createView inflates the shared edittext layout, applies the configured title, hint, input type,
 * max lines and initial value, and sends every finished edit to checkChange. checkChange notifies
 * listeners only when the field's completed state flips, then styles the input as normal or
 * warning.
 */
package com.bratedex.customer.component;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.component.EdittextComponent;
import com.bratedex.common.Utils;

public class EmailComponent extends EdittextComponent {

    protected boolean isRegister = false;

    @Override
    public View createView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_edittext, null, false);
        tvWarning = (TextView)rootView.findViewById(R.id.tv_warning);

        tvTitle = (TextView)rootView.findViewById(R.id.tv_title);
        // Title, hint and initial text are applied only when they pass Utils.validateString, so
        // otherwise the layout's defaults stay.
        if(Utils.validateString(mTitle)) {
            tvTitle.setText(mTitle);
        }

        edtInput = (EditText)rootView.findViewById(R.id.edt_input);
        if(Utils.validateString(mPlaceHolder)) {
            edtInput.setHint(mPlaceHolder);
        }
        edtInput.setInputType(mInputType);
        edtInput.setMaxLines(mMaxLine);
        if(Utils.validateString(mValue)) {
            edtInput.setText(mValue);
        }

        edtInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Runs after each edit, so validation follows every keystroke.
                if(s != null){
                    checkChange(s.toString());
                }
            }

        public void  beforeTextChanged(CharSequence s, int start, int count, int after) {  }

        public void  onTextChanged(CharSequence s, int start, int before, int count) { }

        });
        return rootView;
    }



    @Override
    protected void checkChange(String value) {
        // With a validator, listeners are notified only on a change between valid and invalid, not
        // on every keystroke.
        if(mValidator != null) {
            boolean isValidator = mValidator.validate(value);

            if(isCompleted != isValidator) {
                notifyStateChanged(isValidator, value);
            }
        } else {
            // Without a validator, any non-empty text counts as complete; for example typing "a"
            // into an empty, incomplete field notifies true, and clearing it notifies false.
            if (value.length() == 0){
                if (isCompleted){
                    notifyStateChanged(false, value);
                }
            } else {
                if (!isCompleted){
                    notifyStateChanged(true, value);
                }
            }
        }

        // Reads isCompleted after any notification, so the styling matches the state just
        // reported.
        if (isCompleted){
            edtInput.setBackgroundResource(R.drawable.bg_input);
            tvWarning.setVisibility(View.INVISIBLE);
        } else {
            showWarning(true);
        }
    }

    public void setRegister(boolean register) {
        isRegister = register;
    }
}
