/*
 * Same cart item parsing as the parent, aimed at the V1 guest-cart endpoint.
 */
package com.bratedex.checkout.cart.model;

public class GuestCartModel extends CartModel {
    @Override
    public void setEndPoint() {
        mEndPoint = "V1/guest-carts";
    }
}
