/*
 * Base type: subclasses override validate and set mMessage, which callers read through getMessage
 * after a false result.
 */
package com.bratedex.base.validator;

public class Validator {

    protected String mMessage = "Cannot be empty";

    public boolean validate(Object object) {
        return false;
    }

    public String getMessage() {
        return mMessage;
    }

}
