/*
 * Declares two hooks: one takes a title string, one a selected value string.
 */
package com.bratedex.base.callback;

public interface DropdownDialogCallback {
    void updateTitle(String title);

    void selectItemData(String value);
}
