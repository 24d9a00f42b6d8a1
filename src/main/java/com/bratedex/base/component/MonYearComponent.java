/*
 * Month-and-year picker field: tapping the component opens a month/year dialog, and the chosen
 * values are shown as "MM/YY" and returned as "MM/YYYY". The start values come from a preset
 * "year-month-..." string or the current calendar date. The field counts as valid only after the
 * user has picked a date in the dialog; a preset value is displayed but not marked validated.
 * getData, getValue and validate all show the warning while no pick has been made.
 */
package com.bratedex.base.component;

import android.app.DatePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.manager.Manager;
import com.bratedex.common.Utils;
import com.bratedex.custom.MonthYearPickerDialog;

import java.util.Calendar;

public class MonYearComponent extends InputComponent {

    protected int mYear, mMonth;
    protected TextView tvDate, tvWarning;
    protected MonthYearPickerDialog mDatePickerDialog;
    /**
     * Set only by the dialog listener; it gates getData and validate.
     */
    protected boolean isValidated = false;

    @Override
    public View createView() {

        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_month_year, null, false);

        tvWarning = (TextView) rootView.findViewById(R.id.tv_warning);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);

        if (Utils.validateString(mTitle)) {
            tvTitle.setText(mTitle);
        }

        tvDate = (TextView) rootView.findViewById(R.id.tv_date);

        // The date text is display-only; the click listener on the root view opens the picker.
        tvDate.setEnabled(false);

        if (Utils.validateString(mPlaceHolder)) {
            tvDate.setHint(mPlaceHolder);
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        initStartDate();
        // Must run in createView because showDatePicker uses the dialog without a null check.
        initDatePicketDialog();

        return rootView;
    }

    protected void initStartDate() {

        if (mValueSelected == null) {
            initStartDateDefault();
        } else {
            // Expects at least three dash-separated parts, for example "2024-05-01" gives year
            // 2024 and month 5; fewer parts fall back to the current date.
            String[] dates = ((String) mValueSelected).split("-");
            if (dates.length > 2) {
                mYear = Utils.convertStringToInt(dates[0]);
                mMonth = Utils.convertStringToInt(dates[1]);

                showDate();
            } else {
                initStartDateDefault();
            }

        }
    }

    protected void initStartDateDefault() {
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January yields 0 here.
        mMonth = calendar.get(Calendar.MONTH);
    }

    protected void initDatePicketDialog() {
        mDatePickerDialog = new MonthYearPickerDialog();
        mDatePickerDialog.setListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mYear = year;
                mMonth = month;
                // A pick is what makes the field valid; the callback receives true with no value.
                isValidated = true;

                showDate();

                if (mCallBack != null) {
                    mCallBack.onChanged(true, null);
                }
            }
        });
    }

    protected void showDatePicker() {
        mDatePickerDialog.show(Manager.getInstance().getFragmentManager(), "MonthYearPickerDialog");
    }

    protected void showDate() {

        String date = getDate();

        tvDate.setBackgroundResource(R.drawable.bg_input);

        tvDate.setText(date);

        // When the value came from a preset rather than a pick, the warning is shown alongside it.
        if (isValidated) {
            tvWarning.setVisibility(View.GONE);
        } else {
            tvWarning.setVisibility(View.VISIBLE);
        }
    }

    protected String getDate() {

        StringBuilder mStringBuilder = new StringBuilder();
        // Months below 10 get a leading zero; month 5, year 2024 displays "05/24", and the year
        // text is cut to its last two characters.
        if (mMonth > 9) {
            mStringBuilder.append(String.valueOf(mMonth));
        } else {
            mStringBuilder.append("0" + String.valueOf(mMonth));
        }
        mStringBuilder.append("/")
                .append(String.valueOf(mYear).substring(2));

        return mStringBuilder.toString();
    }

    @Override
    public String getValue() {

        Object object = getData();

        if (object != null) {
            return (String) object;
        }

        return null;
    }

    @Override
    public Object getData() {

        // No value is returned until the user has picked a date, and the warning is shown as a
        // side effect.
        if (!isValidated) {
            tvWarning.setVisibility(View.VISIBLE);

            return null;
        }

        tvWarning.setVisibility(View.GONE);

        StringBuilder mStringBuilder = new StringBuilder();
        if (mMonth > 9) {
            mStringBuilder.append(String.valueOf(mMonth));
        } else {
            mStringBuilder.append("0" + String.valueOf(mMonth));
        }
        // Unlike getDate the full year is kept: month 5, year 2024 gives "05/2024".
        mStringBuilder.append("/")
                .append(String.valueOf(mYear));

        return mStringBuilder.toString();
    }

    /**
     * Validate data input step
     */
    @Override
    public boolean validate() {
        if (!isValidated) {
            tvWarning.setVisibility(View.VISIBLE);
        }
        return isValidated;
    }
}
