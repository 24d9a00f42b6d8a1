/*
 * Hosts the address form used for adding, editing or entering an address during checkout. The mode
 * comes from "type_open" and defaults to OPEN_FOR_CHECKOUT; "type_address" defaults to 0;
 * "address" is the address to edit, if any. initController hands all three to AddressController,
 * which returns form views through addView, and those views are appended to llContainerForm.
 * setupMenu picks the title and the close and back behaviour according to the mode.
 */
package com.bratedex.customer.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.customer.controller.AddressController;
import com.bratedex.customer.delegate.AddressDelegate;
import com.bratedex.customer.entity.Address;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;
import com.bratedex.menu.top.MenuTopBackCallback;

public class AddressFragment extends BaseFragment implements AddressDelegate {

	/**
	 * Mode codes passed under "type_open". AddressBookFragment maps 7 to 8 and 9 to 10 when the
	 * user adds an address from an invalid-address update.
	 */
	public interface TYPE {
		int OPEN_FOR_CHECKOUT = 1;
		int OPEN_FOR_ADD_ADDRESS = 2;
		int OPEN_FOR_EDIT_ADDRESS = 3;
		int OPEN_FOR_CHECKOUT_FIRST_ADDRESS = 4;
		int OPEN_FOR_PRE_ORDER_CHECKOUT = 5;
		int OPEN_FOR_PRE_ORDER_CHECKOUT_FIRST_ADDRESS = 6;
		int OPEN_FOR_UPDATE_INVALID_ADDRESS = 7;
		int OPEN_FOR_ADD_ADDRESS_FROM_UPDATE_INVALID_ADDRESS = 8;
		int OPEN_FOR_UPDATE_INVALID_ADDRESS_PRE_ORDER = 9;
		int OPEN_FOR_ADD_ADDRESS_FROM_UPDATE_INVALID_ADDRESS_PRE_ORDER = 10;
	}

	/**
	 * Set in initView; addView appends to it, so it must already be set when the controller
	 * delivers views.
	 */
	protected LinearLayout llContainerForm;

	public static AddressFragment newInstance(BaseData data) {

		AddressFragment fragment = new AddressFragment();
		if (data != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("data", data);
			fragment.setArguments(bundle);
		}

		return fragment;
	}


	@Override
	protected int getLayoutId() {
		return R.layout.fragment_address;
	}

	@Override
	protected String getPageName() {
		return "AddressDetail";
	}

	@Override
	protected void initView() {

		this.llContainerForm = (LinearLayout) rootView.findViewById(R.id.ll_container_form);
	}

	@Override
	protected void initSwipeRefreshLayout() {
		super.initSwipeRefreshLayout();

		if (mSwipeRefreshLayout != null) {
			// Pull-to-refresh is turned off after the base class has created the layout, because
			// this form has nothing to reload.
			mSwipeRefreshLayout.setEnabled(false);
		}
	}

	@Override
	protected void initController() {
		mController = new AddressController();
		((AddressController) mController).setDelegate(this);
		((AddressController) mController).setTypeOpen(getTypeOpen());
		((AddressController) mController).setTypeAddress(getTypeAddress());
		((AddressController) mController).setAddress(getAddress());
		mController.start();
	}

	@Override
	protected void setupMenu() {
		MenuBottom.getInstance().showMenu(false);
		MenuTop.getInstance().enableBackButton(true);
		MenuTop.getInstance().enableSearch(false);

		int typeOpen = getTypeOpen();
		// In add and edit modes, the close button goes back two pages while the back action goes
		// back one. Edit mode shows the address title, so a title of "Home" gives "EDITING
		// 'Home'", or plain "EDITING" when no address was passed.
		if (typeOpen == TYPE.OPEN_FOR_ADD_ADDRESS) {
			MenuTop.getInstance().setTitlePage("ADD ANOTHER ADDRESS");
			rootView.findViewById(R.id.tv_user_other_address).setVisibility(View.GONE);
			MenuTop.getInstance().setCloseListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Manager.getInstance().backToPreviousPage();
					Manager.getInstance().backToPreviousPage();
				}
			});

			MenuTop.getInstance().setBackCallback(new MenuTopBackCallback() {
				@Override
				public void backAction() {
					Manager.getInstance().backToPreviousPage();
				}
			});
		} else if (typeOpen == TYPE.OPEN_FOR_EDIT_ADDRESS) {
			Address address = getAddress();
			if (address != null) {
				String title = address.getTitle();
				MenuTop.getInstance().setTitlePage("EDITING '" + title +"'");
			} else {
				MenuTop.getInstance().setTitlePage("EDITING");
			}
			rootView.findViewById(R.id.tv_user_other_address).setVisibility(View.GONE);
			MenuTop.getInstance().setCloseListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Manager.getInstance().backToPreviousPage();
					Manager.getInstance().backToPreviousPage();
				}
			});

			MenuTop.getInstance().setBackCallback(new MenuTopBackCallback() {
				@Override
				public void backAction() {
					Manager.getInstance().backToPreviousPage();
				}
			});
		} else if (typeOpen == TYPE.OPEN_FOR_PRE_ORDER_CHECKOUT_FIRST_ADDRESS) {
			MenuTop.getInstance().setTitlePage("CHECKOUT");
			TextView tvOtherAddress = (TextView) rootView.findViewById(R.id.tv_user_other_address);
			tvOtherAddress.setText("Enter Address");
			MenuTop.getInstance().setCloseListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Manager.getInstance().backToPreviousPage();
				}
			});
		} else {
			MenuTop.getInstance().setTitlePage("CHECKOUT");
		}

		// This check is separate from the chain above: first-address checkout takes the "CHECKOUT"
		// title from the final else, and here also gets the "Cart" pre-title and hides the
		// other-address link.
		if (typeOpen == TYPE.OPEN_FOR_CHECKOUT_FIRST_ADDRESS) {
			MenuTop.getInstance().setPreTitle("Cart");
			rootView.findViewById(R.id.tv_user_other_address).setVisibility(View.GONE);
		}
	}

	/**
	 * Any value that is missing or not an Integer falls back to OPEN_FOR_CHECKOUT, so a page
	 * opened without a mode behaves as checkout.
	 */
	protected int getTypeOpen() {
		int typeOpen = TYPE.OPEN_FOR_CHECKOUT;
		Object typeObject = getValueWithKey("type_open");
		if (typeObject != null && typeObject instanceof Integer) {
			typeOpen = (int) typeObject;
		}
		return typeOpen;
	}

	protected int getTypeAddress() {
		int typeAddress = 0;
		Object typeAddressObject = getValueWithKey("type_address");
		if (typeAddressObject != null && typeAddressObject instanceof Integer) {
			typeAddress = (int) typeAddressObject;
		}
		return typeAddress;
	}

	/**
	 * Returns null unless an Address was passed, which is the normal case in add and checkout
	 * modes.
	 */
	protected Address getAddress() {
		Address address = null;
		Object addressObj = getValueWithKey("address");
		if (addressObj != null && addressObj instanceof Address) {
			address = (Address) addressObj;
		}
		return address;
	}

	@Override
	public void addView(View view) {
		// Null views are ignored, and each non-null view is appended after the ones already added.
		if (view != null) {
			this.llContainerForm.addView(view);
		}
	}

}
