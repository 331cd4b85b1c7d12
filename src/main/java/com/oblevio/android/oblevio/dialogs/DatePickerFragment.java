/*
 * Shows a non-cancelable system date picker seeded from an optional "date" argument in Unix
 * seconds, or today if it is absent. The chosen day goes to the target fragment's onActivityResult
 * as two second-based extras, "dateFrom" and "dateUntil", which bound that whole day.
 */
package com.oblevio.android.oblevio.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import android.widget.DatePicker;

import com.oblevio.android.R;
import com.oblevio.android.util.DateUtils;

import java.util.Calendar;

/**
 * Диалог выбора даты
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        final Bundle args = getArguments();
        if (args != null && args.containsKey("date")) {
            // The argument is in seconds and Calendar needs milliseconds, so 1,700,000,000 becomes
            // 1,700,000,000,000.
            calendar.setTimeInMillis(args.getLong("date") * 1000);
        }
        final int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same convention DatePickerDialog expects, so it is
        // passed through unchanged.
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        setCancelable(false);

        return new DatePickerDialog(getActivity(), R.style.datepicker, this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Starts from the current time and overwrites only the date fields; the time of day left
        // over is removed by the start- and end-of-day helpers below.
        final Calendar selected = Calendar.getInstance();
        selected.set(Calendar.YEAR, year);
        selected.set(Calendar.MONTH, month);
        selected.set(Calendar.DATE, day);
        final Intent data = new Intent();
        data.putExtra("dateFrom", DateUtils.startOfDaySeconds(selected.getTime()));
        data.putExtra("dateUntil", DateUtils.endOfDaySeconds(selected.getTime()));
        // A target fragment must have been set before showing, because the result is delivered by
        // a direct call to it.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
    }
}
