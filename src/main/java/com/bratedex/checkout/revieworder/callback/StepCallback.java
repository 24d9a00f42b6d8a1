/*
 * Lets a checkout step ask for the next action and report whether its input is complete.
 */
package com.bratedex.checkout.revieworder.callback;

public interface StepCallback {
    void nextAction();
    void inputComplete(boolean isComplete, int step);
}
