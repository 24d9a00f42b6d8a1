/*
 * Screen with one button that opens a fixed web page through an ACTION_VIEW intent, started from
 * the activity Manager reports as current. It has no controller setup and returns no page name.
 */
package com.bratedex.splash.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;

public class MaintainFragment extends BaseFragment {
	@Override
	protected void initView() {
		rootView.findViewById(R.id.btnContinueToSite).setOnClickListener((View view) -> {
			openSite();
		});
	}

	private void openSite() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.nova.example/app-faq"));
		Manager.getInstance().getCurrentActivity().startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_maintain;
	}

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	protected void initController() {

	}
}
