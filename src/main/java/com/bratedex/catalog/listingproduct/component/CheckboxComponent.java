/*
 * Renders one selectable option row for a filter attribute: its title, an optional count and a
 * check icon. A click changes the selection and reports the new state with the option entity to
 * mCallBack. A selected row is drawn with a bold font and a visible icon, an unselected one with a
 * regular font and no icon. setAttributeOption must be called before createView.
 */
package com.bratedex.catalog.listingproduct.component;

import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.component.InputComponent;
import com.bratedex.base.network.Entity;
import com.bratedex.common.Utils;

public class CheckboxComponent extends InputComponent {
    protected Entity mAttributeOption;
    protected TextView tvTitle;
    protected boolean isSelected = false;
    protected boolean isSingleSelect = false;
    /**
     * Type 1 only selects: clicking an already selected row does nothing. Any other value,
     * including the default 2, toggles on each click.
     */
    protected int mType = 2;

    @Override
    public View createView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_radio, null, false);
        tvTitle = rootView.findViewById(R.id.tv_title);

        // The "label" key wins when present; otherwise "display" is used as the title.
        if (mAttributeOption.hasKey("label")) {
            mTitle = mAttributeOption.getString("label");
        } else {
            mTitle = mAttributeOption.getString("display");
        }

        String count = mAttributeOption.getString("count");
        if (Utils.validateString(count)) {
            // For example, label "Red" with count "12" becomes "Red (12)".
            mTitle += " (" + count + ")";
        }

        if (Utils.validateString(mTitle)) {
            // The title goes through Html.fromHtml, so markup in it is rendered rather than shown
            // literally.
            tvTitle.setText(Html.fromHtml(mTitle));
        }

        // Applies a selection set before the view existed.
        if (isSelected) {
            activeSelectedView(true);
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback the click is ignored completely, including the visual change.
                if (mCallBack != null) {
                    if (mType == 1) {
                        if (!isSelected)  {
                            selectItemAction();
                        }
                    } else {
                        selectItemAction();
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Flips the state, redraws it, then notifies the callback with the new state.
     */
    protected void selectItemAction() {
        isSelected = !isSelected;
        activeSelectedView(isSelected);
        mCallBack.onChanged(isSelected, mAttributeOption);
    }

    /**
     * The parameter shadows the field, so this only draws the given state. It needs createView to
     * have run, since it uses rootView and tvTitle.
     */
    protected void activeSelectedView(boolean isSelected) {
        ImageView imgSelectedIcon = rootView.findViewById(R.id.img_selected_icon);
        Typeface tf = null;
        if (isSelected) {
            imgSelectedIcon.setVisibility(View.VISIBLE);
            tf = Utils.getTypeface(R.font.vitessebold);
        } else {
            tf = Utils.getTypeface(R.font.vitessebook);
            imgSelectedIcon.setVisibility(View.GONE);
        }
        tvTitle.setTypeface(tf);
    }

    public void setSingleSelect(boolean isSingleSelect) {
        this.isSingleSelect = isSingleSelect;
    }

    @Override
    public void updateView() {
        // Redraws from the field, for example after setSelected changed the state from outside.
        activeSelectedView(isSelected);
    }

    public void setSelected(boolean selected) {
        // Only the flag changes; call updateView to redraw an existing view.
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public Object getValueSelected() {
        // Returns the option entity whether or not it is selected.
        return mAttributeOption;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setAttributeOption(Entity attributeOption) {
        this.mAttributeOption = attributeOption;
    }
}
