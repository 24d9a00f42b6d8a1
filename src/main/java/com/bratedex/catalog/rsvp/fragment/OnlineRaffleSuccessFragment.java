/*
 * Confirmation screen shown after an online raffle entry, built from an Entity passed under the
 * "order" argument. initView shows the voucher id and a message naming the release date, and wires
 * the done button to clear the fragments and then open the home page. The top close button only
 * goes back one page. initController does nothing, so all content comes from the passed data.
 */
package com.bratedex.catalog.rsvp.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.menu.top.MenuTop;

public class OnlineRaffleSuccessFragment extends BaseFragment {

    /**
     * Wraps the data in the argument bundle under the key "data".
     */
    public static OnlineRaffleSuccessFragment newInstance(BaseData data) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);

        OnlineRaffleSuccessFragment fragment = new OnlineRaffleSuccessFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        Object objEntry = getValueWithKey("order");
        // If "order" is missing or is not an Entity, no view is filled and the done button gets no
        // listener.
        if (objEntry != null && objEntry instanceof Entity) {
            Entity entry = (Entity) objEntry;
            String id = entry.getString("voucher");
            TextView tvID = (TextView) rootView.findViewById(R.id.tv_order_id);
            tvID.setText(id);

            String releaseDate = entry.getString("release_date");
            // The date is wrapped in strong tags and rendered with Html.fromHtml, so only the date
            // appears in bold.
            String message = "Selected entries will be announced on <strong>" + releaseDate + "</strong>";
            TextView tvMessage = (TextView) rootView.findViewById(R.id.tv_message);
            tvMessage.setText(Html.fromHtml(message));

            Button btnComplete = (Button) rootView.findViewById(R.id.btn_done);
            btnComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Manager.getInstance().clearFragment();
                    Manager.getInstance().openHomePage();
                }
            });
        }
    }

    @Override
    protected void initController() {

    }

    @Override
    protected void setupMenu() {
        MenuTop.getInstance().setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Manager.getInstance().backToPreviousPage();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_online_raffle_success;
    }

    @Override
    protected String getPageName() {
        return "OnlineRaffleSuccess";
    }
}
