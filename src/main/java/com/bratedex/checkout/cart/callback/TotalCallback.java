/*
 * Host hooks the totals view calls to apply or remove a coupon.
 */
package com.bratedex.checkout.cart.callback;

public interface TotalCallback {

    void applyCouponCode(String couponCode);

    void deleteCouponCode();
}
