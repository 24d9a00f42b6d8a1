/*
 * Inflates two NumberPickers into an AlertDialog and reuses DatePickerDialog's listener type to
 * hand back the choice, so callers can plug in a listener written for a date dialog.
 */
package com.bratedex.custom;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bratedex.R;

import java.util.Calendar;

/**
 * Picks a month and a year, e.g. a card's expiry, starting at the current month and year. OK
 * reports them to the listener as onDateSet(null, year, month, 0) with month 1 to 12; Cancel
 * reports nothing.
 */
public class MonthYearPickerDialog extends DialogFragment {
    // Years offered: the current one and this many after it.
    protected static final int YEARS_AHEAD = 20;

    /**
     * Read only when OK is pressed, so it may be set after the dialog is shown; null makes OK act
     * like Cancel.
     */
    protected DatePickerDialog.OnDateSetListener mListener;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_month_year_picker, null, false);
        final NumberPicker npMonth = view.findViewById(R.id.np_month);
        npMonth.setMinValue(1);
        npMonth.setMaxValue(12);
        // Calendar.MONTH is zero-based.
        npMonth.setValue(calendar.get(Calendar.MONTH) + 1);

        final NumberPicker npYear = view.findViewById(R.id.np_year);
        // With current year Y the range is Y to Y + 20; earlier years cannot be chosen.
        npYear.setMinValue(year);
        npYear.setMaxValue(year + YEARS_AHEAD);
        npYear.setValue(year);

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            // Unlike DatePickerDialog, the month here is 1-based: March arrives as
                            // 3, not 2, and dayOfMonth is always 0, so a listener shared with a
                            // date dialog must tell the two apart.
                            mListener.onDateSet(null, npYear.getValue(), npMonth.getValue(), 0);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
