/*
 * Dropdown for picking a region, using each entity's "name" as the label and "code" as the value.
 * If no entities were supplied, it requests country data for "PH" and builds entities from
 * "available_regions". initSelections turns the entities into item rows, which open in a
 * SelectStateDialog instead of the inline list. getData maps the selected code back to a JSON
 * object with region, region_id and region_code.
 */
package com.bratedex.checkout.revieworder.component;

import android.view.View;
import android.view.ViewGroup;

import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.component.DropdownComponent;
import com.bratedex.base.component.ItemDropdownComponent;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.common.Utils;
import com.bratedex.store.model.CountryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateComponent extends DropdownComponent {

	protected SelectStateDialog mSelectStateDialog;

	@Override
	public View createView() {
		initView();
		// The keys must be set before getRegions or initSelections, because initSelections reads
		// mKeyLabel and mKeyValue.
		setKeyLabel("name");
		setKeyValue("code");
		if (mEntities == null) {
			// The request completes later, so item rows exist only after onSuccess has run.
			getRegions();
		} else {
			initSelections();
		}

		return rootView;
	}

	/**
	 * Get regions of state
	 */
	protected void getRegions() {
		final CountryModel model = new CountryModel();
		model.addDataExtendUrl("PH");
		// The response is kept unparsed, and onSuccess reads it raw from getOriginalData.
		model.setShouldParseData(false);
		model.setSuccessCallBack(new ModelSuccessCallBack() {
			@Override
			public void onSuccess() {
				JSONObject object = Utils.convertToJSON(model.getOriginalData());
				// If the response is not JSON or has no "available_regions", mEntities stays as it
				// was and no items are built.
				if (object != null && object.has("available_regions")) {
					parseRegions(object);
					initSelections();
				}
			}
		});
		model.request();
	}

	/**
	 * Parse regions
	 */
	protected void parseRegions(JSONObject json) {
		try {
			JSONArray array = json.getJSONArray("available_regions");
			// An empty array leaves mEntities untouched, so it is still null on a first load.
			if (array != null && array.length() > 0) {
				mEntities = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject itemObject = array.getJSONObject(i);
					if (itemObject != null) {
						// getString throws when "code" is missing, which ends the whole loop in
						// the catch. Items added before that are kept. For example, if the third
						// item has no code, only the first two remain.
						final String code = itemObject.getString("code");
						if (Utils.validateString(code)) {
							Entity entity = new Entity();
							entity.setJSON(itemObject);
							mEntities.add(entity);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initSelections() {
		if (mEntities != null && mEntities.size() > 0) {
			mListItemComponents = new ArrayList<>();
			for (int i = 0; i < mEntities.size(); i++) {
				Entity entity = mEntities.get(i);
				String title = entity.getString(mKeyLabel);
				String key = entity.getString(mKeyValue);
				ItemDropdownComponent itemComponent = new ItemDropdownComponent();
				itemComponent.setKey(key);
				itemComponent.setTitle(title);

				// A preselected item also sets the visible label to its title.
				if (checkItemSelected(key)) {
					tvCurrentLabel.setText(title);
					itemComponent.setSelected(true);
				}
				itemComponent.setCallBack(new InputCallBack() {
					@Override
					public void onChanged(boolean status, Object value) {
						// toggleSelection dismisses the dialog, which is open at this point.
						// selectItem then records the item's key.
						if (value != null && value instanceof String) {
							toggleSelection();
							selectItem((String) value);
						}
					}
				});
				mListItemComponents.add(itemComponent);
			}
			// The inline list stays hidden because the choices appear in the dialog.
			llSelections.setVisibility(View.GONE);
		}
	}

	@Override
	protected void toggleSelection() {
		// The dialog is created once and reused on every toggle.
		if (mSelectStateDialog == null) {
			mSelectStateDialog = new SelectStateDialog(mContext);
		}

		if (mSelectStateDialog.isShowing()) {
			mSelectStateDialog.dismiss();
		} else {
			// The current list is passed on each open, but the dialog checks whether it is empty
			// only in onCreate, on the first show.
			mSelectStateDialog.setListItemComponents(mListItemComponents);
			mSelectStateDialog.show();
			// Width is set after show, so the window has been created and spans the parent's
			// width.
			mSelectStateDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public Object getData() {
		if (mEntities != null && mEntities.size() > 0 && mValueSelected != null) {
			// The cast expects the selected value to be a String, which is what the item callbacks
			// pass.
			String keySelected = (String)mValueSelected;
			for (int i = 0; i < mEntities.size(); i++) {
				Entity entity = mEntities.get(i);
				final String code = entity.getString("code");
				if (keySelected.equals(code)) {
					JSONObject jsonObject = new JSONObject();
					try {
						// For the entity whose code equals the selection, it returns its name, id
						// and code under region, region_id and region_code. If a JSONException is
						// caught, the loop goes on and may end by returning null.
						jsonObject.put("region", entity.getString("name"));
						jsonObject.put("region_id", entity.getString("id"));
						jsonObject.put("region_code", entity.getString("code"));
						return jsonObject;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}
}
