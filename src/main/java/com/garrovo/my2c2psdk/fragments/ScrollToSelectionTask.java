/*
 * Runnable that scrolls a list to the owner's selectedPosition, which is read when it runs rather
 * than when it is created, so it uses the latest selection.
 */
package com.garrovo.my2c2psdk.fragments;

import android.widget.ListView;

class ScrollToSelectionTask implements Runnable{
    final CountryPickFragment owner;
    final ListView listView;

    ScrollToSelectionTask(CountryPickFragment countryPickFragment, ListView listView) {
        owner = countryPickFragment;
        this.listView = listView;
    }

    @Override
    public void run() {
        listView.setSelection(owner.selectedPosition);
    }
}
