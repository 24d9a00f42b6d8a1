/*
 * Callback through which an edit-info component passes its view to its host.
 */
package com.bratedex.customer.delegate;

import android.view.View;

public interface EditInfoDelegate {
	public void addView(View view);
}
