/*
 * Presents a required shoe-size dropdown whose choices sit in a ShoeSizeDialog that createView
 * builds and configures. A tap on a row in the dialog comes back through a DropdownDialogCallback,
 * which closes the dialog and passes the key through selectItem and checkChange. The chosen key is
 * kept in mValueSelected, copied back into the dialog after each change, and returned by getData.
 */
package com.bratedex.customer.component;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.bratedex.R;
import com.bratedex.base.callback.DropdownDialogCallback;
import com.bratedex.base.component.DropdownComponent;
import com.bratedex.common.Utils;

public class ShoeSizeComponent extends DropdownComponent {
    protected ShoeSizeDialog mShoeSizeDialog;

    @Override
    public View createView() {
        // Must run before initSelections, because the dialog copies this flag when it is
        // configured; with it off, the first row is not picked automatically.
        setSelectDefaultValue(false);
        initView();
        tvWarning.setText("This is a required field.");
        initSelections();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = Utils.pxToDp(20);
        rootView.setLayoutParams(layoutParams);

        if (mValueSelected != null) {
            tvWarning.setVisibility(View.INVISIBLE);
            // A preset value is shown as its raw key text until the dialog's rows are built and
            // updateTitle puts in the matching label.
            tvCurrentLabel.setText((String) mValueSelected);
            rltCurrentValue.setBackgroundResource(R.drawable.bg_input);
        }

        if (Utils.validateString(mPlaceHolder)) {
            tvCurrentLabel.setHint(mPlaceHolder);
        }
        return rootView;
    }

    @Override
    protected void initSelections() {

        DropdownDialogCallback callback = new DropdownDialogCallback() {
            @Override
            public void updateTitle(String value) {
                tvCurrentLabel.setText(value);
            }

            @Override
            public void selectItemData(String value) {
                // The tap comes from a row of the open dialog, so this toggle dismisses it before
                // the key is applied.
                toggleSelection();
                selectItem(value);
            }
        };

        mShoeSizeDialog = new ShoeSizeDialog(mContext);
        mShoeSizeDialog.setEntities(mEntities);
        mShoeSizeDialog.setKeyLabel(mKeyLabel);
        mShoeSizeDialog.setKeyValue(mKeyValue);
        mShoeSizeDialog.setValueSelected(mValueSelected);
        mShoeSizeDialog.setSelectDefaultValue(isSelectDefaultValue);
        mShoeSizeDialog.setCallback(callback);
    }

    @Override
    protected void selectItem(String key) {
        hasFirstChange = true;
        checkChange(key);
    }

    @Override
    protected void checkChange(String key) {
        if (!Utils.validateString(key)) {
            showWarning();
            notifyChange(false);
            return;
        }

        // Notifies only when the key differs from the stored one; picking "8" twice stores nothing
        // new and sends no second change.
        if (mValueSelected == null || !(mValueSelected instanceof String)) {
            mValueSelected = key;
            notifyChange(true);
        } else if (!((String) mValueSelected).equals(key)){
            mValueSelected = key;
            notifyChange(true);
        }

        if (mValueSelected != null) {
            tvWarning.setVisibility(View.INVISIBLE);
            rltCurrentValue.setBackgroundResource(R.drawable.bg_input);

            // Keeps the dialog's copy in step so checkItemSelected highlights this key when the
            // rows are rebuilt.
            mShoeSizeDialog.setValueSelected(mValueSelected);
        }

    }

    @Override
    protected void toggleSelection() {
        if (mShoeSizeDialog.isShowing()) {
            mShoeSizeDialog.dismiss();
        } else {
            mShoeSizeDialog.show();
        }
    }

    @Override
    public boolean validate() {

        if (rootView.getVisibility() != View.VISIBLE) {
            Log.e("ShoeSizeComponent", "validate 1");
            showWarning();
            return false;
        }
        // A stored key passes without asking the dialog; otherwise the dialog's rows decide,
        // giving false if it has no rows yet.
        if(mValueSelected!=null) return true;
        boolean validate = mShoeSizeDialog.validate();
        Log.e("ShoeSizeComponent", "validate " + validate);
        if (!validate) {
            showWarning();
        }
        return validate;

    }

    @Override
    public Object getData() {
        return mValueSelected;
    }

}
