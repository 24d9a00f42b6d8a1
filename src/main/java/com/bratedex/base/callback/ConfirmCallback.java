/*
 * Lets a confirm dialog report which of its two buttons was pressed.
 */
package com.bratedex.base.callback;

public interface ConfirmCallback {
    void negativeAction();

    void positiveAction();
}
