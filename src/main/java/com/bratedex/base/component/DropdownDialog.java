/*
 * Shows a popup list of entities and lets the user pick one of them, building one
 * ItemDropdownComponent row per entity. The constructor stores the entity list, the two lookup
 * keys, the initial selection and the callback, inflates the layout, and calls initSelections to
 * build the rows. When a row is tapped it reports its value string. itemSelectionChange then marks
 * only the matching rows as selected and refreshes them, and DropdownDialogCallback receives both
 * the title and the value. showAsDropDown moves the arrow image so it sits under the centre of the
 * anchor. The plain setters only store fields and do not rebuild any rows.
 */
package com.bratedex.base.component;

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
import com.bratedex.base.callback.DropdownDialogCallback;
import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.network.Entity;
import com.bratedex.common.Utils;

import java.util.ArrayList;

public class DropdownDialog extends PopupWindow {
    protected ImageView imgArrow;
    protected LinearLayout llSelections;

    protected ArrayList<Entity> mEntities;
    protected String mKeyLabel;
    protected String mKeyValue;
    /**
     * Holds the value read with mKeyValue from the chosen entity. checkItemSelected only compares
     * it when it is a String, so a value of any other type selects no row.
     */
    protected Object mValueSelected;
    protected ArrayList<ItemDropdownComponent> mListItemComponents;
    /**
     * When true and nothing is preselected, the first entity becomes the selection and its title
     * is reported.
     */
    protected boolean isSelectDefaultValue = true;
    protected DropdownDialogCallback mCallback;

    public DropdownDialog(Context context, ArrayList<Entity> entities, String keyLabel, String keyValue, Object objSelected,
                          boolean isSelectDefaultValue, DropdownDialogCallback callback) {
        super(context);
        this.mEntities = entities;
        this.mKeyLabel = keyLabel;
        this.mKeyValue = keyValue;
        this.mValueSelected = objSelected;
        this.isSelectDefaultValue = isSelectDefaultValue;
        this.mCallback = callback;

        View viewDropDown = LayoutInflater.from(context).inflate(R.layout.dialog_drop_down, null, false);
        this.setContentView(viewDropDown);

        // Dismisses the popup when its content loses focus, which adds to the dismissal on outside
        // touches set below.
        viewDropDown.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e("DropdownDialog", "focus " + hasFocus);
                if (!hasFocus) {
                    dismiss();
                }
            }
        });

        imgArrow = viewDropDown.findViewById(R.id.img_arrow);
        llSelections = viewDropDown.findViewById(R.id.ll_selections);

        // Must run after llSelections is looked up, because initSelections adds the row views into
        // it.
        initSelections();

        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Clears the old selection before rebuilding, so the default rule applies to the new list. If
     * the new list is null or empty, initSelections does nothing and the old rows stay on screen.
     */
    public void updateData(ArrayList<Entity> entities) {
        mValueSelected = null;
        mEntities = entities;
        initSelections();
    }

    protected void initSelections() {
        // A null or empty list leaves both the existing rows and mListItemComponents unchanged.
        if (mEntities != null && mEntities.size() > 0) {
            llSelections.removeAllViews();
            mListItemComponents = new ArrayList<>();
            for (int i = 0; i < mEntities.size(); i++) {
                Entity entity = mEntities.get(i);
                String title = entity.getString(mKeyLabel);
                String selectionValue = entity.getString(mKeyValue);
                ItemDropdownComponent itemDropdownComponent = new ItemDropdownComponent();
                itemDropdownComponent.setKey(selectionValue);
                itemDropdownComponent.setTitle(title);
                // Example with three entities and no preselection: when isSelectDefaultValue is
                // true, row 0 is selected and its value is stored, so rows 1 and 2 are compared
                // against that value and any row with the same value is also selected. When it is
                // false, rows 1 and 2 compare against null and nothing is selected.
                if (mValueSelected == null && i == 0) {
                    if (isSelectDefaultValue) {
                        if(mCallback != null) {
                            mCallback.updateTitle(title);
                        }
                        itemDropdownComponent.setSelected(true);
                        mValueSelected = selectionValue;
                    }
                } else {
                    if (checkItemSelected(selectionValue)) {
                        if(mCallback != null) {
                            mCallback.updateTitle(title);
                        }
                        itemDropdownComponent.setSelected(true);
                    }
                }

                // A row passes its key as data. The selection update and the callback both run
                // only when that data is a String and mCallback is set, so with no callback a tap
                // changes no selection state.
                itemDropdownComponent.setCallBack(new InputCallBack() {
                    @Override
                    public void onChanged(boolean isCompleted, Object data) {
                        if(data != null && data instanceof String && mCallback != null) {
                            String value = (String)data;
                            itemSelectionChange(value);
                            mCallback.selectItemData(value);
                        }
                    }
                });
                mListItemComponents.add(itemDropdownComponent);
                llSelections.addView(itemDropdownComponent.createView());
            }
        }
    }

    /**
     * Selects every row whose key equals the value, reports that row's title, clears all other
     * rows, and redraws each icon. mValueSelected is not changed here.
     */
    protected void itemSelectionChange(String selectionValueChange) {
        if(mListItemComponents != null && Utils.validateString(selectionValueChange)) {
            for(int i = 0; i < mListItemComponents.size(); i++) {
                ItemDropdownComponent item = mListItemComponents.get(i);
                if(item.getKey().equals(selectionValueChange)) {
                    item.setSelected(true);
                    if(mCallback != null) {
                        mCallback.updateTitle(item.getTitle());
                    }
                } else {
                    item.setSelected(false);
                }
                item.updateView();
            }
        }
    }

    /**
     * Returns true as soon as any row is selected; a dialog with no rows returns false.
     */
    public boolean validate() {
        if(mListItemComponents != null && mListItemComponents.size() > 0) {
            for(int i = 0; i < mListItemComponents.size(); i++) {
                ItemDropdownComponent item = mListItemComponents.get(i);
                if(item.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean checkItemSelected(String selectionValue) {
        if(mValueSelected == null || !(mValueSelected instanceof String)) return false;
        else {
            String valueSelected = (String)mValueSelected;
            return valueSelected.equals(selectionValue);
        }
    }

    /**
     * The popup is shown first, then the arrow is placed. Example: a visible rect of left 100 and
     * width 200 gives a centre of 200, and with a left margin of 16 the arrow margin becomes 184.
     * The anchor must use MarginLayoutParams and the arrow must sit in a RelativeLayout, or the
     * casts throw ClassCastException.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);

        Rect location = new Rect();
        anchor.getGlobalVisibleRect(location);
        int anchorWidth = location.width();
        int centerX = location.left + anchorWidth / 2;

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)anchor.getLayoutParams();
        centerX = centerX - lp.leftMargin;

        RelativeLayout.LayoutParams lpArrow = (RelativeLayout.LayoutParams) imgArrow.getLayoutParams();
        lpArrow.leftMargin = centerX;
        imgArrow.setLayoutParams(lpArrow);
    }

    /**
     * Stores the list only; the rows are rebuilt by updateData, not by this setter.
     */
    public void setEntities(ArrayList<Entity> mEntities) {
        this.mEntities = mEntities;
    }

    public void setKeyLabel(String mKeyLabel) {
        this.mKeyLabel = mKeyLabel;
    }

    public void setKeyValue(String mKeyValue) {
        this.mKeyValue = mKeyValue;
    }

    public void setValueSelected(Object mValueSelected) {
        this.mValueSelected = mValueSelected;
    }

    public void setSelectDefaultValue(boolean selectDefaultValue) {
        isSelectDefaultValue = selectDefaultValue;
    }

    public void setCallback(DropdownDialogCallback mCallback) {
        this.mCallback = mCallback;
    }
}
