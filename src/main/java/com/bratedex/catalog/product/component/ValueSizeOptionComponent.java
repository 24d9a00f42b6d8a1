/*
 * Renders one size value as a tappable label, black when selected and grey otherwise, and struck
 * through when out of stock. A tap reports the value through ValueSizeOptionCallBack only for
 * in-stock values that have a callback set; the parent decides the selection and pushes it back
 * with setState. setState repaints immediately and needs createView to have run first. setSelected
 * only changes the flag, which createView applies when it first paints the label.
 */
package com.bratedex.catalog.product.component;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.catalog.product.entity.ValueOptionEntity;
import com.bratedex.common.Utils;

public class ValueSizeOptionComponent extends BaseComponent {

    protected ValueOptionEntity mValueOptionEntity;
    protected ValueSizeOptionCallBack mCallBack;
    protected TextView tvLabel;

    protected boolean isSelected = false; // call in createView

    public ValueSizeOptionComponent(ValueOptionEntity valueOptionEntity) {
        mValueOptionEntity = valueOptionEntity;
    }

    @Override
    public View createView() {
        rootView = LayoutInflater.from(mContext)
                .inflate(R.layout.component_value_size_option, null,false);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null && !mValueOptionEntity.isOutStock()) {
                   mCallBack.onChange(mValueOptionEntity);
                }
            }
        });


        tvLabel = (TextView)rootView.findViewById(R.id.tv_size_option_value);
        // Applies any flag set through setSelected before the view was built.
        showLabelState();

        String label = mValueOptionEntity.getLabel();
        // An invalid label leaves the layout's default text in place.
        if (Utils.validateString(label))
            tvLabel.setText(label);

        if (mValueOptionEntity.isOutStock())
            tvLabel.setPaintFlags(tvLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        return rootView;
    }

    @Override
    public String getIDComponent() {
        return mValueOptionEntity.getValue();
    }

    /**
     * Called by the parent to move the highlight; tvLabel must already exist.
     */
    public void setState (boolean isSelect) {
        isSelected = isSelect;
        showLabelState();
    }

    protected void showLabelState () {
        if (isSelected)
            tvLabel.setTextColor(Color.BLACK);
        else
            tvLabel.setTextColor(Color.parseColor("#9A9A9A"));
    }

    @Override
    public Object getData() {
        return mValueOptionEntity;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setCallBack(ValueSizeOptionCallBack callBack) {
        mCallBack = callBack;
    }
}
