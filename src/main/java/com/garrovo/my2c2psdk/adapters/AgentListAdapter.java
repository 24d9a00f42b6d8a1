/*
 * Backs a ListView of Agent objects with the platform's single-choice row layout, relabelling each
 * reused row with the agent's name instead of ArrayAdapter's default toString text.
 */
package com.garrovo.my2c2psdk.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrovo.my2c2psdk.model.Agent;

import java.util.ArrayList;

/**
 * Single-choice list of the 123 counter agents, showing each one's name.
 */
public class AgentListAdapter extends ArrayAdapter<Agent> {

    public AgentListAdapter(Context context, ArrayList<Agent> items) {
        super(context, android.R.layout.simple_list_item_single_choice, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of simple_list_item_single_choice is a CheckedTextView, so the cast holds and
        // the check mark survives the relabel.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
