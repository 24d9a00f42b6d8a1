/*
 * Shows the signed-in customer's saved addresses as a list of cards and lets the user delete, edit
 * or add one. showListAddress reads addresses from the Customer singleton and builds one card per
 * address with createAddressView. While building, createAddressView sets
 * isShowInvalidAddressMessage for any invalid address, so updateInvalidateWarning must run after
 * the list is built. Deleting goes through a confirm dialog, then a DELETE request, then a success
 * dialog. Closing that dialog calls refreshPage, which fetches customer info again and rebuilds
 * the list. Add and edit open the address form and pass on the incoming "type_open" mode.
 */
package com.bratedex.customer.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bratedex.R;
import com.bratedex.base.callback.ConfirmCallback;
import com.bratedex.base.callback.SuccessDialogCallBack;
import com.bratedex.base.component.ConfirmDialog;
import com.bratedex.base.component.SuccessDialog;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.Address;
import com.bratedex.customer.entity.Customer;
import com.bratedex.customer.helper.AddressHelper;
import com.bratedex.customer.helper.CustomerHelper;
import com.bratedex.customer.model.AddressV2Model;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AddressBookFragment extends BaseFragment {

	/**
	 * Set to true by createAddressView when it meets an invalid address, and read by
	 * updateInvalidateWarning. refreshPage resets it before rebuilding, so the warning reflects
	 * only the current list.
	 */
	protected boolean isShowInvalidAddressMessage = false;

	/**
	 * The data is stored in the arguments under "data" only when it is non-null; otherwise the
	 * fragment has no arguments at all.
	 */
	public static AddressBookFragment newInstance(BaseData data) {

		AddressBookFragment fragment = new AddressBookFragment();
		if (data != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("data", data);
			fragment.setArguments(bundle);
		}

		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_address_book;
	}

	@Override
	protected String getPageName() {
		return "AddressBook";
	}

	@Override
	protected void initView() {

		showView();
	}

	/**
	 * The list is built before the warning is updated because building it is what sets the
	 * invalid-address flag.
	 */
	protected void showView() {
		showListAddress();

		updateInvalidateWarning();

		Button btnAddAnotherAddress = (Button) rootView.findViewById(R.id.btn_add_another_address);
		btnAddAnotherAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addAnotherAddress();
			}
		});
	}

	protected void updateInvalidateWarning() {
		TextView tvWarningInvalidateAddress = (TextView) rootView.findViewById(R.id.tvWarningInvalidateAddress);
		if (isShowInvalidAddressMessage) {
			tvWarningInvalidateAddress.setVisibility(View.VISIBLE);
		} else {
			tvWarningInvalidateAddress.setVisibility(View.GONE);
		}
	}

	/**
	 * The two defaults are placed first, under fixed titles, and every other address follows in
	 * sorted order. If one address is both default shipping and default billing, it gets two
	 * cards, one under each title. The container is emptied first, so calling this again rebuilds
	 * the list instead of appending to it.
	 */
	protected void showListAddress() {
		LinearLayout llAddressBook = (LinearLayout) rootView.findViewById(R.id.ll_address_book);
		llAddressBook.removeAllViews();
		ArrayList<Address> addresses = Customer.getInstance().getAddresses();

		Address defaultShipping = Customer.getInstance().getDefaultShippingAddress();
		if (defaultShipping != null) {
			// createAddressView returns null when the fragment has no activity, so each card is
			// added only if it was actually built.
			View viewAddress = createAddressView(defaultShipping, "DEFAULT SHIPPING ADDRESS");
			if (viewAddress != null) {
				llAddressBook.addView(viewAddress);
			}
		}
		Address defaultBilling = Customer.getInstance().getDefaultBillingAddress();
		if (defaultBilling != null) {
			View viewAddress = createAddressView(defaultBilling, "DEFAULT BILLING ADDRESS");
			if (viewAddress != null) {
				llAddressBook.addView(viewAddress);
			}
		}
		// The defaults were already added above, so an empty or null list still shows them and
		// simply stops here.
		if (addresses == null || addresses.size() <= 0) {
			return;
		}

		// The list is sorted by Address's natural ordering, so the cards after the defaults keep a
		// stable order across refreshes.
		Collections.sort(addresses);

		for (int i = 0; i < addresses.size(); i++) {
			Address address = addresses.get(i);
			// Defaults are skipped here because they were already shown above under their own
			// titles.
			if (address.isDefaultBillingAddress() || address.isDefaultShippingAddress()) {
				continue;
			}

			View viewAddress = createAddressView(address, null);
			if (viewAddress != null) {
				llAddressBook.addView(viewAddress);
			}
		}
	}

	@Override
	protected void refreshPage() {
		// Both callbacks end the pull-to-refresh state. Only a success clears the flag and redraws
		// the list and warning; a failure leaves the old list on screen.
		CustomerHelper customerHelper = new CustomerHelper(new ModelSuccessCallBack() {
			@Override
			public void onSuccess() {
				refreshPageComplete();
				isShowInvalidAddressMessage = false;
				showListAddress();
				updateInvalidateWarning();
			}
		}, new ModelFailCallBack() {
			@Override
			public void onFail(com.bratedex.base.network.Error error) {
				refreshPageComplete();
			}
		});
		customerHelper.getCustomerInfo();
	}

	@Override
	protected void initController() {

	}

	/**
	 * Builds one address card, or returns null when the fragment is not attached to an activity.
	 * When the address is invalid, the card gets a highlighted background and an inline notice,
	 * and the page-wide flag is set as a side effect. A non-empty title replaces the address's own
	 * title, as in "DEFAULT SHIPPING ADDRESS".
	 */
	protected View createAddressView(final Address address, String title) {
		if (getActivity() == null) {
			return null;
		}

		// The id is captured now because the delete listener runs later and needs only this id.
		final String addressId = address.getID();
		View viewAddress = LayoutInflater.from(getActivity()).inflate(R.layout.view_address, null, false);

		if (!address.isValidateAddress()) {
			isShowInvalidAddressMessage = true;

			RelativeLayout rltAddressInfo = (RelativeLayout) viewAddress.findViewById(R.id.rltAddressInfo);
			rltAddressInfo.setBackgroundResource(R.drawable.background_view_address_invalidate);

			TextView tvInvalidateAddress = (TextView) viewAddress.findViewById(R.id.tvInvalidateAddress);
			tvInvalidateAddress.setVisibility(View.VISIBLE);
		}

		//Title
		TextView tv_title_address = (TextView) viewAddress.findViewById(R.id.tv_title_address);
		if (Utils.validateString(title)) {
			tv_title_address.setText(title);
		} else {
			tv_title_address.setText(address.getTitle());
		}

		//Name
		String firstName = address.getFirstname();
		String lastName = address.getLastname();
		TextView tv_name = (TextView) viewAddress.findViewById(R.id.tv_name);
		tv_name.setText(firstName + " " + lastName);

		//Address
		TextView tv_address = (TextView) viewAddress.findViewById(R.id.tv_address);
		tv_address.setText(getFullAddress(address));

		//Phone
		TextView tv_mobile = (TextView) viewAddress.findViewById(R.id.tv_mobile);
		tv_mobile.setPaintFlags(tv_mobile.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tv_mobile.setText(address.getTelephone());

		//ACTION
		TextView tv_edit_info = (TextView) viewAddress.findViewById(R.id.tv_edit_info);
		tv_edit_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editAddress(address);
			}
		});

		ConstraintLayout rlt_delete = (ConstraintLayout) viewAddress.findViewById(R.id.rlt_delete);
		// Default addresses get no delete control, so only non-default addresses can reach the
		// delete confirmation.
		if (address.isDefaultShippingAddress() || address.isDefaultBillingAddress()) {
			rlt_delete.setVisibility(View.GONE);
		} else {
			rlt_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showConfirmDeleteAddress(addressId);
				}
			});
		}

		return viewAddress;
	}

	/**
	 * Joins the non-empty parts as street, sub-district, city, region and postcode, each followed
	 * by ", " except the postcode. The country name is looked up from the country id. For example,
	 * street "12 Rd", city "Town", postcode "10110" and country "Country" give "12 Rd, Town,
	 * 10110, Country".
	 */
	protected String getFullAddress(Address address) {
		StringBuilder fullAddress = new StringBuilder();
		if (Utils.validateString(address.getStreet())) {
			fullAddress.append(address.getStreet());
			fullAddress.append(", ");
		}
		if (Utils.validateString(address.getSubDistrict())) {
			fullAddress.append(address.getSubDistrict());
			fullAddress.append(", ");
		}
		if (Utils.validateString(address.getCity())) {
			fullAddress.append(address.getCity());
			fullAddress.append(", ");
		}
		if (Utils.validateString(address.getRegion())) {
			fullAddress.append(address.getRegion());
			fullAddress.append(", ");
		}
		if (Utils.validateString(address.getPostcode())) {
			fullAddress.append(address.getPostcode());
		}

		//Country
		String countryId = address.getCountryId();
		AddressHelper addressHelper = new AddressHelper();
		String country = addressHelper.getCountryNameByCountryId(countryId);
		// The country gets its own leading separator because the postcode is appended without a
		// trailing one.
		if (Utils.validateString(country)) {
			fullAddress.append(", ");
			fullAddress.append(country);
		}
		return fullAddress.toString();
	}

	/**
	 * The dialog is attached to the activity held by Manager, not to getActivity().
	 */
	protected void showConfirmDeleteAddress(final String addressID) {
		Activity activity = Manager.getInstance().getCurrentActivity();
		ConfirmDialog confirmDialog = new ConfirmDialog(activity);

		confirmDialog.setTitle("ARE YOU SURE YOU WANT TO DELETE THIS ADDRESS?");
		confirmDialog.setMessage("You cannot undo this action.");
		confirmDialog.setNegativeButtonTitle("CANCEL");
		confirmDialog.setPositiveButtonTitle("CONTINUE");
		confirmDialog.setCallback(new ConfirmCallback() {
			@Override
			public void negativeAction() {
			}

			@Override
			public void positiveAction() {
				deleteAddress(addressID);
			}
		});
		confirmDialog.show();
		// The gravity and layout are set after show() so that they apply to the window the dialog
		// has just created.
		confirmDialog.getWindow().setGravity(Gravity.CENTER);
		confirmDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The address id is added to the request URL data, and the request uses the customer token.
	 * The loading indicator is hidden on both outcomes. Only success leads to the dialog whose
	 * callbacks refresh the list.
	 */
	protected void deleteAddress(String addressId) {
		GlobalLoading.getInstance().showLoading(true);

		AddressV2Model addressModel = new AddressV2Model();
		// DELETE request with the user token
		addressModel.setMethod(Model.Method.DELETE);
		addressModel.setTypeToken(Model.TypeToken.CUSTOMER);
		addressModel.addDataExtendUrl(addressId);

		addressModel.setSuccessCallBack(new ModelSuccessCallBack() {
			@Override
			public void onSuccess() {
				GlobalLoading.getInstance().showLoading(false);
				showDeleteSuccessDialog();
			}

		});
		addressModel.setFailCallBack(new ModelFailCallBack() {
			@Override
			public void onFail(com.bratedex.base.network.Error error) {
				GlobalLoading.getInstance().showLoading(false);
			}
		});

		addressModel.request();
	}

	protected void showDeleteSuccessDialog() {
		Activity activity = Manager.getInstance().getCurrentActivity();
		SuccessDialog successDialog = new SuccessDialog(activity);
		successDialog.setShowIcon(true);
		successDialog.setMessage("SUCCESSFULLY DELETED ADDRESS.");
		// Both ways of dismissing the dialog refresh the page, so the deleted address disappears
		// from the list either way.
		successDialog.setCallBack(new SuccessDialogCallBack() {
			@Override
			public void close() {
				refreshPage();
			}

			@Override
			public void done() {
				refreshPage();
			}
		});
		successDialog.show();
		successDialog.getWindow().setGravity(Gravity.CENTER);
		successDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Defaults to plain add mode. The two invalid-address update modes are mapped to their
	 * matching add modes: 7 becomes 8 and 9 becomes 10, so the form still knows which flow it
	 * belongs to.
	 */
	protected void addAnotherAddress() {
		int typeOpen = AddressFragment.TYPE.OPEN_FOR_ADD_ADDRESS;

		Object type = getValueWithKey("type_open");
		if (type != null && type instanceof Integer) {
			int typeTmp = (int) type;
			if (typeTmp == AddressFragment.TYPE.OPEN_FOR_UPDATE_INVALID_ADDRESS) {
				typeOpen = AddressFragment.TYPE.OPEN_FOR_ADD_ADDRESS_FROM_UPDATE_INVALID_ADDRESS;
			} else if (typeTmp == AddressFragment.TYPE.OPEN_FOR_UPDATE_INVALID_ADDRESS_PRE_ORDER) {
				typeOpen = AddressFragment.TYPE.OPEN_FOR_ADD_ADDRESS_FROM_UPDATE_INVALID_ADDRESS_PRE_ORDER;
			}
		}

		HashMap<String, Object> data = new HashMap<>();
		data.put("type_open", typeOpen);
		Manager.getInstance().openAddressFragment(data);
	}
	
	/**
	 * Passes on the incoming mode unchanged when one is an Integer, and otherwise uses edit mode.
	 * The address to edit is passed alongside it under "address".
	 */
	protected void editAddress(Address address) {
		HashMap<String, Object> data = new HashMap<>();
		Object type = getValueWithKey("type_open");
		if (type != null && type instanceof Integer) {
			data.put("type_open", (int) type);
		} else {
			data.put("type_open", AddressFragment.TYPE.OPEN_FOR_EDIT_ADDRESS);
		}
		data.put("address", address);
		Manager.getInstance().openAddressFragment(data);
	}

	@Override
	protected void setupMenu() {
		MenuTop.getInstance().enableBackButton(true);
		MenuTop.getInstance().setTitlePage("ADDRESS BOOK");
		MenuBottom.getInstance().showMenu(false);
		MenuTop.getInstance().setCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Manager.getInstance().backToPreviousPage();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears any back callback left on the shared top menu when this page is destroyed.
		MenuTop.getInstance().setBackCallback(null);
	}
}
