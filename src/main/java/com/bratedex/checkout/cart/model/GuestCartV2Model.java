/*
 * Same cart item parsing as the parent, aimed at the V2 guest-cart endpoint.
 */
package com.bratedex.checkout.cart.model;

public class GuestCartV2Model extends CartModel {
    @Override
    public void setEndPoint() {
        mEndPoint = "V2/guest-carts";
    }
}
