/*
 * Builds a password input row with a title, a show/hide eye toggle and a warning line. Each edit
 * passes through checkChange, which reports completion to the base class, styles the row, then
 * forwards the validator's message, or null, to an optional SimplePassCallback. The eye toggle
 * switches between masked and plain text input, keeping the cursor at the end and reapplying the
 * app font. getValue reads the live text from the field.
 */
package com.bratedex.customer.component;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bratedex.R;
import com.bratedex.base.component.EdittextComponent;
import com.bratedex.base.manager.Manager;
import com.bratedex.common.Utils;
import com.bratedex.customer.callback.SimplePassCallback;

public class SimplePasswordComponent extends EdittextComponent {
    protected RelativeLayout rltInput;

    protected TextView tvTitle;
    protected ImageView imgEye;
    protected EditText edtInput;
    protected boolean isShowPassword = false;

    protected String mWaringMessage;

    protected SimplePassCallback mPassCallback;

    @Override
    public View createView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_simple_password, null, false);
        tvWarning = rootView.findViewById(R.id.tv_warning);
        tvTitle = rootView.findViewById(R.id.tv_title);

        tvTitle = rootView.findViewById(R.id.tv_title);
        if (Utils.validateString(mTitle)) {
            tvTitle.setText(mTitle);
        }

        rltInput = rootView.findViewById(R.id.rlt_input);
        imgEye = rootView.findViewById(R.id.img_eye);
        imgEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eyeAction();
            }
        });

        edtInput = rootView.findViewById(R.id.edt_input);
        if (Utils.validateString(mPlaceHolder)) {
            edtInput.setHint(mPlaceHolder);
        }
        edtInput.setTextColor(Color.parseColor("#000000"));

        if (Utils.validateString(mValue)) {
            // Set before the watcher is attached, so a preset value does not run checkChange or
            // show a warning.
            edtInput.setText(mValue);
        }

        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    checkChange(editable.toString());
                }
            }
        });

        // Runs last, so the row starts in its inactive colours and background even when a value
        // was preset.
        setUpMode();

        return rootView;
    }

    @Override
    protected void checkChange(String value) {
        // Cleared first so the pass callback receives null unless showWarning stores a validator
        // message below.
        mWaringMessage = null;
        // With a validator, state is reported on every change. Without one, only a change between
        // empty and non-empty text is reported.
        if (mValidator != null) {
            notifyStateChanged(mValidator.validate(value), value);
        } else if (value.length() == 0) {
            if (isCompleted) {
                notifyStateChanged(false, value);
            }
        } else if (!isCompleted) {
            notifyStateChanged(true, value);
        }

        // The row's style follows isCompleted rather than the validator result directly.
        if (isCompleted) {
            rltInput.setBackgroundResource(R.drawable.bg_input);
            tvWarning.setVisibility(View.INVISIBLE);
        } else {
            showWarning(true);
        }

        if (mPassCallback != null) {
            // Example: a validator rejecting "abc" makes showWarning store its message, which is
            // passed here; completed text passes null.
            mPassCallback.showWarning(mWaringMessage);
        }
    }

    @Override
    protected void showWarning(boolean isPassStage) {
        // The validator's message goes only to the pass callback, while the inline warning always
        // shows the fixed text below.
        if (mValidator != null) {
            mWaringMessage = mValidator.getMessage();
        }
        tvWarning.setText("Invalid password");
        tvWarning.setVisibility(View.VISIBLE);
        rltInput.setBackgroundResource(R.drawable.bg_input_warning);
    }

    /**
     * Shows caller-supplied text without changing isCompleted or the message sent to the pass
     * callback.
     */
    public void showMessageWarning(String message) {
        tvWarning.setText(message);
        tvWarning.setVisibility(View.VISIBLE);
        rltInput.setBackgroundResource(R.drawable.bg_input_warning);
    }

    protected void setUpMode() {
        tvTitle.setTextColor(Color.parseColor("#333333"));
        edtInput.setTextColor(Color.parseColor("#333333"));
        rltInput.setBackgroundResource(R.drawable.bg_input_inactive);
    }

    protected void eyeAction() {
        if (isShowPassword) {
            isShowPassword = false;

            imgEye.setImageResource(R.drawable.icon_password);

            edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Puts the cursor back at the end of the text after the input type change.
            edtInput.setSelection(edtInput.getText().length());
        } else {
            isShowPassword = true;

            imgEye.setImageResource(R.drawable.icon_password_active);
            edtInput.setInputType(InputType.TYPE_CLASS_TEXT);
            edtInput.setSelection(edtInput.getText().length());
        }

        // Changing the input type resets the typeface, so apply the app font again
        Typeface typeface;
        // Resources.getFont exists only from API 26, so older devices load the font through
        // ResourcesCompat; both paths need a current activity from the Manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            typeface = Manager.getInstance().getCurrentActivity().getResources().getFont(R.font.vitessebook);
        } else {
            typeface = ResourcesCompat.getFont(Manager.getInstance().getCurrentActivity(), R.font.vitessebook);
        }
        edtInput.setTypeface(typeface);
    }

    @Override
    public String getValue() {
        // Refreshes mValue from the field so the cached value matches what the user has typed.
        mValue = edtInput.getText().toString();
        return mValue;
    }

    public void setPassCallback(SimplePassCallback mPassCallback) {
        this.mPassCallback = mPassCallback;
    }
}
