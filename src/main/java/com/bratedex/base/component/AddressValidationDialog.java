/*
 * Builds a titleless dialog in onCreate from the content and callback its caller stores through
 * the setters. Closing without choosing reports nothing, so the caller hears only of the two
 * button choices.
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
import com.bratedex.common.Utils;

/**
 * Tells the user no stored address is valid and offers to update one or create a new one. Each
 * button dismisses the dialog and then calls its callback method; the close icon only dismisses.
 */
public class AddressValidationDialog extends Dialog {

    /**
     * The two ways out of the dialog: open the address book, or the form for a new address.
     */
    public interface AddressValidationCallback {
        void updateAction();

        void createANewOneAction();
    }

    protected String mContent;
    /**
     * Read on each button tap, so it may be set or replaced after show; when it is null the
     * buttons only dismiss.
     */
    protected AddressValidationCallback mCallback;

    /**
     * Nothing is set up here; the view is built only when the dialog is first shown.
     */
    public AddressValidationDialog(Context context) {
        super(context);
    }

    /**
     * The content is read here, so set it before the first show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_address_validation);

        ImageView imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Null or empty content keeps the layout's text.
        TextView tvContent = findViewById(R.id.tv_content);
        if (Utils.validateString(mContent)) {
            tvContent.setText(mContent);
        }

        Button btnUpdate = findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first so the dialog is off screen before the callback opens
                // anything new; the callback runs within the same tap.
                dismiss();
                if (mCallback != null) mCallback.updateAction();
            }
        });

        Button btnCreateNew = findViewById(R.id.btn_create_new);
        btnCreateNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Same order as the update button, ending in createANewOneAction.
                if (mCallback != null) mCallback.createANewOneAction();
            }
        });
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setCallback(AddressValidationCallback callback) {
        this.mCallback = callback;
    }
}
