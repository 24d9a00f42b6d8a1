/*
 * Payment form where the user picks an agent from the merchant's agent list and enters a name,
 * email and mobile number before payment starts. onCreateView binds the views and, when the list
 * holds exactly one agent, selects it without showing a dialog and locks the field through
 * AgentFieldDisabler. onClick routes the three clickable views: cancel goes back to payment
 * options, the agent field opens the picker, and generate validates input, copies it into the
 * shared sdk object and calls startPayment. selectedAgent links the picker to validation and stays
 * null until a list item is clicked.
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

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.adapters.AgentListAdapter;
import com.garrovo.my2c2psdk.callbacks.ActionCallback;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.model.Agent;
import com.garrovo.my2c2psdk.utils.DialogUtils;
import com.garrovo.my2c2psdk.utils.ValidationUtils;
import com.garrovo.my2c2psdk.utils.EditTextUtils;

import java.util.ArrayList;

public class CounterPaymentFragment
        extends PaymentFragment
        implements View.OnClickListener{
    private LinearLayout rootLayout;
    private TextView titleView;
    /**
     * Package-private so AgentFieldDisabler can disable it after auto-selection.
     */
    EditText agentInput;
    private EditText usernameInput;
    private EditText emailInput;
    private EditText mobileInput;

    private Button cancelButton;
    private Button generateButton;
    /**
     * Set only by the picker's item listener; null means no agent is chosen, which blocks generate
     * and makes onStart clear the field text.
     */
    private Agent selectedAgent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        ViewGroup mainContainer = (ViewGroup) inflater.inflate(
                R.layout.fragment_my2c2p_payment_counter,
                parent,
                false
        );

        rootLayout = mainContainer.findViewById(R.id.ll_root);
        titleView = mainContainer.findViewById(R.id.tv_fragment_title);
        titleView.setText(getResources().getString(
                R.string.my2c2pSDK_payment_type_counter
        ));

        // Must be bound before showAgentList runs below, because auto-selection writes the agent
        // name into this field.
        agentInput = mainContainer.findViewById(R.id.et_agent);

        usernameInput = mainContainer.findViewById(R.id.et_username);
        emailInput = mainContainer.findViewById(R.id.et_email);

        mobileInput = mainContainer.findViewById(R.id.et_mobile_no);

        cancelButton = mainContainer.findViewById(R.id.btn_cancel);
        generateButton = mainContainer.findViewById(R.id.btn_generate_slip);

        cancelButton.setOnClickListener(this);
        generateButton.setOnClickListener(this);
        agentInput.setOnClickListener(this);

        // With exactly one agent, it is picked without a dialog and the field is disabled; with a
        // null list or any other size, the field stays enabled for a manual choice.
        ArrayList<Agent> agentList = merchantInfo.getOptions().getAgentList();
        if(agentList != null && agentList.size() == 1) {
            showAgentList(true, new AgentFieldDisabler(this));
        } else {
            agentInput.setEnabled(true);
        }

        return mainContainer;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears leftover text when no agent has been chosen, so the field never shows a name that
        // selectedAgent doesn't back.
        if(agentInput != null && selectedAgent == null) {
            agentInput.setText("");
        }
    }

    @Override
    public void onDestroy() {
        // Drops view and selection references so the destroyed fragment no longer holds its view
        // tree.
        rootLayout = null;
        cancelButton = null;
        generateButton = null;
        titleView = null;
        agentInput = null;
        usernameInput = null;
        emailInput = null;
        mobileInput = null;
        selectedAgent = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the shared sdk request for this channel before any payment is built;
        // PaymentResponseHandler later copies sdk.version into responses on this channel that lack
        // one.
        sdk.version = String.valueOf(9.4);
        sdk.paymentChannel = My2c2pSDK.PaymentChannel.ONE_TWO_THREE;
    }

    @Override
    public void onClick(View view) {
        // Pulls focus off whichever input had it before acting on the click.
        rootLayout.requestFocus();
        if(view == cancelButton) {
            // Calls the inherited resetInquiry before handing control back to the activity's
            // payment option screen.
            resetInquiry();
            ((My3DSActivity) getActivity()).proceedToPaymentOptions();
        } else if(view == agentInput) {
            showAgentList(false, null);
        } else if(view == generateButton) {
            // Checks run in order and stop at the first failure, so one click reports one problem
            // and focuses that field; the mobile number is not checked here.
            String error = null;
            boolean isValid = false;
            if(selectedAgent == null) {
                error = getResources().getString(R.string.my2c2pSDK_counter_empty_agent);
                agentInput.requestFocus();
            } else if(usernameInput.getText().toString().isEmpty()) {
                error = getResources().getString(R.string.my2c2pSDK_counter_username_empty);
                usernameInput.requestFocus();
            } else if(ValidationUtils.isInvalidName(usernameInput.getText().toString())) {
                error = getResources().getString(R.string.my2c2pSDK_err_invalid_name);
                usernameInput.requestFocus();
            } else if(emailInput.getText().toString().isEmpty()) {
                error = getResources().getString(R.string.my2c2pSDK_counter_email_empty);
                emailInput.requestFocus();
            } else if(!ValidationUtils.isValidEmail(emailInput.getText().toString())) {
                error = getResources().getString(R.string.my2c2pSDK_counter_email_invalid);
                emailInput.requestFocus();
            }
            if(error != null) {
                DialogUtils.showToast(getActivity(), error);
            } else {
                isValid = true;
            }
            if(isValid) {
                // Inputs reach the shared sdk object only after the local checks pass; the
                // inherited validateRequest then decides, and if it fails the inherited
                // errorMessage is shown instead of starting payment.
                sdk.agentCode = selectedAgent.getCode();
                sdk.cardHolderName = EditTextUtils.getText(usernameInput);
                sdk.cardHolderEmail = EditTextUtils.getText(emailInput);
                sdk.mobileNo = EditTextUtils.getText(mobileInput);

                if(validateRequest()) {
                    startPayment();
                } else {
                    DialogUtils.showToast(getActivity(), errorMessage);
                }
            }
        }
    }

    /**
     * Builds the agent picker dialog over the merchant's agent list. With autoSelectSingle true
     * the dialog is never shown: a click on row 0 is simulated instead, which runs the same
     * listener as a real tap, so selectedAgent, the field text and the callback behave exactly as
     * for a manual choice.
     */
    private void showAgentList(boolean autoSelectSingle, final ActionCallback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

        View container = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_my2c2p_payment_installment_option_droplist,
                null,
                false
        );
        ListView droplist = container.findViewById(R.id.list_installment_option);
        AgentListAdapter adapter = new AgentListAdapter(
                getActivity(),
                merchantInfo.getOptions().getAgentList()
        );

        droplist.setAdapter(adapter);
        droplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position indexes the same list the adapter was built from, so the clicked row
                // maps to the stored agent.
                selectedAgent = merchantInfo.getOptions().getAgentList().get(position);
                agentInput.setText(selectedAgent.getName());
                // Also runs on the auto-select path, where the dialog was never shown.
                dialog.dismiss();
                if(callback != null) {
                    callback.disableInput();
                }
            }
        });
        droplist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dialog.setView(container);

        if(autoSelectSingle) {
            try {
                // performItemClick needs a row view, so one is built directly from the adapter
                // because the list was never laid out; any exception is swallowed and leaves
                // selectedAgent null.
                View v = droplist.getAdapter().getView(0, null, null);
                droplist.performItemClick(v, 0, 0);
            } catch (Exception ex) {
                //ignored
            }
        } else {
            dialog.show();
        }
    }

}
