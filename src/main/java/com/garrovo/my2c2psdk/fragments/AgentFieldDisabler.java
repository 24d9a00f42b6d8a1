/*
 * Callback the counter fragment hands to its agent picker; once the only agent has been
 * auto-selected, it disables the agent field so the choice can't be changed.
 */
package com.garrovo.my2c2psdk.fragments;

import com.garrovo.my2c2psdk.callbacks.ActionCallback;

class AgentFieldDisabler implements ActionCallback {
    final CounterPaymentFragment counter;

    AgentFieldDisabler(CounterPaymentFragment counterPaymentFragment) {
        counter = counterPaymentFragment;
    }

    @Override
    public void disableInput() {
        counter.agentInput.setEnabled(false);
    }
}
