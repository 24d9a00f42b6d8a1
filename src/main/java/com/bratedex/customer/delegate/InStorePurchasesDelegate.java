/*
 * Callback that receives a list of order entities, a navigation view and a flag saying whether
 * more items can be loaded.
 */
package com.bratedex.customer.delegate;

import android.view.View;

import com.bratedex.base.network.Entity;

import java.util.ArrayList;

public interface InStorePurchasesDelegate {
	public void showOnlineOrders(ArrayList<Entity> listOnlineOrder);

	public void showNavigationView(View view);

	public void showLoadMore(boolean isMore);

}
