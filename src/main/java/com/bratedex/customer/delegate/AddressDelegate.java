/*
 * Callback through which an address component passes its view to its host.
 */
package com.bratedex.customer.delegate;

import android.view.View;

public interface AddressDelegate {
	public void addView(View view);
}
