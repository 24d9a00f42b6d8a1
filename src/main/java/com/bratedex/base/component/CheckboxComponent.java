/*
 * Checkbox input that inflates its layout, shows the title when present and flips a checked flag
 * on each tap anywhere on the row. A tap flips the flag, redraws the tick icon and passes the flag
 * and the key to the callback. getData returns the flag as a Boolean and validate always accepts.
 */
package com.bratedex.base.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.common.Utils;

public class CheckboxComponent extends InputComponent {

    protected ImageView imgCheckbox;
    protected TextView tvTitleCheckbox;
    /**
     * Starts true, so a new checkbox is shown ticked.
     */
    protected boolean isChecked = true;

    @Override
    public View createView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_checkbox, null, false);
        imgCheckbox = rootView.findViewById(R.id.img_checkbox);
        tvTitleCheckbox = rootView.findViewById(R.id.tv_title_checkbox);

        if (Utils.validateString(mTitle)) {
            tvTitleCheckbox.setText(mTitle);
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked = !isChecked;
                updateState();
                if (mCallBack != null) {
                    mCallBack.onChanged(isChecked, mKey);
                }
            }
        });
        // Draws the initial state once the views exist; imgCheckbox is only assigned above.
        updateState();
        return rootView;
    }

    public void updateState() {
        if (isChecked) {
            imgCheckbox.setImageResource(R.drawable.icon_selected_dark);
        } else {
            imgCheckbox.setImageDrawable(null);
        }
    }

    /**
     * Only stores the flag; updateState must be called to redraw, and only after createView has
     * set imgCheckbox.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isChecked() {
        return isChecked;
    }


    @Override
    public Object getData() {
        if(isChecked) return true;
        else return false;
    }

    @Override
    public boolean validate() {
        return true;
    }
}
