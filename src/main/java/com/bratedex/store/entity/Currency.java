/*
 * Lazily created singleton holding the currency directory response; CurrencyModel feeds it the raw
 * response, and each getter reads one key from that data through the inherited getString.
 */
package com.bratedex.store.entity;

import com.bratedex.base.network.Entity;

public class Currency extends Entity {
    private static Currency instance;

    public static Currency getInstance() {
        if (instance == null) {
            instance = new Currency();
        }
        return instance;
    }

    public String getBaseCurrencyCode() {
        return getString("base_currency_code");
    }

    public String getBaseCurrencySymbol() {
        return getString("base_currency_symbol");
    }

    public String getDefaultDisplayCurrencyCode() {
        return getString("default_display_currency_code");
    }

    public String getDefaultDisplayCurrencySymbol() {
        return getString("default_display_currency_symbol");
    }
}
