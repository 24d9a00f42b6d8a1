/*
 * Shows a titled, tappable value row that opens a dropdown of attribute options and records the
 * one the user picks. Options arrive in two steps: setOriginOptions gives the full list, and
 * updateDataOptions later narrows it to options sharing a product with the given ids and enables
 * the spinner. The choice lives in mValueSelected, which selectOption sets, updateDataOptions may
 * clear, and validate and getData read.
 */
package com.bratedex.base.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.callback.DropdownDialogCallback;
import com.bratedex.base.network.Entity;
import com.bratedex.catalog.rsvp.entity.RSVPAttributeOptionEntity;
import com.bratedex.common.Utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Picks one option of an attribute from a DropdownDialog. Each row shows the option's mKeyLabel
 * field and is told apart by its mKeyValue field; getData returns the chosen option, or null
 * before a choice. A spinner that cannot be chosen yet ignores taps until setCanChoice(true) or
 * updateDataOptions.
 */
public class SpinnerComponent extends InputComponent {
    protected TextView tvTitle;
    protected LinearLayout llCurrentValue;
    protected TextView tvCurrentLabel;
    protected TextView tvWarning;
    protected DropdownDialog mDropdownDialog;

    protected String mKeyLabel;
    protected String mKeyValue;
    /**
     * Kept whole so updateDataOptions always filters the full list, not an earlier narrowed one;
     * setOriginOptions makes mOptions the same list, and updateDataOptions replaces mOptions with
     * a new list rather than changing it.
     */
    protected ArrayList<RSVPAttributeOptionEntity> mOriginOptions;
    // The options offered now: all of mOriginOptions until updateDataOptions narrows them.
    protected ArrayList<RSVPAttributeOptionEntity> mOptions;
    protected boolean isCanChoice = false;

    @Override
    public View createView() {
        // Title and placeholder are read only here, so set them before createView.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_spinner, null, false);
        tvTitle = rootView.findViewById(R.id.tv_title);
        if (Utils.validateString(mTitle)) {
            tvTitle.setText(mTitle);
        }
        tvCurrentLabel = rootView.findViewById(R.id.tv_current_label);
        if (Utils.validateString(mPlaceHolder)) {
            tvCurrentLabel.setHint(mPlaceHolder);
        }
        tvWarning = rootView.findViewById(R.id.tv_warning);
        llCurrentValue = rootView.findViewById(R.id.ll_current_value);
        llCurrentValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions();
            }
        });
        // Applies a choosable state that may have been set before the view existed, when
        // updateCanChoice had nothing to update.
        updateCanChoice();
        return rootView;
    }

    protected void showOptions() {
        // Taps are ignored while not choosable or with no options left, for example after
        // updateDataOptions matched none.
        if (!isCanChoice || mOptions == null || mOptions.isEmpty()) return;
        ArrayList<Entity> entities = new ArrayList<Entity>(mOptions);
        // Nothing is picked for the user: without a choice no row is marked.
        String selected = mValueSelected != null ? ((Entity) mValueSelected).getString(mKeyValue) : null;
        mDropdownDialog = new DropdownDialog(mContext, entities, mKeyLabel, mKeyValue, selected, false, new DropdownDialogCallback() {
            @Override
            public void updateTitle(String title) {
                tvCurrentLabel.setText(title);
            }

            @Override
            public void selectItemData(String value) {
                mDropdownDialog.dismiss();
                selectOption(value);
            }
        });
        mDropdownDialog.showAsDropDown(rootView);
    }

    /**
     * The callback hears of a choice only when it differs from the current one.
     */
    protected void selectOption(String value) {
        // Finds the option whose mKeyValue field equals the chosen key; the first match wins, and
        // a key matching none changes nothing.
        for (RSVPAttributeOptionEntity option : mOptions) {
            if (value.equals(option.getString(mKeyValue))) {
                tvCurrentLabel.setText(option.getString(mKeyLabel));
                tvWarning.setVisibility(View.INVISIBLE);
                // Compared by reference: picking the same option again only refreshes the label
                // and hides the warning, without calling the callback.
                if (option != mValueSelected) {
                    mValueSelected = option;
                    isCompleted = true;
                    if (mCallBack != null) {
                        mCallBack.onChanged(true, option);
                    }
                }
                return;
            }
        }
    }

    /**
     * Offers only the options that share a product id with productIds and makes the spinner
     * choosable. A choice that is no longer offered is cleared, so the placeholder shows again.
     */
    public void updateDataOptions(ArrayList<String> productIds) {
        mOptions = new ArrayList<RSVPAttributeOptionEntity>();
        if (mOriginOptions != null) {
            for (RSVPAttributeOptionEntity option : mOriginOptions) {
                ArrayList<String> ids = option.getListProductId();
                // Keeps an option if any of its product ids is in productIds; a null list on
                // either side drops it, so a null productIds leaves no options. Example: ids
                // ["10","11"] against productIds ["11","12"] share "11", so the option is kept.
                if (ids != null && productIds != null && !Collections.disjoint(ids, productIds)) {
                    mOptions.add(option);
                }
            }
        }
        // Clearing does not call the callback; listeners learn of it only through validate or
        // getData.
        if (mValueSelected != null && !mOptions.contains(mValueSelected)) {
            mValueSelected = null;
            isCompleted = false;
            if (tvCurrentLabel != null) tvCurrentLabel.setText("");
        }
        // Enabled even when no option matched; taps then do nothing because showOptions finds the
        // list empty.
        setCanChoice(true);
    }

    @Override
    public boolean validate() {
        // Hidden spinners always pass.
        if (!isVisible) return true;
        // A visible spinner passes only with a choice; a failure shows the warning, which
        // selectOption hides again.
        if (mValueSelected == null) {
            if (tvWarning != null) tvWarning.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    @Override
    public Object getData() {
        return mValueSelected;
    }

    /**
     * A spinner that cannot be chosen is drawn faded.
     */
    public void setCanChoice(boolean canChoice) {
        this.isCanChoice = canChoice;
        updateCanChoice();
    }

    protected void updateCanChoice() {
        // Before createView there is no view to update; createView applies the flag later.
        if (rootView != null) {
            llCurrentValue.setEnabled(isCanChoice);
            rootView.setAlpha(isCanChoice ? 1f : 0.5f);
        }
    }

    public void setKeyLabel(String keyLabel) {
        this.mKeyLabel = keyLabel;
    }

    public void setKeyValue(String keyValue) {
        this.mKeyValue = keyValue;
    }

    public void setOriginOptions(ArrayList<RSVPAttributeOptionEntity> options) {
        this.mOriginOptions = options;
        this.mOptions = options;
    }
}
