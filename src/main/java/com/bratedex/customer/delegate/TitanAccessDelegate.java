/*
 * Callback that receives a parsed list of entities for display.
 */
package com.bratedex.customer.delegate;

import com.bratedex.base.network.Entity;

import java.util.ArrayList;

public interface TitanAccessDelegate {
	public void showTitanAccess(ArrayList<Entity> listEntity);
}
