/*
 * Hosts the change-password form. ChangePasswordController builds it and hands it back through
 * addView, which replaces the container's contents, so only the latest view is shown.
 * Pull-to-refresh is disabled, and the top menu is reset to its defaults before this page's title,
 * back button and close action are set.
 */
package com.bratedex.customer.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.customer.controller.ChangePasswordController;
import com.bratedex.customer.delegate.EditInfoDelegate;
import com.bratedex.menu.top.MenuTop;

public class ChangePasswordFragment extends BaseFragment implements EditInfoDelegate {

	protected LinearLayout llChangePassword;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_change_password;
	}

	@Override
	protected String getPageName() {
		return "ChangePassword";
	}

	@Override
	protected void initView() {
		llChangePassword = (LinearLayout) rootView.findViewById(R.id.ll_change_password);
	}

	@Override
	protected void initController() {
		mController = new ChangePasswordController();
		((ChangePasswordController) mController).setDelegate(this);
		mController.start();
	}

	@Override
	protected void initSwipeRefreshLayout() {
		super.initSwipeRefreshLayout();

		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setEnabled(false);
		}
	}

	@Override
	public void addView(View view) {
		// The container is cleared first, so a second delivery replaces the form instead of
		// stacking a copy under it.
		llChangePassword.removeAllViews();
		llChangePassword.addView(view);
	}

	@Override
	protected void setupMenu() {
		MenuTop.getInstance().resetToDefault();
		MenuTop.getInstance().setTitlePage("CHANGE PASSWORD");
		MenuTop.getInstance().enableBackButton(true);
		// Closing goes back two pages rather than one.
		MenuTop.getInstance().setCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Manager.getInstance().backToPreviousPage();
				Manager.getInstance().backToPreviousPage();
			}
		});
	}


}
