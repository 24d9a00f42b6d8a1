/*
 * Binds in-store purchase rows, held as generic Entity objects with string fields, into a
 * RecyclerView list. setOrders must supply the list before the adapter is queried, because
 * getItemCount and onBindViewHolder read mOrders directly. Each row joins a reformatted purchase
 * date with the receipt number and shows the quantity, item code, store name and a total formatted
 * by Utils.formatPrice.
 */
package com.bratedex.customer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratedex.R;
import com.bratedex.base.network.Entity;
import com.bratedex.common.Utils;

import java.util.ArrayList;

public class InStorePurchasesAdapter extends RecyclerView.Adapter<InStorePurchasesAdapter.Holder> {
    protected ArrayList<Entity> mOrders;

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_instore_purchases, null, false);
        return new Holder(convertView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Entity order = mOrders.get(position);
        String orderDatePurchases = order.getString("createddt");
        // Keeps only the part before the first space, so a value shaped like "YYYY-MM-DD hh:mm:ss"
        // becomes "YYYY-MM-DD" before reformatting.
        String[] parts = orderDatePurchases.split(" ");
        orderDatePurchases = parts[0]; //Get Only Date

        String orderNumber = order.getString("rcptno");
        // Produces text of the form "MM/DD/YYYY - #" followed by the receipt number.
        String dateOrderNumber = getFormattedDate(orderDatePurchases)+" - #"+orderNumber;
        holder.tvDateOrderNumber.setText(dateOrderNumber);

        String qtyOrder = order.getString("totalqtysold");
        holder.tvQty.setText(qtyOrder);

        String alu = order.getString("alu");
        holder.tvSku.setText(alu);

        String total = order.getString("rcpttotal");
        holder.tvTotal.setText(Utils.formatPrice(total));

        String store_name = order.getString("storename");
        holder.tvStoreName.setText(store_name);
    }

    /**
     * Reorders a dash-separated year-month-day into month/day/year. With fewer than three parts
     * the input is returned unchanged, and any parts after the third are dropped.
     */
    public String getFormattedDate(String date){
        String strInputDate = date;
        String[] parts = strInputDate.split("-");
        if (parts.length > 2){
            String year = parts[0];
            String mon = parts[1];
            String day = parts[2];

            String strOutputDate = mon+"/"+day+"/"+year;
            return strOutputDate;
        }
        return date;
    }

    @Override
    public int getItemCount() {
        return mOrders.size();
    }

    public void setOrders(ArrayList<Entity> orders) {
        this.mOrders = orders;
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView tvDateOrderNumber;
        TextView tvQty;
        TextView tvSku;
        TextView tvStoreName;
        TextView tvTotal;

        public Holder(View itemView) {
            super(itemView);
            tvDateOrderNumber = (TextView) itemView.findViewById(R.id.tv_date_order_number);
            tvQty = (TextView) itemView.findViewById(R.id.tv_qty);
            tvSku = (TextView) itemView.findViewById(R.id.tv_sku);
            tvTotal = (TextView) itemView.findViewById(R.id.tv_total);
            tvStoreName = (TextView) itemView.findViewById(R.id.tv_store_name);
        }
    }
}
