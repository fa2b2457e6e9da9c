/*
 * Robolectric tests of the main screen: the reminder list built from ReminderDB, the Add button's
 * round trip to NewReminder, and the options menus of both screens. Each list row is a ViewGroup
 * whose first two children are text views, which rowText joins with a space. Opening MainActivity
 * is also expected to start NotificationService.
 */
package net.lanlarix.Reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

// Also the README's start: opens MainActivity under Robolectric and prints the rows it shows
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithTheReminderList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A dated row is expected to show the date and time strings as they were stored.
        ReminderDB.addReminder(app, "Dentist", false, false, false, "12/24/2026", "03:30 PM");
        // An indefinite row shows "indefinite" in its second column.
        ReminderDB.addReminder(app, "Stretch", true, false, true, "0", "0");

        Activity activity = Robolectric.setupActivity(MainActivity.class);

        ViewGroup list = (ViewGroup) activity.findViewById(R.id.layout_dump);
        assertEquals(2, list.getChildCount());
        assertEquals("Dentist 12/24/2026 03:30 PM", rowText(list, 0));
        assertEquals("Stretch indefinite", rowText(list, 1));
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Reminder row: " + rowText(list, i));
        }
        // Setting up the activity should have queued a start of NotificationService.
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void addButtonOpensNewReminderAndIsEnabledOnReturn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Button add = (Button) controller.get().findViewById(R.id.button_add);

        add.performClick();
        // The button stays disabled after the click until the activity comes back to the front.
        assertFalse(add.isEnabled());
        assertEquals(NewReminder.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // Saves straight through ReminderDB in place of filling in the form, so that the list has
        // a row to show on return.
        ReminderDB.addReminder(controller.get(), "Call Bob", true, true, false, "0", "0");
        // The full pause-to-resume cycle must re-enable the button and rebuild the list from the
        // database, giving one row.
        controller.pause().stop().restart().start().resume();
        assertTrue(add.isEnabled());
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.layout_dump)).getChildCount());
    }

    @Test
    public void optionsMenusInflateOnBothScreens() {
        // Both screens are checked the same way: the menu must inflate, and the settings item must
        // report as handled.
        for (Activity activity : new Activity[] {
                Robolectric.setupActivity(MainActivity.class), Robolectric.setupActivity(NewReminder.class) }) {
            RoboMenu menu = new RoboMenu(activity);
            assertTrue(activity.onCreateOptionsMenu(menu));
            assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        }
    }

    /**
     * Assumes row children 0 and 1 are text views; any other view type throws a
     * ClassCastException.
     */
    static String rowText(ViewGroup list, int i) {
        ViewGroup row = (ViewGroup) list.getChildAt(i);
        return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText();
    }
}
