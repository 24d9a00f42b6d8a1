/*
 * Builds the rows of an address dropdown. It creates one AddressItemDropdownComponent for each
 * entity in mEntities, takes its label and key from the configured keys, marks the row valid from
 * the address's own check, and marks rows selected against mValueSelected. A tap on a row comes
 * back through its callback to toggleSelection and selectItem. The list of rows starts collapsed.
 */
package com.bratedex.checkout.revieworder.component;

import android.view.View;

import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.component.DropdownComponent;
import com.bratedex.base.network.Entity;
import com.bratedex.customer.entity.Address;

import java.util.ArrayList;

class AddressDropdownComponent extends DropdownComponent {
    @Override
    protected void initSelections() {
        // With a null or empty entity list no rows are built and mListItemComponents keeps its
        // previous value.
        if (mEntities != null && mEntities.size() > 0) {
            mListItemComponents = new ArrayList<>();
            for (int i = 0; i < mEntities.size(); i++) {
                Entity entity = mEntities.get(i);

                String label = entity.getString(mKeyLabel);
                String value = entity.getString(mKeyValue);

                AddressItemDropdownComponent component = new AddressItemDropdownComponent();

                component.setKey(value);
                component.setTitle(label);
                // Every entity is cast to Address, so the list must hold only Address objects or
                // this throws ClassCastException.
                component.setValid(((Address) entity).isValidateAddress());

                // When nothing is preselected, the first row becomes selected only if
                // isSelectDefaultValue is set. It then also seeds mValueSelected, so later rows go
                // through checkItemSelected against that value. Every other case compares the
                // row's key through checkItemSelected.
                if (mValueSelected == null && i == 0) {
                    if (isSelectDefaultValue) {
                        tvCurrentLabel.setText(label);
                        component.setSelected(true);
                        mValueSelected = value;
                    }
                } else {
                    boolean isSelected = checkItemSelected(value);
                    if (isSelected) {
                        tvCurrentLabel.setText(label);
                        component.setSelected(true);
                    }
                }

                component.setCallBack(new InputCallBack() {
                    @Override
                    public void onChanged(boolean isSelected, Object value) {
                        // Null or non-String values are ignored, so the dropdown keeps its state.
                        if (value != null) {
                            if (value instanceof String) {
                                toggleSelection();
                                selectItem((String) value);
                            }
                        }
                    }
                });

                mListItemComponents.add(component);

                llSelections.addView(component.createView());
            }

            // The rows stay hidden until the header toggles them open.
            llSelections.setVisibility(View.GONE);
        }
    }
}
