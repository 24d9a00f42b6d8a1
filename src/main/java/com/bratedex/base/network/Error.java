/*
 * Carries a failed request's status code, message and field name, and fills the field name into
 * the message when it is read.
 */
package com.bratedex.base.network;

/**
 * A failed request as handed to ModelFailCallBack: the HTTP status code and the server's message.
 * Model fills it from an error body {"message": ..., "parameters": {"fieldName": ...}}.
 */
public class Error {
    protected int mCode;
    protected String mMessage;
    protected String mFieldName;

    public void setCode(int code) {
        this.mCode = code;
    }

    /**
     * The server writes the field into the message as the placeholder %fieldName, e.g.
     * "%fieldName is a required field." with fieldName "email" gives "email is a required field.".
     * Without a field name the message is returned as it came.
     */
    public String getMessage() {
        // Both must be set: a null message stays null and the field name is then ignored. Every
        // %fieldName in the message is replaced.
        if (mMessage != null && mFieldName != null) {
            return mMessage.replace("%fieldName", mFieldName);
        }
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setFieldName(String fieldName) {
        this.mFieldName = fieldName;
    }
}
