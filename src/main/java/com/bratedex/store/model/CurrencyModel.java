/*
 * Fetches currency directory data and passes the raw response string to the Currency singleton,
 * whose getters then read it.
 */
package com.bratedex.store.model;

import com.bratedex.base.network.Model;
import com.bratedex.store.entity.Currency;

public class CurrencyModel extends Model {
    @Override
    public void setEndPoint() {
        mEndPoint = "V1/directory/currency";
    }

    @Override
    protected void parseData(String data) {
        Currency.getInstance().setOriginalData(data);
    }
}
