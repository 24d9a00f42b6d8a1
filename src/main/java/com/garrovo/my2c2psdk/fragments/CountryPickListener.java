/*
 * Item listener for the country picker dialog: it copies the tapped country's name into the
 * owner's text field and its code into countryCode, then closes the dialog.
 */
package com.garrovo.my2c2psdk.fragments;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.garrovo.my2c2psdk.model.Country;

class CountryPickListener implements AdapterView.OnItemClickListener {
    final CountryPickFragment owner;
    final AlertDialog dialog;

    CountryPickListener(CountryPickFragment countryPickFragment, AlertDialog alertDialog) {
        owner = countryPickFragment;
        dialog = alertDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Index i maps directly into owner.countries; a null entry leaves the text and code
        // unchanged, but the dialog still closes.
        Country cachedPosition = owner.countries.get(i);
        if(cachedPosition != null) {
            owner.countryText.setText(cachedPosition.getName());
            owner.countryCode = cachedPosition.getCode();
        }
        dialog.dismiss();
    }
}
