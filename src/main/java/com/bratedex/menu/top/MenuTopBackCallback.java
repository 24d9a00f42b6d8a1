/*
 * Lets a screen replace the toolbar back arrow's default navigation.
 */
package com.bratedex.menu.top;

public interface MenuTopBackCallback {
    void backAction();
}
