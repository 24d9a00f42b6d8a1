/*
 * Drives the splash startup: start fires four independent requests (store config, currency,
 * countries, custom payments). Each callback sets its own flag and calls goToMain, which acts only
 * once all four flags are true. goToMain then shows the maintenance page when the store config
 * says the app is closed, tries an auto-login with stored credentials, or opens the visitor
 * screen. Auto-login chains a login request and a customer lookup, and every outcome of that chain
 * ends in gotoMain.
 */
package com.bratedex.splash.controller;

import com.bratedex.base.controller.BaseController;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.checkout.revieworder.model.CustomPaymentModel;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.Country;
import com.bratedex.customer.entity.Customer;
import com.bratedex.customer.helper.AddressHelper;
import com.bratedex.customer.model.CustomerModel;
import com.bratedex.customer.model.IntegrationModel;
import com.bratedex.store.entity.StoreConfig;
import com.bratedex.store.model.CurrencyModel;
import com.bratedex.store.model.StoreConfigModel;

import java.util.ArrayList;

public class WelcomeController extends BaseController {

	/**
	 * Completion flags, one per startup request; callbacks set them in whatever order responses
	 * arrive, so goToMain cannot rely on any sequence.
	 */
	protected boolean isGotStoreConfig = false;
	protected boolean isGotCurrency = false;
	protected boolean isGotListCountries = false;
	protected boolean isGotCustomPaymentList = false;

	@Override
	public void start() {
		new AddressHelper().getListRestrictCountries();
		getStoreConfig();
		getCurrency();
		getListCountries();
		getListCustomPayments();
	}

	@Override
	public void stop() {

	}

	protected void getStoreConfig() {
		StoreConfigModel model = new StoreConfigModel();
		model.setSuccessCallBack(new ModelSuccessCallBack() {
			@Override
			public void onSuccess() {
				isGotStoreConfig = true;
				goToMain();
			}
		});

		model.setFailCallBack(new ModelFailCallBack() {
			@Override
			public void onFail(com.bratedex.base.network.Error error) {
				// A store config failure opens the maintenance page and leaves isGotStoreConfig
				// false, so the gate in goToMain stays shut for this run; currency failures behave
				// the same.
				Manager.getInstance().openMaintainPage();
			}
		});

		model.request();
	}

	protected void getCurrency() {
		CurrencyModel model = new CurrencyModel();
		model.setSuccessCallBack(new ModelSuccessCallBack() {
			@Override
			public void onSuccess() {
				isGotCurrency = true;
				goToMain();
			}
		});

		model.setFailCallBack(new ModelFailCallBack() {
			@Override
			public void onFail(com.bratedex.base.network.Error error) {
				Manager.getInstance().openMaintainPage();
			}
		});

		model.request();
	}

	protected void getListCountries() {
		new AddressHelper().getListCountries(new AddressHelper.AddressHelperCallback() {
			@Override
			public void complete(ArrayList<Entity> listData) {
				if (listData != null) {
					for (Entity entity : listData) {
						if (entity instanceof Country) {
							DataLocal.LIST_COUNTRIES.add((Country) entity);
						}
					}
				}

				// Set even when listData is null, so a failed country lookup does not block
				// startup; the shared list is appended to, so repeated calls add duplicates.
				isGotListCountries = true;
				goToMain();
			}
		}, false);
	}

	protected void getListCustomPayments() {
		CustomPaymentModel model = new CustomPaymentModel();
		model.addDataExtendUrl("get-all-methods");

		model.setSuccessCallBack(new ModelSuccessCallBack() {
			@Override
			public void onSuccess() {
				isGotCustomPaymentList = true;
				goToMain();
			}
		});
		model.setFailCallBack(new ModelFailCallBack() {
			@Override
			public void onFail(com.bratedex.base.network.Error error) {
				// Custom payments are optional: a failure still marks the step done so startup can
				// proceed.
				isGotCustomPaymentList = true;
				goToMain();
			}
		});
		model.request();
	}

	protected void goToMain() {
		// Every completion lands here; e.g. with currency, config and countries done but payments
		// pending, the check fails and nothing happens until the payments callback calls again.
		if (isGotCurrency && isGotStoreConfig && isGotListCountries && isGotCustomPaymentList) {
			if (StoreConfig.getInstance().isCloseApp()) {
				Manager.getInstance().openMaintainPage();
			} else {
				// Both stored email and password must pass validateString to attempt auto-login;
				// otherwise the fragments are cleared and the visitor screen opens.
				if (Utils.validateString(DataLocal.getUserEmail()) && Utils.validateString(DataLocal.getUserPassword())) {
					autoLogin();
				} else {
					Manager.getInstance().clearAllFragment();
					Manager.getInstance().openTypeVisitor();
				}
			}
		}
	}

	protected void autoLogin() {
		IntegrationModel model = new IntegrationModel();
		model.addDataBody("username", DataLocal.getUserEmail());
		model.addDataBody("password", DataLocal.getUserPassword());
		model.setSuccessCallBack(new ModelSuccessCallBack() {
			@Override
			public void onSuccess() {
				getCustomerInfo();
			}
		});

		model.setFailCallBack(new ModelFailCallBack() {
			@Override
			public void onFail(com.bratedex.base.network.Error error) {
				// A failed login does not stop startup; the app still continues to the main
				// screen.
				Manager.getInstance().gotoMain();
			}
		});

		model.request();
	}

	protected void getCustomerInfo() {
		CustomerModel model = new CustomerModel();
		model.addDataExtendUrl("me");
		model.setSuccessCallBack(new ModelSuccessCallBack() {
			@Override
			public void onSuccess() {
				// A successful response without a customer ID is treated as a failed login:
				// saveUserInfo is called with nulls and a toast shown before continuing.
				if (Customer.getInstance().getID() == null) {
					DataLocal.saveUserInfo(null, null);
					Utils.showToast("Something went wrong");
					Manager.getInstance().gotoMain();
				} else {
					Manager.getInstance().gotoMain();
				}
			}
		});

		model.setFailCallBack(new ModelFailCallBack() {
			@Override
			public void onFail(com.bratedex.base.network.Error error) {
				Utils.showToast("Something went wrong");
				Manager.getInstance().gotoMain();
			}
		});

		model.request();
	}

}
