/*
 * Accepts an expiry value only when it is a String of exactly seven characters; its content and
 * layout are not examined.
 */
package com.bratedex.base.validator;

public class CardExpValidator extends Validator {

    @Override
    public boolean validate(Object object) {
        if(object != null && object instanceof String) {
            String exp = (String)object;
            if(exp.length() == 7) {
                return true;
            } else {
                mMessage = "Exp must has 7 characters";
                return false;
            }
        }
        // Null or non-String input fails and leaves mMessage unchanged.
        return false;
    }
}
