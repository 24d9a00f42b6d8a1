/*
 * Callback that receives a registration step's view and a navigation view for display.
 */
package com.bratedex.customer.delegate;

import android.view.View;

public interface RegisterDelegate {
	public void addStepComponentView(View view);

	public void addNavigationView(View view);
}
