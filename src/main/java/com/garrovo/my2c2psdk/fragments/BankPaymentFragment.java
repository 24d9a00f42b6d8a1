/*
 * Collects a bank-agent payment: the user picks an agent bank, then one of that bank's payment
 * channels, then enters a name, an email and a mobile number. onCreate sets the shared sdk fields
 * for this payment type, and onCreateView binds the views and auto-selects the bank when the
 * merchant offers exactly one. Picking a bank clears any earlier channel and then calls
 * autoSelectChannel, which picks the channel automatically when the bank has only one. Generate
 * slip checks the inputs in a fixed order and copies them into sdk. It then passes control to
 * PaymentFragment's validateRequest and startPayment.
 */
package com.garrovo.my2c2psdk.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.adapters.BankChannelAdapter;
import com.garrovo.my2c2psdk.adapters.BankListAdapter;
import com.garrovo.my2c2psdk.callbacks.ActionCallback;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.model.Bank;
import com.garrovo.my2c2psdk.model.Channels;
import com.garrovo.my2c2psdk.utils.DialogUtils;
import com.garrovo.my2c2psdk.utils.ValidationUtils;
import com.garrovo.my2c2psdk.utils.EditTextUtils;

import java.util.ArrayList;

public class BankPaymentFragment extends PaymentFragment implements View.OnClickListener {
    private LinearLayout rootLayout;
    private Button cancelButton;
    private Button generateSlipButton;
    private TextView titleView;
    EditText bankInput;
    private EditText usernameInput;
    private EditText emailInput;
    private EditText mobileInput;
    EditText paymentMethodInput;
    /**
     * Set only by the bank list's item click. While it is null the channel dialog refuses to open,
     * and onStart clears any text left in the bank field.
     */
    private Bank selectedBank;
    /**
     * Reset to null every time a bank is picked, so a channel always belongs to selectedBank.
     */
    private Channels selectedChannel;

    // A bank offering a single channel gets that channel selected automatically.
    static void autoSelectChannel(BankPaymentFragment fragment) {
        Bank bank = fragment.selectedBank;
        // With exactly one channel the channel dialog is built but never shown, and row 0 is
        // clicked for the user. With a null bank, a null channel list or several channels, the
        // payment method field is enabled for a manual choice.
        if (bank != null && bank.getChannels() != null && fragment.selectedBank.getChannels().size() == 1) {
            fragment.showInstallmentDialog(true, new ChannelListLoadListener(fragment));
        } else {
            fragment.paymentMethodInput.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Takes focus off whichever field holds it before any action runs.
        rootLayout.requestFocus();
        if (v == cancelButton) {
            resetInquiry();
            ((My3DSActivity) getActivity()).proceedToPaymentOptions();
        } else if (v == bankInput) {
            showBankDialog(false, null);
        } else if (v == paymentMethodInput) {
            showInstallmentDialog(false, null);
        } else if (v == generateSlipButton) {
            // Checks run in order and only the first failure is reported, with focus moved to the
            // field at fault. For example, with a bank and a channel chosen but an empty name, the
            // user sees the empty-username message and the name field gains focus. The email
            // checks are never reached.
            String msg = null;
            if (selectedBank == null) {
                msg = getResources().getString(R.string.my2c2pSDK_bank_empty_bank_agent);
            } else if (selectedChannel == null) {
                msg = getResources().getString(R.string.my2c2pSDK_bank_empty_payment_method);
            } else if (usernameInput.getText().toString().isEmpty()) {
                msg = getResources().getString(R.string.my2c2pSDK_bank_username_empty);
                usernameInput.requestFocus();
            } else if (ValidationUtils.isInvalidName(usernameInput.getText().toString())) {
                msg = getResources().getString(R.string.my2c2pSDK_err_invalid_name);
                usernameInput.requestFocus();
            } else if (emailInput.getText().toString().isEmpty()) {
                msg = getResources().getString(R.string.my2c2pSDK_bank_email_empty);
                emailInput.requestFocus();
            } else if (!ValidationUtils.isValidEmail((Object) emailInput.getText().toString())) {
                msg = getResources().getString(R.string.my2c2pSDK_bank_email_invalid);
                emailInput.requestFocus();
            }
            boolean isValid = msg == null;
            if (!isValid) {
                DialogUtils.showToast(getActivity(), msg);
            }
            if (isValid) {
                // Values reach the shared sdk object only after every local check passes.
                // validateRequest then checks the whole request and leaves its own errorMessage,
                // which is shown on failure.
                sdk.agentCode = selectedBank.getCode();
                sdk.channelCode = selectedChannel.getCode();
                sdk.cardHolderName = EditTextUtils.getText(usernameInput);
                sdk.cardHolderEmail = EditTextUtils.getText(emailInput);
                sdk.mobileNo = EditTextUtils.getText(mobileInput);
                if (validateRequest()) {
                    startPayment();
                } else {
                    DialogUtils.showToast(getActivity(), errorMessage);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // String.valueOf(9.4) stores the text "9.4".
        sdk.version = String.valueOf(9.4);
        sdk.paymentChannel = My2c2pSDK.PaymentChannel.ONE_TWO_THREE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_my2c2p_payment_bank, container, false);
        this.rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
        this.cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        this.generateSlipButton = (Button) view.findViewById(R.id.btn_generate_slip);
        this.bankInput = (EditText) view.findViewById(R.id.et_bank);
        this.paymentMethodInput = (EditText) view.findViewById(R.id.et_payment_method);
        this.usernameInput = (EditText) view.findViewById(R.id.et_username);
        this.emailInput = (EditText) view.findViewById(R.id.et_email);
        this.mobileInput = (EditText) view.findViewById(R.id.et_mobile_no);
        this.titleView = (TextView) view.findViewById(R.id.tv_fragment_title);
        this.titleView.setText(getResources().getString(R.string.my2c2pSDK_payment_type_bank));
        this.cancelButton.setOnClickListener(this);
        this.generateSlipButton.setOnClickListener(this);
        this.bankInput.setOnClickListener(this);
        this.paymentMethodInput.setOnClickListener(this);
        // Only a list with exactly one bank is auto-selected. A null list, an empty list or a list
        // of several banks leaves the field enabled and nothing chosen.
        ArrayList<Bank> agentBankList = this.merchantInfo.getOptions().getAgentBankList();
        if (agentBankList != null && agentBankList.size() == 1) {
            showBankDialog(true, new BankListLoadListener(this));
        } else {
            this.bankInput.setEnabled(true);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        this.rootLayout = null;
        this.cancelButton = null;
        this.generateSlipButton = null;
        this.titleView = null;
        this.paymentMethodInput = null;
        this.bankInput = null;
        this.usernameInput = null;
        this.emailInput = null;
        this.mobileInput = null;
        this.selectedBank = null;
        this.selectedChannel = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On return to the fragment, text in the bank field is cleared whenever no bank is
        // actually selected, and the same applies to the payment method field with the channel.
        if (!(this.bankInput == null || this.selectedBank != null || this.bankInput == null)) {
            this.bankInput.setText("");
        }
        if (!(this.paymentMethodInput == null || this.selectedChannel != null || this.paymentMethodInput == null)) {
            this.paymentMethodInput.setText("");
        }
    }

    private void showInstallmentDialog(boolean autoSelect, final ActionCallback callback) {
        if (selectedBank == null) {
            // Toast duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(getActivity(), getResources().getString(R.string.my2c2pSDK_bank_empty_bank_agent), 1).show();
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_my2c2p_payment_installment_option_droplist, null, false);
        ListView listView = (ListView) view.findViewById(R.id.list_installment_option);
        listView.setAdapter(new BankChannelAdapter(getActivity(), selectedBank.getChannels()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The position indexes the same channel list the adapter was built from, so the
                // clicked row and the stored channel match.
                selectedChannel = (Channels) selectedBank.getChannels().get(position);
                paymentMethodInput.setText(selectedChannel.getName());
                dialog.dismiss();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        // Choice mode 1 is ListView.CHOICE_MODE_SINGLE.
        listView.setChoiceMode(1);
        dialog.setView(view);
        if (autoSelect) {
            try {
                // performItemClick runs the item listener above at once for position 0. The
                // channel is stored, the unshown dialog is dismissed and the callback runs, all
                // without the user seeing a list.
                listView.performItemClick(listView.getAdapter().getView(0, null, null), 0, 0L);
            } catch (Exception e) {
                // Automatic selection is best effort; the field stays for manual choice.
            }
        } else {
            dialog.show();
        }
    }

    private void showBankDialog(boolean autoSelect, final ActionCallback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_my2c2p_payment_installment_option_droplist, null, false);
        ListView listView = (ListView) view.findViewById(R.id.list_installment_option);
        listView.setAdapter(new BankListAdapter(getActivity(), this.merchantInfo.getOptions().getAgentBankList()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Reads the merchant's agent bank list again by position, so it has to be the same
                // list the adapter was given.
                selectedBank = (Bank) merchantInfo.getOptions().getAgentBankList().get(position);
                bankInput.setText(selectedBank.getName());
                // Clearing the channel stops a channel of the previous bank from being sent with
                // the new one.
                paymentMethodInput.setText("");
                selectedChannel = null;
                // Runs before this dialog is dismissed. It may open and auto-click the channel
                // list, which runs that list's own callback first.
                autoSelectChannel(BankPaymentFragment.this);
                dialog.dismiss();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        listView.setChoiceMode(1);
        dialog.setView(view);
        if (autoSelect) {
            try {
                listView.performItemClick(listView.getAdapter().getView(0, null, null), 0, 0L);
            } catch (Exception e) {
                // Automatic selection is best effort; the field stays for manual choice.
            }
        } else {
            dialog.show();
        }
    }
}
