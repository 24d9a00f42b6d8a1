/*
 * Callbacks a search screen implements to receive product and Titan Access results with totals,
 * plus load-more loading states.
 */
package com.bratedex.search.delegate;

import com.bratedex.base.network.Entity;

import java.util.ArrayList;

public interface SearchDelegate {
    void showResultProduct(ArrayList<Entity> items, int total);
    void showResultTitanAccess(ArrayList<Entity> items, int total);
    void showLoadingMoreProduct();
    void showLoadingMoreTitanAccess();
}
