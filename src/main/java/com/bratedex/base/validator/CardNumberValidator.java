/*
 * Accepts a card number only when it is a String of exactly 16 characters, all ASCII digits; both
 * kinds of failure set the same message.
 */
package com.bratedex.base.validator;

public class CardNumberValidator extends Validator {

    @Override
    public boolean validate(Object object) {
        if(object != null && object instanceof String) {
            String cardNumber = (String)object;
            if (cardNumber.length() != 16) {
                mMessage = "Please enter valid card number";
                return false;
            }

            // matches() must cover the whole string, so "1234-5678-9012-3", though 16 long, fails
            // here.
            if (!cardNumber.matches("[0-9]+")) {
                mMessage = "Please enter valid card number";
                return false;
            }
            return true;
        }
        return false;
    }
}
