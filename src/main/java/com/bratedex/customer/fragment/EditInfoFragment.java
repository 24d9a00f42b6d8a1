/*
 * Hosts the edit-customer-info form, which EditInfoController builds and hands back through
 * addView. Any non-null view replaces the container's contents. An underlined link on the page
 * opens the change-password page through Manager.
 */
package com.bratedex.customer.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.customer.controller.EditInfoController;
import com.bratedex.customer.delegate.EditInfoDelegate;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

public class EditInfoFragment extends BaseFragment implements EditInfoDelegate {

	protected LinearLayout llEditInfo;

	/**
	 * The data is stored in the arguments under "data" only when it is non-null, the same pattern
	 * the other fragments here use.
	 */
	public static EditInfoFragment newInstance(BaseData data) {

		EditInfoFragment fragment = new EditInfoFragment();
		if (data != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("data", data);
			fragment.setArguments(bundle);
		}

		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_edit_info;
	}

	@Override
	protected String getPageName() {
		return "EditCustomerInfo";
	}

	@Override
	protected void initView() {
		llEditInfo = (LinearLayout) rootView.findViewById(R.id.ll_edit_info);

		TextView tv_change_password = (TextView) rootView.findViewById(R.id.tv_change_password);
		// The underline is added to the paint flags the view already has, so other text styling is
		// kept.
		tv_change_password.setPaintFlags(tv_change_password.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tv_change_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Manager.getInstance().openChangePasswordFragment();
			}
		});
	}

	@Override
	protected void initController() {
		mController = new EditInfoController();
		((EditInfoController) mController).setDelegate(this);
		mController.start();
	}

	@Override
	public void addView(View view) {
		// Null views are ignored and leave the current form in place; a non-null view replaces
		// whatever the container held.
		if (view != null) {
			llEditInfo.removeAllViews();
			llEditInfo.addView(view);
		}
	}

	@Override
	protected void setupMenu() {
		MenuBottom.getInstance().showMenu(false);

		MenuTop.getInstance().setTitlePage("EDIT INFO");
		MenuTop.getInstance().enableBackButton(true);
		MenuTop.getInstance().enableSearch(false);
		// Sets the shared top menu's close listener to null, so no close action from a page shown
		// earlier is left attached.
		MenuTop.getInstance().setCloseListener(null);
	}

}
