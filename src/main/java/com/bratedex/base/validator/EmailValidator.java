/*
 * Accepts a non-empty String that matches Android's built-in email pattern, with a message that
 * tells an empty value apart from a malformed one.
 */
package com.bratedex.base.validator;

import android.util.Patterns;

import com.bratedex.common.Utils;

public class EmailValidator extends Validator {

    @Override
    public boolean validate(Object object) {
        // Set first so that null, non-String input and strings that Utils.validateString rejects
        // all report "Cannot be empty".
        mMessage = "Cannot be empty";
        if(object != null && object instanceof String) {
            String email = (String)object;
            if(Utils.validateString(email)) {
                boolean result = Patterns.EMAIL_ADDRESS.matcher(email).matches();
                if(!result) {
                    mMessage = "Invalid email address";
                }
                return result;
            }
        }
        return false;
    }
}
