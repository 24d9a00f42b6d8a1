package com.bratedex.customer.delegate;

import android.view.View;

/**
 * One callback: the implementer attaches the login view it is given.
 */
public interface LoginDelegate {
	/**
	 * add view of login component
	 * @param view
	 */
	public void addLoginView(View view);
}
