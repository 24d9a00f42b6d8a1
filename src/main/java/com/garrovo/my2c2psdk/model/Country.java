/*
 * Keeps a fixed table of ten countries that screens iterate for names and codes, and that
 * getcurrency searches to turn a currency number into its letter code. The constructor is private,
 * so COUNTRIES holds every Country there is.
 */
package com.garrovo.my2c2psdk.model;

import java.util.Arrays;
import java.util.List;

/**
 * A country the payment screens know: ISO 3166 code and name, with the ISO 4217 numeric and
 * alphabetic code of its currency.
 */
public class Country {

    /**
     * Arrays.asList gives a fixed-size list, so adding or removing entries throws
     * UnsupportedOperationException.
     */
    public static final List<Country> COUNTRIES = Arrays.asList(
            new Country("HK", "Hong Kong", "344", "HKD"),
            new Country("ID", "Indonesia", "360", "IDR"),
            new Country("JP", "Japan", "392", "JPY"),
            new Country("MM", "Myanmar", "104", "MMK"),
            new Country("MY", "Malaysia", "458", "MYR"),
            new Country("PH", "Philippines", "608", "PHP"),
            new Country("SG", "Singapore", "702", "SGD"),
            new Country("TH", "Thailand", "764", "THB"),
            new Country("US", "United States", "840", "USD"),
            new Country("VN", "Vietnam", "704", "VND"));

    private final String code;
    private final String name;
    private final String currencyNumber;
    private final String currency;

    private Country(String code, String name, String currencyNumber, String currency) {
        this.code = code;
        this.name = name;
        this.currencyNumber = currencyNumber;
        this.currency = currency;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * The alphabetic currency code for a numeric one ("764" gives "THB"); a code not in the list
     * is returned as given.
     */
    public static String getcurrency(String currencyNumber) {
        // This is a linear scan. A null argument matches nothing, because equals is called on the
        // stored number, and so null comes back unchanged.
        for (Country country : COUNTRIES) {
            if (country.currencyNumber.equals(currencyNumber)) {
                return country.currency;
            }
        }
        return currencyNumber;
    }
}
