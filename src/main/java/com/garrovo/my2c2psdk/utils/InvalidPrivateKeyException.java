/*
 * Checked exception carrying a message and an optional error code; getCode returns null when the
 * one-argument constructor was used.
 */
package com.garrovo.my2c2psdk.utils;

public class InvalidPrivateKeyException extends Exception {
    private String errorCode;

    public String getCode(){
        return errorCode;
    }

    public InvalidPrivateKeyException(String message) {
        super(message);
    }

    public InvalidPrivateKeyException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
