/*
 * Shows a dialog with an optional plain message, optional HTML content, a close icon and a done
 * button. onCreate reads mMessage, mContent and mCallBack, so the setters must be called before
 * show(). Each button dismisses the dialog and then calls close() or done() on the callback, if
 * one is set.
 */
package com.bratedex.catalog.rsvp.component;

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
import com.bratedex.base.callback.SuccessDialogCallBack;
import com.bratedex.common.Utils;

public class TermDialog extends Dialog {

    protected String mMessage;
    protected SuccessDialogCallBack mCallBack;
    protected String mContent;

    public TermDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_term);

        ImageView imgClose = (ImageView) findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCallBack != null) {
                    mCallBack.close();
                }
            }
        });

        TextView tvMessage = (TextView) findViewById(R.id.tv_success);
        // A missing or invalid message removes its view entirely instead of showing an empty line.
        if (Utils.validateString(mMessage)) {
            tvMessage.setText(mMessage);
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        if (Utils.validateString(mContent)) {
            tvContent.setVisibility(View.VISIBLE);
            // The content is parsed as HTML, so markup in it is rendered, not shown as text.
            tvContent.setText(Html.fromHtml(mContent));
        } else {
            tvContent.setVisibility(View.GONE);
        }

        Button btnDone = (Button) findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCallBack != null) {
                    mCallBack.done();
                }
            }
        });
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setCallBack(SuccessDialogCallBack callBack) {
        this.mCallBack = callBack;
    }

    public void setContent(String content) {
        this.mContent = content;
    }
}
