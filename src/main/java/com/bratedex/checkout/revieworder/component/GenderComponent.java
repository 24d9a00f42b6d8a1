/*
 * Builds a gender dropdown field for the review-order form. createView uses entities supplied in
 * advance if there are any; otherwise it asks the server for the "gender" attribute metadata,
 * turns its "options" array into entities and then builds the DropdownDialog. When the user picks
 * an entry, the dialog callback closes the dialog through toggleSelection and passes the value to
 * selectItem and checkChange. checkChange stores the value, notifies listeners, hides the warning
 * and marks the value in the dialog. toggleSelection builds the dialog if it does not exist yet,
 * and on newer Android versions stretches it down to the bottom of the display.
 */
package com.bratedex.checkout.revieworder.component;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.bratedex.R;
import com.bratedex.base.callback.DropdownDialogCallback;
import com.bratedex.base.component.DropdownComponent;
import com.bratedex.base.component.DropdownDialog;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.common.Utils;
import com.bratedex.customer.model.AttributeMetadataModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenderComponent extends DropdownComponent {
    /**
     * Null until initSelections runs; checkChange calls it without a null check, so the dialog
     * must exist before a valid value arrives.
     */
    protected DropdownDialog        mDropdownDialog;

    @Override
    public View createView() {
        // This false flag is later handed to DropdownDialog as its isSelectDefaultValue argument.
        setSelectDefaultValue(false);
        initView();
        // These keys match the fields of each option object in the server response: the dialog
        // shows "label" and reports "value".
        setKeyLabel("label");
        setKeyValue("value");
        // Entities set by the caller skip the network request entirely.
        if (mEntities == null){
            // Get from server
            getGenders();
        } else {
            // Build dropdown
            initSelections();
        }

        return rootView;
    }

    protected void getGenders() {
        final AttributeMetadataModel model = new AttributeMetadataModel();
        // The request targets the "gender" attribute. Parsing is turned off, so the raw response
        // is read back through getOriginalData and parsed by hand below.
        model.addDataExtendUrl("attribute", "gender");
        model.setShouldParseData(false);

        model.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                // If the response has no "options", no dialog is built here; toggleSelection later
                // builds one from whatever mEntities holds.
                JSONObject entity = Utils.convertToJSON(model.getOriginalData());
                if (entity != null && entity.has("options")){
                    //Build dropdown
                    parseGenderOptions(entity);
                    initSelections();
                }
            }
        });

        model.request();
    }

    /**
     * mEntities is replaced only when "options" is non-empty, and options whose "value" fails
     * validateString are skipped. For example, options with values "1" and "" give one entity. An
     * option with no "value" key throws JSONException, which ends the loop and keeps the entities
     * collected so far.
     */
    protected void parseGenderOptions(JSONObject jsonData) {
        try {
            JSONArray options = jsonData.getJSONArray("options");
            if (options != null && options.length() > 0){
                mEntities = new ArrayList<>();

                for (int i = 0; i < options.length(); i++) {
                    JSONObject option = options.getJSONObject(i);

                    if (option != null && Utils.validateString(option.getString("value"))){
                        Entity entity = new Entity();
                        entity.setJSON(option);
                        mEntities.add(entity);
                    }
                }
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initSelections() {
        // selectItemData runs while the dialog is open, so toggleSelection takes its dismiss
        // branch before the value is recorded.
        DropdownDialogCallback callBack = new DropdownDialogCallback() {
            @Override
            public void updateTitle(String label) {
                GenderComponent.this.tvCurrentLabel.setText(label);
            }

            @Override
            public void selectItemData(String value) {
                toggleSelection();
                selectItem(value);
            }
        };

        // A new dialog is built on every call, capturing the current mEntities and mValueSelected.
        mDropdownDialog = new DropdownDialog(Manager.getInstance().getCurrentActivity(), mEntities, mKeyLabel, mKeyValue, mValueSelected, isSelectDefaultValue, callBack);
    }

    @Override
    protected void selectItem(String value) {
        hasFirstChange = true;
        checkChange(value);
    }

    @Override
    protected void checkChange(String value) {
        // An invalid value shows the warning, reports failure and leaves the previously stored
        // value untouched.
        if (!Utils.validateString(value)) {
            //Show warning
            showWarning();

            //Notify selected
            notifyChange(false);

            return;
        }

        // The first value, or a replacement for a non-String value, is always stored and
        // announced. After that, listeners hear only about a different value, so picking the same
        // item again sends no notification but still refreshes the view below.
        if (mValueSelected == null || !(mValueSelected instanceof String)) {
            mValueSelected = value;

            //Notify selected
            notifyChange(true);

        } else {
            if (!mValueSelected.equals(value)){
                //Update value
                mValueSelected = value;

                //Notify selected
                notifyChange(true);
            }
        }

        // Past the validation above, mValueSelected has always just been checked or set, so this
        // block runs on every valid value.
        if (mValueSelected != null) {
            //Hide warning
            tvWarning.setVisibility(View.INVISIBLE);

            //Change background
            rltCurrentValue.setBackgroundResource(R.drawable.bg_input);

            //Show selected value in dropdown
            mDropdownDialog.setValueSelected(mValueSelected);
        }
    }

    @Override
    protected void toggleSelection() {
        if (mDropdownDialog == null) {
            // The dialog is built on first use when createView did not build it.
            initSelections();
        }


        if (mDropdownDialog.isShowing()) {
            mDropdownDialog.dismiss();
        } else {
            // On API 25 and above, the dialog height is the space from the field's bottom edge to
            // the display's bottom. For example, a visible top of 600 plus a view height of 120
            // gives 720, and on a 1920-pixel display the height is 1200. Older versions keep the
            // dialog's own height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
                Rect rect = new Rect();
                rootView.getGlobalVisibleRect(rect);

                int viewTop = rect.top + rootView.getHeight();

                WindowManager wm = (WindowManager) Manager.getInstance().getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();

                mDropdownDialog.setHeight(display.getHeight() - viewTop);
            }

            mDropdownDialog.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            mDropdownDialog.showAsDropDown(rootView);
        }
    }

    @Override
    public Object getData() {
        // Returns the selected value string, or null if nothing was chosen. validate always
        // returns true, so the field never blocks the form.
        return mValueSelected;
    }

    @Override
    public boolean validate() {
        return true;
    }
}
