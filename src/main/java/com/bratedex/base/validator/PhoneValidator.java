/*
 * Accepts a String of 5 to 11 characters made only of digits and '+' that also matches Android's
 * Patterns.PHONE; every rejected String gets the same message.
 */
package com.bratedex.base.validator;

import android.util.Patterns;

public class PhoneValidator extends Validator {

    @Override
    public boolean validate(Object object) {
        if(object != null && object instanceof String) {
            String phone = (String)object;
            int length = phone.length();
            // "1234" (4) fails, "12345" (5) passes the length test and "123456789012" (12) fails.
            if(length > 4 && length <= 11) {
                for(int i = 0; i < phone.length(); i++){
                    char ch = phone.charAt(i);
                    // Runs before the pattern so the spaces, dashes, dots and parentheses that
                    // Patterns.PHONE allows are rejected.
                    if(!(Character.isDigit(ch) || ch == '+')) {
                        mMessage = "Invalid mobile number";
                        return false;
                    }
                }

                // Still needed to place '+': "123+45" passes the loop but fails the pattern, while
                // "+12345" passes both.
                boolean result = Patterns.PHONE.matcher(phone).matches();
                if(!result) {
                    mMessage = "Invalid mobile number";
                }
                return result;
            } else {
                mMessage = "Invalid mobile number";
            }

        }
        return false;
    }
}
