/*
 * One selectable row in a dropdown, showing a title and a check icon. Tapping an unselected row
 * shows its icon and reports its key through mCallBack with a completed value of true. The tap
 * does not change isSelected; the owner does that with setSelected and then redraws the row with
 * updateView.
 */
package com.bratedex.base.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.common.Utils;

public class ItemDropdownComponent  extends InputComponent {
    protected TextView tvTitle;
    protected boolean isSelected = false;
    protected ImageView imgSelected;

    @Override
    public View createView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_item_dropdown, null, false);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on a row already marked selected are ignored, so re-tapping the current
                // choice sends no callback.
                if(!isSelected) {
                    selectedAction();
                }
            }
        });

        tvTitle = rootView.findViewById(R.id.tv_title);
        if(Utils.validateString(mTitle)){
            tvTitle.setText(mTitle);
        }

        imgSelected = rootView.findViewById(R.id.img_selected_icon);

        // The icon is only forced visible here; an unselected row keeps the visibility set in its
        // layout until updateView runs.
        if(isSelected)imgSelected.setVisibility(View.VISIBLE);

        return rootView;
    }

    protected void selectedAction() {
        imgSelected.setVisibility(View.VISIBLE);
        if(mCallBack != null)mCallBack.onChanged(true, mKey);
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Uses imgSelected, so createView must have run first.
     */
    @Override
    public void updateView() {
        if(isSelected) {
            imgSelected.setVisibility(View.VISIBLE);
        }
        else {
            imgSelected.setVisibility(View.INVISIBLE);
        }
    }
}
