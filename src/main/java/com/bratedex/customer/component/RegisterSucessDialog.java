/*
 * Builds a title-less dialog from dialog_register_success and fills its message once, in onCreate,
 * from the string given to setMessage; it calls nothing outside itself.
 */
package com.bratedex.customer.component;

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
import com.bratedex.common.Utils;

/**
 * Welcome shown on the main screen after a new account was registered. The message is the
 * server's register_success_message; without one the layout's greeting stays. The button and the
 * close icon only dismiss it.
 */
public class RegisterSucessDialog extends Dialog {

    /**
     * Only setMessage writes it; when Utils.validateString rejects it, the layout text stays.
     */
    protected String mMessage;

    public RegisterSucessDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Each view id must exist in this layout; findViewById would return null otherwise and the
        // listener setup would throw.
        setContentView(R.layout.dialog_register_success);

        ImageView imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Text containing HTML tags is rendered as HTML.
        TextView tvMessage = findViewById(R.id.tv_message);
        if (Utils.validateString(mMessage)) {
            // Tagged text goes through Html.fromHtml so the tags show as formatting; anything else
            // is set as plain text.
            if (Utils.hasHTMLTags(mMessage)) {
                tvMessage.setText(Html.fromHtml(mMessage));
            } else tvMessage.setText(mMessage);
        }

        Button btnDone = findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Read in onCreate, so set it before the first show.
     */
    public void setMessage(String message) {
        this.mMessage = message;
    }
}
