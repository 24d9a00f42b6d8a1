/*
 * Declares one hook that receives the int position of a selected item.
 */
package com.bratedex.base.callback;

public interface NavigationStepCallback {
    void selectItem(int position);
}
