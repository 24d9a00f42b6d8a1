/*
 * Backs a ListView of Bank objects with the platform's single-choice row, writing each bank's name
 * over ArrayAdapter's toString label on every reused row.
 */
package com.garrovo.my2c2psdk.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrovo.my2c2psdk.model.Bank;

import java.util.ArrayList;

/**
 * Single-choice list of the banks offering 123 bank payment, showing each one's name.
 */
public class BankListAdapter extends ArrayAdapter<Bank> {

    public BankListAdapter(Context context, ArrayList<Bank> items) {
        super(context, android.R.layout.simple_list_item_single_choice, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row root of simple_list_item_single_choice is a CheckedTextView, which makes the
        // cast valid and keeps the check mark.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
