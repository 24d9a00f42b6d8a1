package com.garrovo.my2c2psdk.callbacks;

/**
 * Told when a pick list has selected its entry by itself (a list of one). An implementation
 * overrides the step it needs; the other does nothing.
 */
public interface ActionCallback {

    /** The selection is done. */
    default void onComplete() {
    }

    /** The selection is done and the field needs no further input. */
    default void disableInput() {
    }
}
