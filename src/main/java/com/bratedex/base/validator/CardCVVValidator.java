/*
 * Accepts a CVV only when it is a String of exactly three characters; only the length is checked.
 */
package com.bratedex.base.validator;

public class CardCVVValidator extends Validator {

    @Override
    public boolean validate(Object object) {
        if(object != null && object instanceof String) {
            String cvv = (String)object;
            if(cvv.length() == 3) {
                return true;
            } else {
                mMessage = "CVV must has 3 characters";
                return false;
            }
        }
        // Null or non-String input fails without changing mMessage.
        return false;
    }
}
