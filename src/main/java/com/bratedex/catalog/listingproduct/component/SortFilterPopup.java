/*
 * A full-screen PopupWindow that lists one checkbox row per attribute option, with a line between
 * rows and an arrow image pointed at the anchor. Rows are preselected from the given keys, which
 * are the value, or value+dir for sort. They act as a single choice: a pick checks only the
 * matching row, closes the popup, and then reports the option to the PopupCallback. getData hands
 * the checked options back to the owning component.
 */
package com.bratedex.catalog.listingproduct.component;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bratedex.R;
import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.component.LineComponent;
import com.bratedex.base.network.Entity;
import com.bratedex.common.Utils;

import java.util.ArrayList;

public class SortFilterPopup extends PopupWindow {

    protected ArrayList<BaseComponent> mListComponents;

    protected RelativeLayout rltPopup;
    protected ImageView imgArrow;

    protected ArrayList<Entity> mListAttributeOptions;
    protected ArrayList<String> mSelectedValues;

    protected PopupCallback mCallback;
    protected int mType = SortFilterComponent.Type.FILTER_COMPONENT;

    /**
     * listAttributeOptions must not be null, since the loop reads its size; listSelectedOptions
     * may be null, and then no row starts checked.
     */
    public SortFilterPopup(Context context, ArrayList<Entity> listAttributeOptions, ArrayList<String> listSelectedOptions,int type) {
        super(context);

        mType = type;
        mListAttributeOptions = listAttributeOptions;
        mSelectedValues = listSelectedOptions;

        View view = LayoutInflater.from(context).inflate(R.layout.popup_sort_filter,null,false);
        setContentView(view);

        LinearLayout llBody = (LinearLayout) view.findViewById(R.id.ll_body_sort_filter);
        mListComponents = new ArrayList<BaseComponent>();

        Log.e("SortFilterPopup","init ");
        for (int i = 0; i < mListAttributeOptions.size(); i++) {

            Entity option = mListAttributeOptions.get(i);

            CheckboxComponent component = new CheckboxComponent();
            component.setType(mType);
            component.setAttributeOption(option);

            // set selected
            boolean selected = checkSelectedOption(option);
            component.setSelected(selected);

            // Every row is single-select whatever the attribute; SortFilterComponent applies the
            // attribute's multi-select rule to its own key list.
            component.setSingleSelect(true);

            component.setCallBack(new InputCallBack() {
                @Override
                public void onChanged(boolean isSelected, Object data) {
                    // Picks are ignored until setCallback is called. The order matters: rows are
                    // refreshed first, then dismiss fires PopupCallback.dismiss, and only then
                    // does onChanged deliver the pick.
                    if (data != null && data instanceof Entity){
                        Entity selectedOption = (Entity) data;
                        if(SortFilterPopup.this.mCallback != null){
                            SortFilterPopup.this.selectOptionAction(selectedOption);
                            SortFilterPopup.this.dismiss();
                            SortFilterPopup.this.mCallback.onChanged(isSelected,selectedOption);
                        }
                    }
                }
            });

            mListComponents.add(component);
            llBody.addView(component.createView());

            LineComponent lineComponent = new LineComponent();
            llBody.addView(lineComponent.createView());
        }

        imgArrow = view.findViewById(R.id.img_arrow);
        rltPopup = view.findViewById(R.id.rlt_popup);
        // Tapping the popup's background closes it through the dismiss override below.
        rltPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortFilterPopup.this.dismiss();
            }
        });

        // SortFilterComponent.showSortPopup may replace this MATCH_PARENT height on API 25 and
        // above.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);

        setFocusable(false);
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Checks each row whose key equals the picked option's key and unchecks the rest, then redraws
     * every row.
     */
    protected void selectOptionAction(Entity option){
        String value = getValueOfAttributeOption(option);

        Log.e("SortFilterPopup","selectOptionAction "+value);
        // refresh status for list options;
        for (int i = 0; i < mListComponents.size(); i++) {
            CheckboxComponent component = (CheckboxComponent) mListComponents.get(i);

            // Each row's getValueSelected is cast to Entity, so every row is expected to hold its
            // option there.
            Entity tmpOption = (Entity) component.getValueSelected();

            String tmpValue = getValueOfAttributeOption(tmpOption);

            Log.e("SortFilterPopup","selectOptionAction tmpValue "+tmpValue);
            if(value.equals(tmpValue)){
                component.setSelected(true);
            }else {
                component.setSelected(false);
            }

            component.updateView();
        }
    }

    /**
     * Gives the key used for comparisons, in the same scheme as SortFilterComponent: the value,
     * with dir appended for sort.
     */
    protected String getValueOfAttributeOption(Entity option){
        String value = option.getString("value");
        if(mType == SortFilterComponent.Type.SORT_COMPONENT){
            String dir = option.getString("dir");
            value = value+dir;
        }

        return value;
    }

    /**
     * Returns false when there are no selected keys or the option's key is not valid; otherwise it
     * is a plain contains on the key list.
     */
    protected boolean checkSelectedOption(Entity option){
        if(mSelectedValues != null && mSelectedValues.size() > 0){
            String value = option.getString("value");
            if(mType == SortFilterComponent.Type.SORT_COMPONENT){
                String dir = option.getString("dir");
                value = value+dir;
            }

            if(Utils.validateString(value)){
                if(mSelectedValues.contains(value)){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the options of checked rows in display order, or an empty list, never null, when
     * none is checked.
     */
    public Object getData(){
        ArrayList<Entity> options = new ArrayList<Entity>();

        for (int i = 0; i < mListComponents.size(); i++) {
            CheckboxComponent component = (CheckboxComponent) mListComponents.get(i);
            if(component.isSelected()){
                Entity option = (Entity) component.getValueSelected();
                options.add(option);
            }
        }

        return options;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(mCallback != null){
            mCallback.dismiss();
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        Rect r = new Rect();
        anchor.getGlobalVisibleRect(r);
        int width = r.width();
        int pos = r.left + (width/2);

        int leftMarginAnchor = ((ViewGroup.MarginLayoutParams) anchor.getLayoutParams()).leftMargin;

        int leftMarginArrow = pos - leftMarginAnchor;

        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) imgArrow.getLayoutParams();
        layoutParams.leftMargin = leftMarginArrow;
        imgArrow.setLayoutParams(layoutParams);
    }

    public void setCallback(PopupCallback callback){
        mCallback = callback;
    }
}
