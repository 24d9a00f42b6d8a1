/*
 * Builds a titleless dialog in onCreate and fills its text view with the size guide handed to the
 * constructor.
 */
package com.bratedex.catalog.product.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratedex.R;

/**
 * Shows a product's size guide (extension attribute size_guild). The guide is HTML, so tags are
 * rendered rather than shown as text. The close icon dismisses it.
 */
public class GuideSizeDialog extends Dialog {

    /**
     * Fixed at construction with no setter, so a different guide needs a new dialog.
     */
    protected String mSizeGuide;

    public GuideSizeDialog(Context context, String sizeGuide) {
        super(context);
        mSizeGuide = sizeGuide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_guide_size);

        ImageView imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports nothing; the dialog has no callback.
                dismiss();
            }
        });

        TextView tvContent = findViewById(R.id.tv_content);
        // Tags become styled text, e.g. <b>S</b> shows S in bold; the raw markup is never shown.
        tvContent.setText(Html.fromHtml(mSizeGuide));
    }
}
