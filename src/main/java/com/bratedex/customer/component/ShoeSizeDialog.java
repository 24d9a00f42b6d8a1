/*
 * Shows a dialog with no title bar that lists entities as selectable ItemDropdownComponent rows,
 * each labelled by the mKeyLabel field and keyed by the mKeyValue field of its Entity. The setters
 * only store configuration, and the rows are built from it in onCreate or again by updateData. A
 * tap highlights that row alone and hands its key to the DropdownDialogCallback; taps do not
 * change mValueSelected here, so the owner sends the chosen value back through setValueSelected.
 * validate reports whether any row is currently highlighted.
 */
package com.bratedex.customer.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratedex.R;
import com.bratedex.base.callback.DropdownDialogCallback;
import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.component.ItemDropdownComponent;
import com.bratedex.base.network.Entity;
import com.bratedex.common.Utils;

import java.util.ArrayList;

public class ShoeSizeDialog extends Dialog {
    protected ImageView imgClose;
    protected LinearLayout llSelections;

    protected boolean isSelectDefaultValue= true;

    protected ArrayList<Entity> mEntities;
    protected String mKeyValue;
    protected String mKeyLabel;
    protected Object mValueSelected;

    protected DropdownDialogCallback mCallback;

    protected ArrayList<ItemDropdownComponent> mListItemComponents;

    public ShoeSizeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_shoe_size);

        imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShoeSizeDialog.this.dismiss();
            }
        });

        llSelections = findViewById(R.id.ll_selections);

        // Rows are first built here, so every setter called before the dialog is first shown takes
        // effect.
        initSelections();
    }

    public void updateData(ArrayList<Entity> entities) {
        // Clearing the selection lets the first row become the default again when default
        // selection is on.
        this.mValueSelected = null;
        this.mEntities = entities;
        initSelections();
    }

    protected void initSelections() {

        // With null or empty entities the rows already shown are left as they are.
        if (mEntities != null && mEntities.size() > 0) {
            llSelections.removeAllViews();
            mListItemComponents = new ArrayList<>();
            for (int i = 0; i < mEntities.size(); i++) {

                Entity entityItem = mEntities.get(i);
                String label = entityItem.getString(mKeyLabel);
                String key = entityItem.getString(mKeyValue);

                ItemDropdownComponent itemDropdownComponent = new ItemDropdownComponent();
                itemDropdownComponent.setKey(key);
                itemDropdownComponent.setTitle(label);

                // Only the first row can become the default: with keys "7", "8", "9" and nothing
                // selected, row "7" is highlighted and "7" stored, so later rows are then compared
                // against "7".
                if (mValueSelected == null && (i == 0)) {
                    if(isSelectDefaultValue) {
                        if (mCallback != null) {
                            mCallback.updateTitle(label);
                        }
                        itemDropdownComponent.setSelected(true);
                        mValueSelected = key;
                    }
                } else if (checkItemSelected(key)) {
                    if (mCallback != null) {
                        mCallback.updateTitle(label);
                    }
                    itemDropdownComponent.setSelected(true);
                }

                itemDropdownComponent.setCallBack(new InputCallBack() {
                    @Override
                    public void onChanged(boolean isCompleted, Object data) {
                        // Without a callback a tap is ignored entirely, so the highlight does not
                        // move either.
                        if (data != null && data instanceof String && mCallback != null) {
                            String itemKey = (String) data;
                            itemSelectionChange(itemKey);
                            mCallback.selectItemData(itemKey);
                        }
                    }
                });

                mListItemComponents.add(itemDropdownComponent);
                llSelections.addView(itemDropdownComponent.createView());
            }
        }
    }

    protected void itemSelectionChange(String key) {
        if (mListItemComponents != null && Utils.validateString(key)) {
            for (int i = 0; i < mListItemComponents.size(); i++) {
                ItemDropdownComponent component = mListItemComponents.get(i);

                // Every row with a matching key is highlighted; with duplicate keys the title
                // comes from the last match.
                if (component.getKey().equals(key)) {
                    component.setSelected(true);
                    if (mCallback != null) {
                        mCallback.updateTitle(component.getTitle());
                    }

                } else {
                    component.setSelected(false);
                }
                component.updateView();
            }
        }
    }

    public boolean validate() {
        if (mListItemComponents != null && mListItemComponents.size() > 0) {
            for (int i = 0; i < mListItemComponents.size(); i++) {
                ItemDropdownComponent component = mListItemComponents.get(i);
                Log.e("ShoeSizeDialog", component.getTitle() + " " + component.isSelected());
                if (component.isSelected()) return true;
            }
        }
        // Also false when there are no rows yet, as before the first onCreate.
        return false;
    }

    protected boolean checkItemSelected(String key) {
        // Only a String selection can match; null or a value of any other type never matches.
        if (!(mValueSelected == null || !(mValueSelected instanceof String))) {
            return (((String) mValueSelected).equals(key));
        }
        return false;
    }

    public void setEntities(ArrayList<Entity> mEntities) {
        this.mEntities = mEntities;
    }

    public void setKeyLabel(String mKeyLabel) {
        this.mKeyLabel = mKeyLabel;
    }

    public void setKeyValue(String mKeyValue) {
        this.mKeyValue = mKeyValue;
    }

    public void setValueSelected(Object valueSelected) {
        this.mValueSelected = valueSelected;
    }

    public void setSelectDefaultValue(boolean isSelectDefaultValue) {
        this.isSelectDefaultValue = isSelectDefaultValue;
    }

    public void setCallback(DropdownDialogCallback mCallback) {
        this.mCallback = mCallback;
    }
}
