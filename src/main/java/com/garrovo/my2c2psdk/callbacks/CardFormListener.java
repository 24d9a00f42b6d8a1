package com.garrovo.my2c2psdk.callbacks;

/**
 * Marks a fragment that holds a card form (CardPaymentFragment).
 */
public interface CardFormListener {
}
