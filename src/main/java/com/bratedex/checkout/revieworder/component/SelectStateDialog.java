/*
 * Dialog that lists the state dropdown items passed to setListItemComponents. The content view is
 * set up in onCreate only if that list is non-empty at that moment. Each call to show then
 * rebuilds the rows. The list therefore has to be set before the first show, or the dialog stays
 * without content.
 */
package com.bratedex.checkout.revieworder.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratedex.R;
import com.bratedex.base.component.ItemDropdownComponent;

import java.util.ArrayList;

public class SelectStateDialog extends Dialog {

	protected ArrayList<ItemDropdownComponent> mListItemComponents;
	protected LinearLayout llStates;

	public SelectStateDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs once per dialog, during the first show. If the list is empty then,
		// llStates stays null and every later show adds nothing.
		if (mListItemComponents != null && mListItemComponents.size() > 0) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_select_state);
			ImageView imgClose = (ImageView)findViewById(R.id.img_close);
			imgClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
			llStates = (LinearLayout)findViewById(R.id.ll_states);
		}
	}

	@Override
	public void show() {
		super.show();
		// This runs after super.show because llStates is first found in onCreate, which the first
		// show triggers.
		updateView();
	}

	protected void updateView() {
		if (llStates != null) {
			// Clearing first stops rows from doubling on reopen. Each item's createView is called
			// again on every show.
			llStates.removeAllViews();
			for (int i = 0; i < mListItemComponents.size(); i++) {
				ItemDropdownComponent component = mListItemComponents.get(i);
				llStates.addView(component.createView());
			}
		}
	}

	public void setListItemComponents
			(ArrayList<ItemDropdownComponent> listItemComponents) {
		mListItemComponents = listItemComponents;
	}
}
