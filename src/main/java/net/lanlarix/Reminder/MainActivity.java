package net.lanlarix.Reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
This is the first activity that handles most of the UI. It also starts up the background service

The startup process is: background service starts first and creates alarms for reminders. There are alarm receivers that are set off at this time
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) { // Start the first instance of the app
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This runs only on first creation. After recreation the fragment manager restores the
        // fragment itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }

        System.out.println("Start service");
        Intent i = new Intent(this, NotificationService.class);
        // Started on every creation so that alarms for stored reminders are scheduled whenever the
        // app opens.
        startService(i);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() { // Rebuilds the reminder list
        super.onResume();
        Button b = (Button) this.findViewById(R.id.button_add);

        if(!b.isEnabled()) { // If the button is not enabled, it means the user is navigating back from the reminder adding UI
            LinearLayout ll = (LinearLayout) this.findViewById(R.id.layout_dump);
            ll.removeAllViews(); // Get rid of already loaded content in the tabs
            buildDynamicUI(); // Rebuild data
            b.setEnabled(true); // Enable button (turned off earlier)
        }
        else{ // Button already enabled, only rebuild the list
            LinearLayout ll = (LinearLayout) this.findViewById(R.id.layout_dump);
            ll.removeAllViews();
            buildDynamicUI();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The button stays disabled until onResume turns it back on, so another tap cannot open a
     * second NewReminder meanwhile.
     */
    public void openNewReminder(View v){ // Starts the activity to add a new reminder from the button press listener
        v.setEnabled(false);
        Intent i = new Intent(this, NewReminder.class);
        startActivity(i);
    }

    /**
     * Appends one row per reminder, in reminder_id order, to layout_dump. Callers clear the layout
     * first or rows are duplicated.
     */
    private void buildDynamicUI() { // Adds all the data for all the reminders into the UI
        ReminderDB memodb = new ReminderDB(getBaseContext());
        SQLiteDatabase db = memodb.getReadableDatabase();

        String[] projection = {
                "reminder_title",
                "reminder_epoch", "indefinite"
        };

        String sortOrder =
                "reminder_id ASC";

        Cursor c = db.query("reminder", projection, null, null, null, null, sortOrder);
        // With no rows the count is 0, so the loop body never runs.
        c.moveToFirst();

        for(int i = 0; i < c.getCount(); i++) { // Keep adding notes into the views
            // Extract title from cursor position
            int index_title = c.getColumnIndexOrThrow("reminder_title");
            int index_time = c.getColumnIndexOrThrow("reminder_epoch");
            int index_indef = c.getColumnIndexOrThrow("indefinite");

            // Build UI
            TextView title = new TextView(this);
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            title.setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(30)
            }); // Title cannot be over 30 characters
            title.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            title.setText(c.getString(index_title));
            title.setTextSize(15);
            title.setPadding(10,5,10,5);

            TextView time = new TextView(this);
            time.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 3.0f));
            time.setTextSize(10);

            // indefinite holds "Y" or "N"; any other value leaves the time column blank.
            String isIndefinite = c.getString(index_indef);


            if(isIndefinite.equals("N")) { // If not indefinite, show the formatted reminder time
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
                // reminder_epoch holds milliseconds as text. "hh" with "a" gives 12-hour time with
                // an AM/PM marker in the device time zone.
                String tmp_date = sdf.format(new Date(Long.parseLong(c.getString(index_time))));
                time.setText(tmp_date);
            }
            else if(isIndefinite.equals("Y")) { // If indefinite, display appropriate text
                time.setText("indefinite");
            }

            time.setPadding(10,5,10,5);

            LinearLayout ll = (LinearLayout) this.findViewById(R.id.layout_dump);
            LinearLayout lh = new LinearLayout(this);
            // The id is the row's position in this list, not the database id.
            lh.setId(i);
            lh.setOrientation(LinearLayout.HORIZONTAL);
            lh.addView(title);
            lh.addView(time);
            lh.setOnLongClickListener(new View.OnLongClickListener() { // If the tab is clicked for over a long period of time, deletes reminder
                @Override
                public boolean onLongClick(View v) {
                    // Child 0 is the title view added first below. The delete matches on this
                    // shown title, so every reminder with that title is removed.
                    String title = (String) ((TextView) ((ViewGroup) v).getChildAt(0)).getText(); // Get the title to match with the database

                    String selection = "reminder_title = ?";
                    String[] selectionArgs = { title };

                    ReminderDB memodb = new ReminderDB(getBaseContext());
                    SQLiteDatabase db = memodb.getWritableDatabase();

                    AlarmManager am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
                    Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
                    intent.putExtra("string", title);
                    // Request codes must match NotificationService. "10" plus the database id is
                    // used for one-shot and every-minute alarms, and "11" plus it for hourly ones,
                    // so id 7 gives 107 and 117. Extras are ignored when AlarmManager matches the
                    // intent.
                    intent.putExtra("id", Integer.parseInt("10"+ReminderDB.getID(getApplicationContext(), title)));
                    PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(),Integer.parseInt("10"+ReminderDB.getID(getApplicationContext(), title)),intent,0);
                    am.cancel(pi); // Deletes the reminder from the alarm manager
                    pi = PendingIntent.getBroadcast(getApplicationContext(),Integer.parseInt("11"+ReminderDB.getID(getApplicationContext(), title)),intent,0);
                    am.cancel(pi); // Deletes its hourly alarm too

                    // Runs after the cancels because getID looks the title up in this table.
                    db.delete("reminder", selection, selectionArgs); // Delete from database

                    // The row is only hidden here; the next onResume rebuilds the list without it.
                    v.setVisibility(View.GONE); // Hide the view

                    return false;
                }
            });
            ll.addView(lh);

            c.moveToNext(); // Jump to next reminder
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
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            return rootView;
        }
    }
}
