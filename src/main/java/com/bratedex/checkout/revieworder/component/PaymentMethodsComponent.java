/*
 * Builds the payment-method rows on the review-order screen from the entities passed to
 * setPaymentMethods. updateView picks a row class from each entity's "code" and skips entities
 * whose code fails validation. When a "ccpp" row exists and the store config enables GCash, it
 * also appends a GCash row. Every row's callback leads back to selectPaymentAction, which stores
 * the chosen value in mValueSelected, marks the matching row and clears the rest, then reports the
 * choice through mCallBack. getData returns the data of the first row that reports itself
 * selected.
 */
package com.bratedex.checkout.revieworder.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.callback.InputCallBack;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.network.Entity;
import com.bratedex.checkout.revieworder.callback.PaymentMethodCallback;
import com.bratedex.common.Utils;
import com.bratedex.store.entity.StoreConfig;

import java.util.ArrayList;

public class PaymentMethodsComponent extends BaseComponent {

	protected TextView tvTitle;
	protected LinearLayout llPaymentMethods;

	/**
	 * Rows in display order. Each updateView with data replaces this list, so rows built earlier
	 * are dropped.
	 */
	protected ArrayList<PaymentMethodComponent> mListComponents = new ArrayList<>();
	/**
	 * Raw entities from setPaymentMethods. While this is null or empty, updateView does nothing
	 * and leaves any existing rows in place.
	 */
	protected ArrayList<Entity> mPaymentMethods;
	/**
	 * Set to true only when a selection is reported to a non-null mCallBack. Nothing in this class
	 * sets it back to false.
	 */
	protected boolean isSelected = false;

	protected InputCallBack mCallBack;

	@Override
	public View createView() {
		rootView = LayoutInflater.from(mContext).inflate(R.layout.component_payment_methods,
				null, false);
		tvTitle = (TextView)rootView.findViewById(R.id.tv_title_select_payments);
		llPaymentMethods = (LinearLayout)rootView.findViewById(R.id.ll_payment_methods);
		// Rows are built here only if setPaymentMethods was already called. Otherwise updateView
		// must be called after the data is set.
		if (mPaymentMethods!= null && mPaymentMethods.size() > 0) {
			updateView();
		}

		return rootView;
	}

	@Override
	public void updateView() {
		if (mPaymentMethods != null && mPaymentMethods.size() > 0) {
			tvTitle.setVisibility(View.VISIBLE);
			// Clearing the container and starting a new list keeps repeated updateView calls from
			// stacking duplicate rows.
			llPaymentMethods.removeAllViews();
			mListComponents = new ArrayList<>();
			boolean hasCreditCard = false;
			for (int i = 0; i < mPaymentMethods.size(); i++) {
				Entity itemEntity = mPaymentMethods.get(i);
				final String code = itemEntity.getString("code");
				// An entity whose code fails Utils.validateString gets no row at all.
				if (Utils.validateString(code)) {
					PaymentMethodComponent paymentMethodComponent;
					if (code.equals("braintree_paypal")) {
						paymentMethodComponent = new PaypalComponent();
					} else if (code.equals("ccpp")) {
						paymentMethodComponent = new CreditCardComponent();
						hasCreditCard = true;
					} else if ("paymaya_checkout".equals(code)) {
						paymentMethodComponent = new PaymayaComponent();
					} else {
						paymentMethodComponent = new PaymentMethodComponent();
					}

					// Restores an earlier choice when rows are rebuilt. For example, if "ccpp" was
					// picked before, the new CreditCardComponent is created already selected.
					if (checkSelectedPayment(code)) {
						paymentMethodComponent.setSelected(true);
					}

					paymentMethodComponent.setPaymentMethod(itemEntity);
					paymentMethodComponent.setCallback(new PaymentMethodCallback() {
						@Override
						public void selectPayment(String paymentMethod) {
							selectPaymentAction(paymentMethod);
						}
					});
					mListComponents.add(paymentMethodComponent);
					llPaymentMethods.addView(paymentMethodComponent.createView());
				}
			}
			// Added after the loop, so the GCash row is always last. Its entity is built locally
			// with title "GCash" and code "gcash", not taken from mPaymentMethods. Unlike the loop
			// rows, it is not checked against mValueSelected here.
			if (hasCreditCard && StoreConfig.getInstance().isEnableGCash()) {
				GCashComponent gCashComponent = new GCashComponent();
				Entity itemEntity = new Entity();
				itemEntity.addData("title", "GCash");
				itemEntity.addData("code", "gcash");
				gCashComponent.setPaymentMethod(itemEntity);
				gCashComponent.setCallback(new PaymentMethodCallback() {
					@Override
					public void selectPayment(String paymentMethod) {
						selectPaymentAction(paymentMethod);
					}
				});
				mListComponents.add(gCashComponent);
				llPaymentMethods.addView(gCashComponent.createView());
			}
		}
	}

	/**
	 * Called from the callback of every row. Each row whose getIDComponent equals value is
	 * selected and every other row is cleared. Each row then redraws through its own updateView,
	 * and mCallBack gets onChanged(true, value) once for each matching row.
	 */
	protected void selectPaymentAction(String value) {
		mValueSelected = value;
		for (int i = 0; i < mListComponents.size(); i++) {
			PaymentMethodComponent component = mListComponents.get(i);
			if (component.getIDComponent().equals(value)) {
				// Select this item
				component.setSelected(true);
				if (mCallBack != null) {
					isSelected = true;
					mCallBack.onChanged(true, value);
				}
			} else {
				// Remove selected this item
				component.setSelected(false);
			}
			component.updateView();
		}
	}

	/**
	 * Returns true if any one row reports isValidate, not only the selected row. Returns false
	 * until updateView has built mListComponents.
	 */
	public boolean validate() {
		for (int i = 0; i < mListComponents.size(); i++) {
			PaymentMethodComponent component = mListComponents.get(i);
			if (component.isValidate()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public Object getData() {
		for (int i = 0; i < mListComponents.size(); i++) {
			PaymentMethodComponent component = mListComponents.get(i);
			if (component.isSelected()) {
				return component.getData();
			}
		}

		return null;
	}

	/**
	 * Set payment methods
	 */
	public void setPaymentMethods(ArrayList<Entity> paymentMethods) {
		mPaymentMethods = paymentMethods;
	}

	/**
	 * Check selected payment if was checked
	 */
	protected boolean checkSelectedPayment(String code) {
		// Only a String selection can match a code. A selection of any other type returns false.
		if (mValueSelected != null && mValueSelected instanceof String) {
			String valueChecked = (String)mValueSelected;
			return valueChecked.equals(code);
		}

		return false;
	}

	public void setCallBack(InputCallBack callBack) {
		mCallBack = callBack;
	}
}
