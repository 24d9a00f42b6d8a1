/*
 * Checks a password against length and character-class rules and reports the failed rule as a
 * numeric code string in mMessage. validate resets four instance flags, lets checkPassword set
 * them in one pass over the characters, then tests them in a fixed order, so only the first
 * failing rule is reported.
 */
package com.bratedex.base.validator;

public class PasswordValidator extends  Validator {

    /**
     * Written by checkPassword and read by validate; they keep the last checked password's result
     * after validate returns.
     */
    boolean hasUpperCase = false;
    boolean hasDigitCharacter = false;
    boolean hasSpecialCharacter = false;
    boolean hasLowerCase = false;

    @Override
    public boolean validate(Object object) {
        mMessage = "Cannot be empty";
        if(object != null && object instanceof String) {
            String password = (String)object;
            // Failure codes: "1" shorter than eight characters, "2" no upper-case letter, "3" no
            // digit, "4" no special character; a null or non-String value keeps "Cannot be empty".
            if(password.length() < 8) {
                mMessage = "1";
                return false;
            }

            // Reset on every call because checkPassword only sets the digit and letter flags to
            // true; without this a previous password's flags would carry over.
            hasUpperCase = false;
            hasDigitCharacter = false;
            hasSpecialCharacter = false;
            hasLowerCase = false;
            checkPassword(password);

            if(!hasUpperCase) {
                mMessage = "2";
                return false;
            }

            if(!hasDigitCharacter) {
                mMessage = "3";
                return false;
            }

            if(!hasSpecialCharacter) {
                mMessage = "4";
                return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Each character lands in at most one bucket: digit is tested first, then upper-case, then
     * lower-case.
     */
    protected void checkPassword(String pwd){
        int countUpper = 0;
        int countDigit = 0;
        int countLower = 0;

        for(int i = 0; i < pwd.length(); i++){
            char ch = pwd.charAt(i);
            if(Character.isDigit(ch)) {
                countDigit++;
                hasDigitCharacter = true;
            }
            else if(Character.isUpperCase(ch)) {
                countUpper++;
                hasUpperCase = true;
            }
            else if(Character.isLowerCase(ch)){
                countLower++;
                hasLowerCase = true;
            }
        }

        // any character that is not a digit, upper- or lower-case letter counts as special
        int otherCount = countDigit + countUpper + countLower;
        // "Abc12345" gives 5 digits, 1 upper and 2 lower, a sum of 8 equal to its length, so no
        // special character; "Abc1234!" sums to 7 of 8. Letters with no case, such as CJK
        // ideographs, also count as special.
        if(otherCount == pwd.length()) {
            hasSpecialCharacter = false;
        } else {
            hasSpecialCharacter = true;
        }
    }
}
