/*
 * Date input that shows a day/month/year text and opens a spinner-style picker dialog when tapped.
 * createView seeds year, month and day from a preset dash-separated year-month-day string or from
 * today, then builds the dialog with those numbers. Month is kept 1-based here and shifted to the
 * picker's 0-based month when passed in and read back. Picking a date updates the text and the
 * dialog title, and only the first pick reaches the callback. getData stays null until a date is
 * picked and then gives month/day/year.
 */
package com.bratedex.base.component;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ibotta.android.support.pickerdialogs.SupportedDatePickerDialog;
import com.bratedex.R;
import com.bratedex.base.manager.Manager;
import com.bratedex.common.Utils;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;

public class DateComponent extends InputComponent {

    protected TextView tvDate;
    protected int mYear;
    protected int mMonth;
    protected int mDay;
    protected SupportedDatePickerDialog mDatePickerDialog;
    /**
     * Set on the first pick and never reset; gates both the one-time callback and getData.
     */
    protected boolean isValidated = false;
    /**
     * Makes setup's styling of the picker run only on the first tap.
     */
    protected boolean isSetup = false;

    @Override
    public View createView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_date, null, false);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        if (Utils.validateString(mTitle))
            tvTitle.setText(mTitle);

        tvDate = (TextView) rootView.findViewById(R.id.tv_date);
        tvDate.setEnabled(false);
        if (Utils.validateString(mPlaceHolder))
            tvDate.setHint(mPlaceHolder);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before setup so the dialog's layout, including the title divider, exists
                // when setup looks it up.
                mDatePickerDialog.show();
                if (!isSetup) {
                    setup();
                    isSetup = true;
                }
            }
        });
        initStartDate();
        initDatePicketDialog();
        return rootView;
    }

    protected void setup() {

        // getIdentifier returns 0 for an unknown name and the view may not exist, hence the null
        // check below.
        int divierId = Manager.getInstance().getCurrentActivity().getResources().getIdentifier("titleDivider", "id", "android");
        View divider = mDatePickerDialog.findViewById(divierId);

        if (divider != null) {
            divider.setBackgroundColor(Color.parseColor("#000000"));
        }

        // set divider color
        LinearLayout pickhoursandminutes2 = (LinearLayout) ((LinearLayout) (((LinearLayout) mDatePickerDialog.getDatePicker().getChildAt(0))).getChildAt(0));

        // pickhoursandminutes2 is reached by casting the picker's first child and its first child
        // to LinearLayout, so this loop relies on that exact view nesting; non-NumberPicker
        // children are skipped.
        for (int i = 0; i < pickhoursandminutes2.getChildCount(); i++) {

            // Check if its numberpicker "container"
            if (pickhoursandminutes2.getChildAt(i) != null && pickhoursandminutes2.getChildAt(i) instanceof NumberPicker) {
                NumberPicker number_picker = (NumberPicker) pickhoursandminutes2.getChildAt(i);

                // The selection divider is a private NumberPicker field, so reflection finds it by
                // name, opens access and replaces it with a black drawable; on an exception the
                // trace is printed and the search for that picker stops.
                Field[] pickerFields = NumberPicker.class.getDeclaredFields();
                for (Field pf : pickerFields) {
                    if (pf.getName().equals("mSelectionDivider")) {
                        pf.setAccessible(true);
                        try {
                            pf.set(number_picker, new ColorDrawable(Color.parseColor("#000000")));
                            break;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            break;
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                            break;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }
        }
    }

    protected void initStartDate() {
        // A preset must be a String; split on dashes, its first three parts become year, month and
        // day in that order, and fewer than three parts fall back to today. The showDate call here
        // runs before the dialog exists, so only the text is filled.
        if (mValueSelected == null) {
            initStartDateDefault();
        } else {
            String date = (String) mValueSelected;
            String[] arr = date.split("-");
            if (arr.length > 2) {
                mYear = Utils.convertStringToInt(arr[0]);
                mMonth = Utils.convertStringToInt(arr[1]);
                mDay = Utils.convertStringToInt(arr[2]);
                showDate();
            } else {
                initStartDateDefault();
            }
        }

    }

    protected void initStartDateDefault() {
        // Does not call showDate, so the text stays empty and the placeholder hint remains
        // visible.
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        // mMonth is kept 1-based
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    protected void initDatePicketDialog() {
        // Sets the default locale for the whole app process, which affects all later
        // locale-dependent formatting, not only this picker.
        Locale.setDefault(Locale.UK);
        // The picker takes a 0-based month, hence mMonth - 1 in the seed values passed at the end
        // of this call.
        mDatePickerDialog = new SupportedDatePickerDialog(mContext, R.style.MyDatePickerStyle, new SupportedDatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                // Picker months are 0-based; adding 1 keeps mMonth 1-based, so a picked month
                // index 2 is stored as 3.
                mMonth = monthOfYear + 1;
                mDay = dayOfMonth;
                showDate();
                // Later picks only update the text; the payload is the displayed day/month/year
                // text, not getData's month-first form.
                if (!isValidated) {
                    isValidated = true;
                    if (mCallBack != null) {
                        mCallBack.onChanged(isValidated, tvDate.getText().toString());
                    }
                }
            }
        }, mYear, mMonth - 1, mDay);
        mDatePickerDialog.getDatePicker().setSpinnersShown(true);
        // The dialog itself is passed as the listener, so its own click handling decides what Done
        // and Cancel do.
        mDatePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Done", mDatePickerDialog);
        mDatePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", mDatePickerDialog);
        mDatePickerDialog.setTitle(getDate());
    }

    protected void showDate() {
        String date = getDate();
        // Each shown date also resets the text's background to the normal input style.
        tvDate.setBackgroundResource(R.drawable.bg_input);
        tvDate.setText(date);

        if (mDatePickerDialog != null) {
            mDatePickerDialog.setTitle(date);
        }
    }

    protected String getDate() {
        StringBuilder builder = new StringBuilder();
        // Zero-pads day and month to two digits, so day 7 and month 3 give "07/03/" followed by
        // the year.
        if (mDay > 9) {
            builder.append(String.valueOf(mDay));
        } else {
            builder.append("0" + String.valueOf(mDay));
        }

        builder.append("/");
        if (mMonth > 9) {
            builder.append(String.valueOf(mMonth));
        } else {
            builder.append("0" + String.valueOf(mMonth));
        }

        builder.append("/");
        builder.append(String.valueOf(mYear));

        return builder.toString();
    }

    @Override
    public Object getData() {
        // Stays null until the user picks a date, even when a preset filled the text; month comes
        // first, so day 7 and month 3 give "03/07/" followed by the year.
        if (!isValidated) return null;
        StringBuilder builder = new StringBuilder();
        if (mMonth > 9) {
            builder.append(String.valueOf(mMonth));
        } else {
            builder.append("0" + String.valueOf(mMonth));
        }
        builder.append("/");
        if (mDay > 9) {
            builder.append(String.valueOf(mDay));
        } else {
            builder.append("0" + String.valueOf(mDay));
        }
        builder.append("/");
        builder.append(String.valueOf(mYear));
        return builder.toString();

    }

    @Override
    public boolean validate() {
        // Always passes, so a date never picked does not block validation; getData is then null.
        return true;
    }
}
