package net.lanlarix.Reminder;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;

/**
 * Form for a new reminder. It validates the input, stores it through ReminderDB and restarts
 * NotificationService so alarms get scheduled.
 */
public class NewReminder extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_reminder);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() { // Closes the activity on back
        // Back in MainActivity the add button is still disabled, and its onResume turns it back
        // on.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_reminder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The save button stays disabled on success, since the activity finishes. Every failed check
     * turns it back on so the user can correct the input and retry.
     */
    public void saveReminderData(View v) throws ParseException { // Runs the code to save reminder data into the database
        v.setEnabled(false); // disable button for after it completes

        CheckBox indefinite = (CheckBox) this.findViewById(R.id.checkBox_indefinite);


        TextView title_view = (TextView) this.findViewById(R.id.editText_title);
        TextView date_view = (TextView) this.findViewById(R.id.editText_date);
        TextView time_view = (TextView) this.findViewById(R.id.editText_time);



        // Check to make sure reminder is valid
        if(title_view.length() == 0) {
            v.setEnabled(true);
            BadDataDialogFragment t = new BadDataDialogFragment();
            t.setMessage("Invalid reminder!");
            t.show(getFragmentManager(), "badData");
        }
        else if(!indefinite.isChecked() && time_view.length() == 0) {
            v.setEnabled(true);
            BadDataDialogFragment t = new BadDataDialogFragment();
            t.setMessage("Invalid time!");
            t.show(getFragmentManager(), "badData");

        }
        else if(!indefinite.isChecked() && date_view.length() == 0) {
            v.setEnabled(true);
            BadDataDialogFragment t = new BadDataDialogFragment();
            t.setMessage("Invalid date!");
            t.show(getFragmentManager(), "badData");
        }
        else { // Valid reminder
            if(!indefinite.isChecked()) { // If not indefinite
                // Dated reminders never repeat, so both repeat flags are stored false.
                ReminderDB.addReminder(getApplicationContext(), title_view.getText().toString(), false, false, false, date_view.getText().toString(), time_view.getText().toString());
            }
            else if (indefinite.isChecked()) {
                CheckBox minute = (CheckBox) this.findViewById(R.id.checkBox_every_minute);
                CheckBox hourly = (CheckBox) this.findViewById(R.id.checkBox_hourly);
                ReminderDB.addReminder(getApplicationContext(), title_view.getText().toString(), true, minute.isChecked(), hourly.isChecked(), "0", "0"); //"0" is passed as placeholder date and time for indefinite reminders
            }
            // Restarting the service schedules the new reminder at once instead of waiting for the
            // next periodic check.
            Intent i = new Intent(this.getApplicationContext(), NotificationService.class);
            startService(i);
            finish();
        }

    }

    public void datePickerAction(View v) { // Launches the date picker
        DialogFragment frag = new DatePickerFragment();
        frag.show(getFragmentManager(), "datePicker");
    }

    public void timePickerAction(View v) { // Launches the time picker
        DialogFragment frag = new TimePickerFragment();
        frag.show(getFragmentManager(), "timePicker");
    }

    /**
     * Checking locks every-minute on. Unchecking clears and unlocks both repeat boxes, so
     * switching back starts from every-minute only.
     */
    public void indefiniteAction(View v) { // Disables the date and time when it is indefinite, sets up for indefinite reminder
        CheckBox c = (CheckBox) v;

        CheckBox minute = (CheckBox) this.findViewById(R.id.checkBox_every_minute);
        CheckBox hourly = (CheckBox) this.findViewById(R.id.checkBox_hourly);
        View bar = this.findViewById(R.id.view_bar1);

        LinearLayout l1 = (LinearLayout) this.findViewById(R.id.linlayout_date);
        LinearLayout l2 = (LinearLayout) this.findViewById(R.id.linlayout_time);
        LinearLayout l3 = (LinearLayout) this.findViewById(R.id.linlayout_repeat);

        if(c.isChecked()) {
            l1.setVisibility(LinearLayout.GONE);
            l2.setVisibility(LinearLayout.GONE);
            minute.setChecked(true);
            minute.setEnabled(false);
            bar.setVisibility(View.VISIBLE);
            l3.setVisibility(LinearLayout.VISIBLE);
        }
        else {
            l1.setVisibility(LinearLayout.VISIBLE);
            l2.setVisibility(LinearLayout.VISIBLE);
            minute.setChecked(false);
            minute.setEnabled(true);
            hourly.setChecked(false);
            hourly.setEnabled(true);
            bar.setVisibility(View.GONE);
            l3.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * Together with hourlyAction this keeps at least one repeat box checked: clearing one checks
     * and locks the other.
     */
    public void minuteAction(View v) { // Forces hourly checkbox to be checked and locked if minute is unchecked
        CheckBox minute = (CheckBox) v;
        CheckBox hourly = (CheckBox) this.findViewById(R.id.checkBox_hourly);

        if(minute.isChecked()) {
            hourly.setEnabled(true);
        }
        else {
            hourly.setEnabled(false);
            hourly.setChecked(true);
        }

    }

    public void hourlyAction(View v) { // Forces minute checkbox to be checked and locked if hourly is unchecked
        CheckBox hourly = (CheckBox) v;
        CheckBox minute = (CheckBox) this.findViewById(R.id.checkBox_every_minute);

        if(hourly.isChecked()) {
            minute.setEnabled(true);
        }
        else {
            minute.setEnabled(false);
            minute.setChecked(true);
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_new_reminder, container, false);
            return rootView;
        }
    }
}
