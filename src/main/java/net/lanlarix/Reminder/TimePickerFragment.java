/*
 * Lets the user pick a time of day and writes it into the host activity's editText_time field as
 * 12-hour text with an AM/PM marker. The dialog starts at the current hour and minute. onTimeSet
 * puts the chosen hour and minute onto a calendar set to now, so that SimpleDateFormat can render
 * them.
 */
package net.lanlarix.Reminder;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/*
Time picker for a new reminder, writes the time as hh:mm a
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) { // Opens on now
        Calendar c = Calendar.getInstance();
        // The device's 24-hour setting only changes how the picker shows hours; the text saved at
        // the end is always 12-hour.
        return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY takes 0 to 23, so a pick of 15 and 30 is rendered as "03:30 PM" below.
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        TextView time = (TextView) getActivity().findViewById(R.id.editText_time);
        // The calendar's date part is today's and the pattern drops it, so only hours, minutes and
        // the marker (in the default locale) reach the field.
        time.setText(new SimpleDateFormat("hh:mm a").format(c.getTime()));
    }
}
