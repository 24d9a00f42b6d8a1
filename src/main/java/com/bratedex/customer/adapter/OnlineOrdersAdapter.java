/*
 * Binds online orders into a RecyclerView list and opens an order's detail screen when a row is
 * tapped. The list is typed as Entity, but each element is cast to Order, so setOrders must supply
 * Order instances before the adapter is queried. Each row shows a reformatted creation date with
 * the order number, the item count with a singular or plural label, and the grand total through
 * Utils.formatPrice. It also shows a status badge whose text comes from convertStatus and whose
 * background sets shipped orders apart from all others.
 */
package com.bratedex.customer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratedex.R;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.checkout.revieworder.entity.Order;
import com.bratedex.common.Utils;

import java.util.ArrayList;

public class OnlineOrdersAdapter extends RecyclerView.Adapter<OnlineOrdersAdapter.Holder> {
    protected ArrayList<Entity> mOrders;

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_online_orders, null, false);
        return new Holder(convertView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Order order = (Order) mOrders.get(position);
        String orderDatePurchases = order.getCreatedAt();
        String[] parts = orderDatePurchases.split(" ");
        // Same date handling as the in-store adapter: everything after the first space is dropped,
        // and getFormattedDate turns year-month-day into month/day/year.
        orderDatePurchases = parts[0];//Get Only Date

        String orderNumber = order.getIncrementId();
        String dateOrderNumber = getFormattedDate(orderDatePurchases)+" - #"+orderNumber;
        holder.tvDateOrderNumber.setText(dateOrderNumber);

        String qtyItem = order.getTotalQtyOrdered();
        holder.tvQtyItem.setText(qtyItem);
        // Only a count above 1 gets the plural label. A count Integer.parseInt rejects, such as
        // one with a decimal part, becomes 0 and shows "item".
        if (Utils.convertStringToInt(qtyItem) > 1){
            holder.tvTitleItems.setText("items");
        }else {
            holder.tvTitleItems.setText("item");
        }

        String grandTotal = order.getGrandTotal();
        holder.tvTotal.setText(Utils.formatPrice(grandTotal));

        String status = order.getStatus();
        // Only the exact status "shipped" gets the go-to-cart background; every other status,
        // including unknown ones, gets the processing background.
        if (status.equals("shipped")) {
            holder.tvStatus.setBackgroundResource(R.drawable.bg_button_go_to_cart);
        } else {
            holder.tvStatus.setBackgroundResource(R.drawable.bg_status_processing);
        }
        holder.tvStatus.setText(convertStatus(status));

        // A new listener is set on each bind, so a recycled row opens the order it currently
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewOrderDetail(order);
            }
        });
    }

    /**
     * Maps raw status codes to display labels; any code not listed yields an empty label, and a
     * null status would fail at the switch.
     */
    protected String convertStatus(String status) {
        switch (status) {
            case "canceled":
                return "Canceled";
            case "closed":
                return "Closed";
            case "complete":
                return "Complete";
            case "fraud":
                return "Suspected Fraud";
            case "holded":
                return "On Hold";
            case "invoiced":
                return "Payment Received";
            case "paypal_canceled_reversal":
                return "PayPal Canceled Reversal";
            case "paypal_reversed":
                return "PayPal Reversed";
            case "pending":
                return "Pending";
            case "pending_payment":
                return "Pending Payment";
            case "pending_paypal":
                return "Pending PayPal";
            case "processing":
                return "Processing";
            case "shipped":
                return "Shipped";
            default:
                return "";
        }
    }

    /**
     * Same rule as in the in-store adapter: three or more dash parts are reordered to
     * month/day/year, otherwise the input is returned unchanged.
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

    /**
     * Navigation goes through Manager; subclasses can override this to change what a tap does.
     */
    protected void viewOrderDetail(Order order) {
        Manager.getInstance().openOnlineOrderDetailFragment(order);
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
        TextView tvQtyItem;
        TextView tvTotal;
        TextView tvTitleItems;
        TextView tvStatus;

        public Holder(View itemView) {
            super(itemView);
            tvDateOrderNumber = (TextView) itemView.findViewById(R.id.tv_date_order_number);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            tvQtyItem = (TextView) itemView.findViewById(R.id.tv_qty_items);
            tvTotal = (TextView) itemView.findViewById(R.id.tv_total);
            tvTitleItems = (TextView) itemView.findViewById(R.id.tv_title_items);
        }
    }
}
