/*
 * Builds the cart's vertical list of line items by inflating a layout and binding its RecyclerView
 * to a new QuoteItemsAdapter given the list passed at construction. mContext must be set before
 * createView, since both the inflater and the layout manager use it.
 */
package com.bratedex.checkout.cart.component;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.network.Entity;
import com.bratedex.checkout.cart.adapter.QuoteItemsAdapter;

import java.util.ArrayList;

public class QuoteItemsComponent extends BaseComponent {

    protected RecyclerView rcvQuoteItems;
    protected ArrayList<Entity> mQuoteItems;

    public QuoteItemsComponent(ArrayList<Entity> quoteItems) {
        mQuoteItems = quoteItems;
    }

    @Override
    public View createView() {
        // A null list yields no view at all, while an empty list still yields an empty list view.
        if (mQuoteItems == null) {
            return null;
        }
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_quote_items, null, false);
        rcvQuoteItems = rootView.findViewById(R.id.rcv_quote_items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvQuoteItems.setLayoutManager(layoutManager);
        QuoteItemsAdapter adapter = new QuoteItemsAdapter();
        adapter.setQuoteItems(mQuoteItems);
        rcvQuoteItems.setAdapter(adapter);
        return rootView;
    }
}
