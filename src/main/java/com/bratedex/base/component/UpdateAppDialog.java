/*
 * Reuses SuccessDialog's layout and callbacks and adjusts them after the parent's onCreate has
 * built the view: the close icon's visibility, outside touches, and the button text.
 */
package com.bratedex.base.component;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bratedex.R;
import com.bratedex.common.Utils;

/**
 * A SuccessDialog that asks the user to act: the button (done) is the way on, and the close icon
 * is hidden unless setShowCloseIcon(true), so declining is only possible with the back key, which
 * calls close.
 */
public class UpdateAppDialog extends SuccessDialog {
    /**
     * Starts false; set it before the first show, since onCreate reads it.
     */
    protected boolean isShowCloseIcon = false;
    protected String mTextButton;

    public UpdateAppDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // INVISIBLE rather than GONE keeps the icon's space in the layout while hiding it.
        findViewById(R.id.img_close).setVisibility(isShowCloseIcon ? View.VISIBLE : View.INVISIBLE);
        // Outside touches do not close it; only the button, the icon or the back key do.
        setCanceledOnTouchOutside(false);
        // Null or empty keeps the layout's button text.
        if (Utils.validateString(mTextButton)) {
            Button btnDone = findViewById(R.id.btn_done);
            btnDone.setText(mTextButton);
        }
    }

    public void setShowCloseIcon(boolean showCloseIcon) {
        this.isShowCloseIcon = showCloseIcon;
    }

    public void setTextButton(String textButton) {
        this.mTextButton = textButton;
    }
}
