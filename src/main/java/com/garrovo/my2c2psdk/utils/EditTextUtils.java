/*
 * Both helpers read an EditText's current text trimmed of surrounding whitespace, so the form
 * logic sees "  42 " as "42" and a blank field as empty.
 */
package com.garrovo.my2c2psdk.utils;

import android.widget.EditText;

/**
 * Reads the payer's input from the form fields.
 */
public class EditTextUtils {

    /**
     * The field's text without leading or trailing spaces.
     */
    public static String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * True when the field holds nothing but spaces.
     */
    public static boolean isEmpty(EditText editText) {
        return getText(editText).isEmpty();
    }
}
