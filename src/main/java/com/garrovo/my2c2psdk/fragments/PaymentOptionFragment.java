/*
 * Lists the merchant's payment options and swaps in the form fragment for the one chosen, through
 * My3DSActivity.replaceFragmentSlideRight. paymentType turns each option code into a
 * PaymentTypeInfo carrying its title and a ready form with arguments. The entries in paymentTypes
 * supply both the rows' titles and the click targets, so a row position indexes straight into
 * them. showPaymentOptions can run before the view exists, so the list is drawn by whichever of it
 * and onCreateView comes second. listView is nulled in onDestroyView so that a call while no view
 * exists only fills paymentTypes.
 */
package com.garrovo.my2c2psdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.model.MerchantPaymentOption;
import com.garrovo.my2c2psdk.model.PaymentTypeInfo;
import com.garrovo.my2c2psdk.utils.ChannelUtils;

import java.util.ArrayList;

/**
 * The payment UI's list of payment options. Tapping one opens its form: "BANK" and "COUNTER" the
 * two 123 forms, a redirect wallet's channel name the ThirdPartyRedirectFragment; other codes
 * have no form here and are not listed.
 */
public class PaymentOptionFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * This is rebuilt on each showPaymentOptions and kept in the same order as the rows shown,
     * which onItemClick relies on.
     */
    private final ArrayList<PaymentTypeInfo> paymentTypes = new ArrayList<>();
    private ListView listView;

    /** A list shown again (after a form's cancel) takes the options already loaded. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be My3DSActivity. A null option set means none are loaded
        // yet, and the list stays empty until showPaymentOptions runs.
        MerchantPaymentOption loaded = ((My3DSActivity) getActivity()).getPaymentOption();
        if (loaded != null) {
            showPaymentOptions(loaded.getPaymentOptionList(), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.layout_my2c2p_payment_installment_option_droplist, container, false);
        listView.setOnItemClickListener(this);
        showList();
        return listView;
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }

    /**
     * Lists the options. With openSingleOption and exactly one option its form opens at once, as
     * there is nothing to choose.
     */
    public void showPaymentOptions(ArrayList<String> options, boolean openSingleOption) {
        // Clearing first makes repeated calls replace the entries rather than append to them.
        // Codes for which paymentType builds no form are dropped.
        paymentTypes.clear();
        for (String code : options) {
            PaymentTypeInfo info = paymentType(code);
            if (info != null) {
                paymentTypes.add(info);
            }
        }
        // Only the kept options count. For example, ["BANK", "XYZ"], where XYZ matches no redirect
        // channel, keeps just BANK, so with openSingleOption true the bank form opens and the list
        // is never shown.
        if (openSingleOption && paymentTypes.size() == 1) {
            ((My3DSActivity) getActivity()).replaceFragmentSlideRight(paymentTypes.get(0).getFragment());
        } else {
            showList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((My3DSActivity) getActivity()).replaceFragmentSlideRight(paymentTypes.get(position).getFragment());
    }

    private void showList() {
        if (listView == null) {
            return; // onCreateView shows the list once the view exists
        }
        ArrayList<String> titles = new ArrayList<>();
        for (PaymentTypeInfo info : paymentTypes) {
            titles.add(info.getPaymentTypeTitle());
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
    }

    private PaymentTypeInfo paymentType(String code) {
        // The SDK parcel is read from this fragment's arguments for every code and passed on to
        // the form under the same key.
        My2c2pSDK sdk = getArguments().getParcelable("My2c2pSDK");
        Fragment form = null;
        // For a channel code the raw code itself stays the title.
        String title = code;
        if ("BANK".equals(code)) {
            title = getString(R.string.my2c2pSDK_payment_type_bank);
            form = new BankPaymentFragment();
        } else if ("COUNTER".equals(code)) {
            title = getString(R.string.my2c2pSDK_payment_type_counter);
            form = new CounterPaymentFragment();
        } else {
            // Every channel is checked without an early exit. Only one whose channel name equals
            // the code and that ChannelUtils.requiresInquiry accepts gets a redirect form, so any
            // other code returns null below.
            for (My2c2pSDK.PaymentChannel channel : My2c2pSDK.PaymentChannel.values()) {
                if (channel.getChannelName().equals(code) && ChannelUtils.requiresInquiry(channel)) {
                    form = ThirdPartyRedirectFragment.newInstance(sdk, title, channel);
                }
            }
        }
        if (form == null) {
            return null;
        }
        // A form that already has arguments keeps them; otherwise it gets the SDK and the title
        // under "My2c2pSDK" and "PaymentTypeTitle".
        if (form.getArguments() == null) {
            Bundle args = new Bundle();
            args.putParcelable("My2c2pSDK", sdk);
            args.putString("PaymentTypeTitle", title);
            form.setArguments(args);
        }
        PaymentTypeInfo info = new PaymentTypeInfo();
        info.setPaymentTypeTitle(title);
        info.setFragment(form);
        info.setContainPaymentLayout(true);
        return info;
    }
}
