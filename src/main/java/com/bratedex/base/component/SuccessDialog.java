/*
 * Builds a titleless confirmation dialog in onCreate from text and flags set earlier through the
 * setters. The closing paths go through cancel so one cancel listener reports close, while the
 * button uses dismiss, which skips that listener and reports done instead; each way out thus fires
 * one of the two callbacks, never both.
 */
package com.bratedex.base.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

/**
 * Tells the user an action worked: an optional icon, a message line and a content text. The
 * button dismisses it and calls done; the close icon, the back key and a touch outside dismiss it
 * and call close. The callback is read when the user acts, so it may be set after show.
 */
public class SuccessDialog extends Dialog {
    protected String mMessage;
    protected String mContent;
    /**
     * Starts true, so the icon shows unless setShowIcon(false) comes before the first show.
     */
    protected boolean isShowIcon = true;
    protected SuccessDialogCallBack mCallBack;

    public SuccessDialog(Context context) {
        super(context);
    }

    /**
     * Message, content and icon flag are read here, so set them before the first show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_success);

        ImageView imgIcon = findViewById(R.id.img_icon);
        imgIcon.setVisibility(isShowIcon ? View.VISIBLE : View.GONE);

        ImageView imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel, not dismiss, so the cancel listener below runs and close is reported,
                // just as for the back key.
                cancel();
            }
        });
        // Also runs for the back key and a touch outside, which Android turns into cancel.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mCallBack != null) mCallBack.close();
            }
        });

        // Empty texts are hidden. Content containing HTML tags is rendered as HTML.
        TextView tvMessage = findViewById(R.id.tv_message);
        if (Utils.validateString(mMessage)) {
            tvMessage.setText(mMessage);
        } else tvMessage.setVisibility(View.GONE);

        TextView tvContent = findViewById(R.id.tv_content);
        if (Utils.validateString(mContent)) {
            // Plain text is set as it is, so it never passes through the HTML parser.
            if (Utils.hasHTMLTags(mContent)) {
                tvContent.setText(Html.fromHtml(mContent));
            } else tvContent.setText(mContent);
        } else tvContent.setVisibility(View.GONE);

        Button btnDone = findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not fire the cancel listener, so a tap on the button reports only
                // done.
                dismiss();
                if (mCallBack != null) mCallBack.done();
            }
        });
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setShowIcon(boolean showIcon) {
        this.isShowIcon = showIcon;
    }

    public void setCallBack(SuccessDialogCallBack callBack) {
        this.mCallBack = callBack;
    }
}
