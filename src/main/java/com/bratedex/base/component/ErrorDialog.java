/*
 * A dialog that shows one message with a close icon and a done button. Both controls dismiss the
 * dialog and then call the optional ErrorDialogCallBack. A message containing HTML tags is
 * rendered as HTML, plain text is shown as it is, and an empty message hides the text view. The
 * text size and button label are read in onCreate, so they must be set before the dialog is first
 * shown. The callback is read when a control is clicked.
 */
package com.bratedex.base.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.callback.ErrorDialogCallBack;
import com.bratedex.common.Utils;

public class ErrorDialog extends Dialog {
    /**
     * Passed to TextView.setTextSize(float), so it is read in sp units.
     */
    protected int mTextSize = 16;
    protected String mMessage;
    protected ErrorDialogCallBack mCallBack;
    protected String mTextButton;

    public ErrorDialog(Context context, String message) {
        super(context);
        this.mMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_error);

        ImageView imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(mCallBack != null)mCallBack.done();
            }
        });

        TextView tvWarning = findViewById(R.id.tv_warning);
        tvWarning.setTextSize(mTextSize);
        if(Utils.validateString(this.mMessage)) {
            boolean hasHtmlTag = Utils.hasHTMLTags(this.mMessage);
            if(hasHtmlTag) {
                tvWarning.setText(Html.fromHtml(this.mMessage));
            }
            else tvWarning.setText(this.mMessage);
        }
        else tvWarning.setVisibility(View.GONE);

        Button btnDone = findViewById(R.id.btn_done);
        if(Utils.validateString(mTextButton)) {
            btnDone.setText(mTextButton);
        }
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(mCallBack != null)mCallBack.done();
            }
        });
        // The back key and outside touches do not close the dialog, so only the two controls
        // dismiss it and fire the callback.
        setCancelable(false);
    }

    public void setCallBack(ErrorDialogCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public void setTextSize(int mTextSize) {
        this.mTextSize = mTextSize;
    }

    public void setTextButton(String mTextButton) {
        this.mTextButton = mTextButton;
    }
}
