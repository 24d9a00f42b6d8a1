/*
 * Enumerates the kinds of deep link destination the app tells apart, as four constants that
 * callers compare against.
 */
package com.bratedex.common;

public enum TypeDeepLink {
    HOME,
    PRODUCT,
    TITAN_ACCESS,
    PRODUCTS
}
