/*
 * Dialog with a title, a message and two buttons, whose texts are stored through setters and
 * applied in onCreate when the dialog is first created. Each button dismisses the dialog and then
 * calls the matching callback method; the close icon only dismisses. Any text that fails
 * Utils.validateString leaves the layout's default text in place.
 */
package com.bratedex.base.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.callback.ConfirmCallback;
import com.bratedex.common.Utils;

public class ConfirmDialog extends Dialog {
    protected String mTitle;
    protected String mMessage;
    protected String mNegativeButtonTitle;
    protected String mPositiveButtonTitle;
    /**
     * May stay null; both buttons then only dismiss the dialog.
     */
    protected ConfirmCallback mCallback;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);

        // Dismisses without calling the callback, so neither action runs.
        ImageView imgClose = (ImageView) findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        // An unset title keeps the layout's own text rather than clearing it.
        if (Utils.validateString(mTitle)) {
            tvTitle.setText(mTitle);
        }

        TextView tvMessage = (TextView) findViewById(R.id.tv_message);
        if (Utils.validateString(mMessage)) {
            tvMessage.setText(mMessage);
        }

        Button btnNegative = (Button) findViewById(R.id.btn_negative);
        if (Utils.validateString(mNegativeButtonTitle)) {
            btnNegative.setText(mNegativeButtonTitle);
        }
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies the callback.
                dismiss();
                if (mCallback != null) {
                    mCallback.negativeAction();
                }
            }
        });

        Button btnPositive = (Button) findViewById(R.id.btn_positive);
        if (Utils.validateString(mPositiveButtonTitle)) {
            btnPositive.setText(mPositiveButtonTitle);
        }
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCallback != null) {
                    mCallback.positiveAction();
                }
            }
        });

    }

    /**
     * A String argument resolves to this overload rather than Dialog's setTitle(CharSequence), so
     * it only stores the text for onCreate and does not set the window title.
     */
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public void setNegativeButtonTitle(String mNegativeButtonTitle) {
        this.mNegativeButtonTitle = mNegativeButtonTitle;
    }

    public void setPositiveButtonTitle(String mPositiveButtonTitle) {
        this.mPositiveButtonTitle = mPositiveButtonTitle;
    }

    public void setCallback(ConfirmCallback mCallback) {
        this.mCallback = mCallback;
    }
}
