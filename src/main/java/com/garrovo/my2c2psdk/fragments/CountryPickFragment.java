/*
 * Turns a plain TextView into a country picker: onCreateView returns the view with this fragment
 * as its click listener, and each click builds a fresh list dialog from countries. The click finds
 * the index whose code equals countryCode and keeps it in selectedPosition for
 * ScrollToSelectionTask. It hands this fragment and the dialog to CountryPickListener as the
 * row-click handler.
 */
package com.garrovo.my2c2psdk.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrovo.my2c2psdk.model.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * A country field: tapping it opens the list of countries scrolled to the current choice;
 * picking one shows its name and keeps its code in countryCode.
 */
public class CountryPickFragment extends Fragment implements View.OnClickListener {
    List<Country> countries = Country.COUNTRIES;
    String countryCode;
    TextView countryText;
    int selectedPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        countryText = new TextView(getActivity());
        countryText.setOnClickListener(this);
        return countryText;
    }

    @Override
    public void onClick(View view) {
        List<String> names = new ArrayList<>();
        // This is reset on every open, so with no countryCode, or a code not in the list, the
        // dialog starts at the first entry (index 0).
        selectedPosition = 0;
        for (int i = 0; i < countries.size(); i++) {
            names.add(countries.get(i).getName());
            if (countries.get(i).getCode().equals(countryCode)) {
                selectedPosition = i;
            }
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(listView).create();
        listView.setOnItemClickListener(new CountryPickListener(this, dialog));
        dialog.show();
        // The scroll is posted rather than run at once, so it runs on a later pass of the main
        // thread, after show has put the list on screen.
        listView.post(new ScrollToSelectionTask(this, listView));
    }
}
