/*
 * Dropdown variant that shows its options in a dialog instead of an inline list. Each entity
 * becomes an item keyed by the mKeyValue field and labelled by the mKeyLabel field, and the label
 * of the item matching the current selection is shown. Tapping an item closes the dialog through
 * toggleSelection and then selects it, and updateEntities rebuilds the items from new data.
 */
package com.bratedex.base.component;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.network.Entity;

import java.util.ArrayList;

public class PopupSelectionComponent extends DropdownComponent {

    protected PopupSelectionDialog mPopupSelectionDialog;

    public PopupSelectionComponent() {
        super();
    }

    /**
     * Method init select data from entities
     */
    @Override
    protected void initSelections() {
        // Cleared first so the previous label does not remain when no entity matches the
        // selection.
        tvCurrentLabel.setText("");
        mListItemComponents = new ArrayList<>();
        if (mEntities != null && mEntities.size() > 0) {
            for (int i = 0; i < mEntities.size(); i++) {
                Entity entity = mEntities.get(i);
                String label = entity.getString(mKeyLabel);

                String value = entity.getString(mKeyValue);

                ItemDropdownComponent itemDropdownComponent = new ItemDropdownComponent();

                itemDropdownComponent.setKey(value);
                itemDropdownComponent.setTitle(label);

                if (checkItemSelected(value)) {
                    tvCurrentLabel.setText(label);
                    itemDropdownComponent.setSelected(true);
                }

                itemDropdownComponent.setCallBack(new InputCallBack() {
                    @Override
                    public void onChanged(boolean isChanged, Object value) {

                        // Only String keys are handled; the dialog is closed before the selection
                        // is applied.
                        if (value != null && value instanceof String) {

                            toggleSelection();
                            selectItem((String) value);

                        }

                    }
                });
                mListItemComponents.add(itemDropdownComponent);
            }
            // The inline list is hidden because options appear in the popup instead.
            llSelections.setVisibility(View.GONE);
        }

    }

    @Override
    protected void toggleSelection() {
        if (mListItemComponents != null && mListItemComponents.size() > 0) {
            // The dialog is created once and reused.
            if (mPopupSelectionDialog == null) {
                mPopupSelectionDialog = new PopupSelectionDialog(mContext);
            }

            if (mPopupSelectionDialog.isShowing()) {
                mPopupSelectionDialog.dismiss();
            } else {

                // The list is passed on each opening so items rebuilt by updateEntities appear.
                mPopupSelectionDialog.setListItemComponents(mListItemComponents);

                mPopupSelectionDialog.show();

                Window window = mPopupSelectionDialog.getWindow();
                // Set after show so the window exists and the dialog spans the screen width.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }

        }
    }

    public void updateEntities(ArrayList<Entity> listData) {
        mEntities = listData;

        initSelections();
    }

    @Override
    public Object getData() {
        // Returns the stored selection rather than reading from a view.
        return mValueSelected;
    }
}
