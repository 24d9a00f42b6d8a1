/*
 * Renders one size value as a row in a bottom sheet, with its label struck through when the value
 * is out of stock. Tapping the row reports the value through SizeOptionCallBack, but only for
 * in-stock values and only when a callback was supplied. updateState shows or hides the check icon
 * and relies on createView having assigned imgSelectedIcon first. getIDComponent returns the value
 * entity's own value string as this component's id.
 */
package com.bratedex.catalog.product.component;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.catalog.product.callback.SizeOptionCallBack;
import com.bratedex.catalog.product.entity.ValueOptionEntity;

public class SizeOptionSheetComponent extends BaseComponent {

    protected ValueOptionEntity mValueOptionEntity;
    protected SizeOptionCallBack mCallBack; // callback when user choose size

    protected ImageView imgSelectedIcon;

    public SizeOptionSheetComponent(ValueOptionEntity valueOptionEntity, SizeOptionCallBack callBack) {
        mValueOptionEntity  = valueOptionEntity;
        mCallBack = callBack;
    }

    @Override
    public View createView() {
        rootView = LayoutInflater.from(mContext)
                .inflate(R.layout.component_size_option_bottom_sheet, null,false);

        String label = mValueOptionEntity.getLabel();
        TextView tvSizeOption = (TextView) rootView.findViewById(R.id.tv_size_option);
        tvSizeOption.setText(label);
        // The strike-through flag is OR-ed into the existing paint flags, so other text styling is
        // kept.
        if (mValueOptionEntity.isOutStock())
            tvSizeOption.setPaintFlags(tvSizeOption.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


        imgSelectedIcon = (ImageView) rootView.findViewById(R.id.img_selected_icon);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null  && !mValueOptionEntity.isOutStock()) {
                    mCallBack.selectSize(mValueOptionEntity);
                }
            }
        });

        return rootView;
    }

    public void updateState(boolean isSelected) {
        if (isSelected)
            imgSelectedIcon.setVisibility(View.VISIBLE);
        else
            imgSelectedIcon.setVisibility(View.GONE);
    }

    @Override
    public String getIDComponent() {
        return mValueOptionEntity.getValue();
    }
}
