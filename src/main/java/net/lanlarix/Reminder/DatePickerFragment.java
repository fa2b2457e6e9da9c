package net.lanlarix.Reminder;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/*
Date picker for a new reminder, writes the date as MM/dd/yyyy
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) { // Opens on today
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Writes into the host activity, so the host must hold a TextView with id editText_date.
        TextView date = (TextView) getActivity().findViewById(R.id.editText_date);
        // December 24, 2026 arrives as month 11 and is written 12/24/2026.
        date.setText(String.format("%02d/%02d/%04d", month + 1, day, year)); // Month from the picker is 0-based
    }
}
