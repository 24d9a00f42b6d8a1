/*
 * Confirmation screen after an RSVP, built entirely from a JSONObject passed as "rsvp_data".
 * initView adds one labelled row for each entry in its "attributes" array, fills in the voucher
 * number and a confirmation message, and binds a terms button and a done button. Each part is read
 * in its own try block, so a missing key only skips that part. The top bar reuses the title
 * RSVPFragment saved in TmpData, and pull-to-refresh is turned off.
 */
package com.bratedex.catalog.rsvp.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.component.LineComponent;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.catalog.rsvp.component.TermDialog;
import com.bratedex.common.TmpData;
import com.bratedex.common.Utils;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

import org.json.JSONArray;
import org.json.JSONObject;

public class RSVPSuccessFragment extends BaseFragment {

    protected LinearLayout llInfo;

    public static RSVPSuccessFragment newInstance(BaseData data) {
        RSVPSuccessFragment fragment = new RSVPSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        Object objRSVP = getValueWithKey("rsvp_data");
        // If rsvp_data is missing or is not a JSONObject, the screen stays unfilled and neither
        // button gets a listener.
        if (objRSVP != null && objRSVP instanceof JSONObject) {
            JSONObject json = (JSONObject) objRSVP;

            llInfo = (LinearLayout) rootView.findViewById(R.id.ll_info);
            if (json.has("attributes")) {
                // An entry that lacks label or value ends the loop, so the rows before it stay and
                // the rest are dropped.
                try {
                    JSONArray arrDetails = json.getJSONArray("attributes");
                    if (arrDetails != null && arrDetails.length() > 0) {
                        for (int i = 0; i < arrDetails.length(); i++) {
                            JSONObject objLabel = arrDetails.getJSONObject(i);
                            createRowInfo(objLabel.getString("label"), objLabel.getString("value"));
                        }
                    }
                } catch (Exception e) {
                }
            }

            TextView tvRSVPID = (TextView) rootView.findViewById(R.id.tv_rsvp_no);
            try {
                String rsvpID = json.getString("voucher");
                if (Utils.validateString(rsvpID)) {
                    tvRSVPID.setText(rsvpID);
                }
            } catch (Exception e) {
            }

            TextView tvMessage = (TextView) rootView.findViewById(R.id.tv_message);
            try {
                String rsvpName = json.getString("name");
                // The name is wrapped in strong tags so Html.fromHtml shows it in bold.
                String message = "Your reservation for the <strong>" + rsvpName + "</strong> is confirmed in your registered size and selected store location.";
                tvMessage.setText(Html.fromHtml(message));
            } catch (Exception e) {
            }

            try {
                // The terms button gets a listener only when the tern_of_condition key is present.
                final String voucherTerm = json.getString("tern_of_condition");
                Button btnVoucherTerm = (Button) rootView.findViewById(R.id.btn_voucher_term);
                btnVoucherTerm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showVoucherTerm(voucherTerm);
                    }
                });
            } catch (Exception e) {
            }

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

    protected void showVoucherTerm(String voucherTerm) {
        TermDialog dialog = new TermDialog(getActivity());
        dialog.setMessage("Voucher terms".toUpperCase());
        dialog.setContent(voucherTerm);
        dialog.show();

        // Set after show() so the dialog spans the full screen width and wraps its height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initController() {

    }

    @Override
    protected void initSwipeRefreshLayout() {
        super.initSwipeRefreshLayout();
        // Disabled after the base setup, so this screen cannot be pulled to refresh.
        mSwipeRefreshLayout.setEnabled(false);
    }

    /**
     * A divider line goes before each row, so n attributes add 2n views to llInfo, which initView
     * must already have set.
     */
    protected void createRowInfo(String label, String value) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_item_rsvp_success, null, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);

        // any size attribute is shown under a generic "Size" label
        if (label.toLowerCase().contains("size")) {
            tvTitle.setText("Size");
        } else {
            tvTitle.setText(label);
        }
        // Titles render in capitals; for example, "Shoe Size" is shown as "SIZE".
        tvTitle.setAllCaps(true);

        TextView tvValue = (TextView) view.findViewById(R.id.tv_value);
        tvValue.setText(value);

        LineComponent lineComponent = new LineComponent();
        llInfo.addView(lineComponent.createView());
        llInfo.addView(view);
    }

    @Override
    protected void setupMenu() {
        MenuBottom.getInstance().showMenu(false);

        // Uses the title showBasicInfo stored under rsvp_title_page; when it is absent, the
        // current title is left as it is.
        Object objTitlePage = TmpData.getInstance().get("rsvp_title_page");
        if (objTitlePage != null) {
            String titlePage = (String) objTitlePage;
            MenuTop.getInstance().setTitlePage(titlePage);
        }
        MenuTop.getInstance().enableBackButton(true);

        MenuTop.getInstance().setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Manager.getInstance().backToPreviousPage();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rsvp_success;
    }

    @Override
    protected String getPageName() {
        return "RSVPSuccessFragment";
    }
}
