/*
 * Wraps a spinner ProgressDialog in a DialogFragment, with the message kept in the fragment's
 * arguments. When the fragment is recreated, onCreateDialog rebuilds the same dialog from them.
 */
package com.garrovo.my2c2psdk.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A spinner with a message that back and outside touches cannot close; the caller dismisses it
 * (DialogUtils.hideProgressDialog).
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        // This is set on the fragment, which applies it to the dialog it creates, so back does not
        // dismiss the spinner.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // requireArguments throws when the fragment was made without newInstance, since then it
        // has no arguments.
        dialog.setMessage(requireArguments().getString("message"));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
