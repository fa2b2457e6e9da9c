/*
 * Robolectric tests of the new reminder form: saving a reminder picked through the date and time
 * dialogs, the refusal messages for incomplete input, the pickers' defaults, and the indefinite
 * and repeat checkboxes. Saved rows come back from ReminderDB.getReminderTimes with the title at
 * index 0 and the due epoch in milliseconds at 1, followed by the indefinite flag and the
 * every-minute and hourly flags as "Y" or "N". The click helper idles the main looper so that a
 * posted dialog is showing before the test reads ShadowDialog.getLatestDialog.
 */
package net.lanlarix.Reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class NewReminderTest {
    private NewReminder activity;
    private View add;

    @Before
    public void openScreen() {
        // Runs before each test, so every test starts with an empty form on a fresh activity.
        activity = Robolectric.setupActivity(NewReminder.class);
        ViewGroup form = (ViewGroup) activity.findViewById(R.id.editText_title).getParent();
        // Relies on Add being the last child of the layout that holds the title field.
        add = form.getChildAt(form.getChildCount() - 1); // The "Add" button closes the form
    }

    @Test
    public void savesADatedReminder() {
        type(R.id.editText_title, "Dentist");
        // Calendar months are 0-based, so DECEMBER with 24 should come out in the field as
        // 12/24/2026.
        click(R.id.editText_date);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, Calendar.DECEMBER, 24);
        accept();
        // 15:30 picked here should come out as "03:30 PM".
        click(R.id.editText_time);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(15, 30);
        accept();
        add.performClick();

        LinkedList<String[]> saved = ReminderDB.getReminderTimes(activity);
        assertEquals(1, saved.size());
        assertEquals("Dentist", saved.get(0)[0]);
        // GregorianCalendar uses the default time zone, so the saved epoch must equal the chosen
        // local date and time.
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 24, 15, 30).getTimeInMillis(), Long.parseLong(saved.get(0)[1]));
        // A dated reminder is stored as not indefinite.
        assertEquals("N", saved.get(0)[2]);
        assertEquals(NotificationService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesBadInput() {
        // The order of messages shows the checks run title first, then time, then date.
        expectRefusal("Invalid reminder!");
        type(R.id.editText_title, "Dentist");
        expectRefusal("Invalid time!");
        // Typing the time directly bypasses the picker; only the date is still missing.
        type(R.id.editText_time, "03:30 PM");
        expectRefusal("Invalid date!");
    }

    @Test
    public void pickersOpenOnTodayAndNow() {
        // Reading the clock before and after lets the check pass if the minute changes while the
        // pickers are open.
        String before = new SimpleDateFormat("hh:mm a").format(new Date());
        click(R.id.editText_date);
        accept();
        click(R.id.editText_time);
        accept();
        String after = new SimpleDateFormat("hh:mm a").format(new Date());

        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), text(R.id.editText_date));
        assertTrue(Arrays.asList(before, after).contains(text(R.id.editText_time)));
    }

    @Test
    public void savesAnIndefiniteHourlyReminder() {
        // Checking indefinite hides the date and time rows, shows the repeat rows, and leaves
        // every minute checked but disabled.
        click(R.id.checkBox_indefinite);
        assertIndefiniteRows(View.GONE, View.VISIBLE);
        assertTrue(checked(R.id.checkBox_every_minute));
        assertFalse(activity.findViewById(R.id.checkBox_every_minute).isEnabled());
        click(R.id.checkBox_indefinite);
        assertIndefiniteRows(View.VISIBLE, View.GONE);

        click(R.id.checkBox_indefinite);
        click(R.id.checkBox_hourly);
        // Unchecking every minute leaves hourly as the only repeat checked, and hourly is then
        // expected to be disabled.
        click(R.id.checkBox_every_minute);
        assertTrue(checked(R.id.checkBox_hourly));
        assertFalse(activity.findViewById(R.id.checkBox_hourly).isEnabled());
        type(R.id.editText_title, "Stretch");
        add.performClick();

        String[] saved = ReminderDB.getReminderTimes(activity).get(0);
        // Fields 1 (the epoch) and 5 onward are not compared; the flags read indefinite Y, every
        // minute N, hourly Y.
        assertEquals(Arrays.asList("Stretch", "Y", "N", "Y"), Arrays.asList(saved[0], saved[2], saved[3], saved[4]));
    }

    private void expectRefusal(String message) {
        add.performClick();
        // Idling lets the alert shown through the dialog fragment appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // After each refusal the form stays usable and nothing has been saved.
        assertTrue(add.isEnabled());
        assertTrue(ReminderDB.getReminderTimes(activity).isEmpty());
    }

    /**
     * The date and time rows and the repeat rows are expected to have opposite visibility.
     */
    private void assertIndefiniteRows(int dateAndTime, int repeat) {
        assertEquals(dateAndTime, activity.findViewById(R.id.linlayout_date).getVisibility());
        assertEquals(dateAndTime, activity.findViewById(R.id.linlayout_time).getVisibility());
        assertEquals(repeat, activity.findViewById(R.id.view_bar1).getVisibility());
        assertEquals(repeat, activity.findViewById(R.id.linlayout_repeat).getVisibility());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void accept() { // Presses the positive button of the open picker
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Sets the text directly, skipping the pickers.
     */
    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }
}
