/*
 * Stores reminders in one SQLite table and exposes static helpers. Each helper opens its own
 * ReminderDB, runs one query or write, and closes it again. Rows are looked up by title, and the
 * title column silently drops duplicates. Flags are kept as "Y"/"N" text. Timed reminders carry a
 * millisecond epoch, while indefinite ones store "0". The four notification columns record, for
 * each interval, whether a notice was already given: checkNotify reads one of them and
 * disableNotification sets it to "Y".
 */
package net.lanlarix.Reminder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class ReminderDB extends SQLiteOpenHelper {

	public static final String COLUMN_NAME_REMINDER_ID = "reminder_id";
	public static final String COLUMN_NAME_REMINDER_TITLE = "reminder_title";
	public static final String COLUMN_NAME_INDEFINITE = "indefinite";
	public static final String COLUMN_NAME_EVERY_MINUTE = "every_minute";
	public static final String COLUMN_NAME_EVERY_HOUR = "every_hour";
	public static final String COLUMN_NAME_REMINDER_ONE_HOUR_NOTIFICATION = "one_hour_notification";
	public static final String COLUMN_NAME_REMINDER_SIX_HOUR_NOTIFICATION = "six_hour_notification";
	public static final String COLUMN_NAME_REMINDER_TWELVE_HOUR_NOTIFICATION = "twelve_hour_notification";
	public static final String COLUMN_NAME_REMINDER_TWENTYFOUR_HOUR_NOTIFICATION = "twentyfour_hour_notification";
	public static final String COLUMN_NAME_REMINDER_EPOCH = "reminder_epoch";
	public static final String DATABASE_NAME = "reminder.db";
	public static final String TABLE_NAME = "reminder";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which discards every stored
	 * reminder.
	 */
	public static final int DATABASE_VERSION = 12;
	/**
	 * With UNIQUE ON CONFLICT IGNORE, inserting a title that already exists is skipped without an
	 * error. The notification columns have no default, so a new row starts with them null, which
	 * checkNotify reads as not yet notified.
	 */
	public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ COLUMN_NAME_REMINDER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_NAME_REMINDER_TITLE + " TEXT UNIQUE ON CONFLICT IGNORE,"
			+ COLUMN_NAME_INDEFINITE + " TEXT,"
			+ COLUMN_NAME_EVERY_MINUTE + " TEXT,"
			+ COLUMN_NAME_EVERY_HOUR + " TEXT,"
			+ COLUMN_NAME_REMINDER_ONE_HOUR_NOTIFICATION + " TEXT,"
			+ COLUMN_NAME_REMINDER_SIX_HOUR_NOTIFICATION + " TEXT,"
			+ COLUMN_NAME_REMINDER_TWELVE_HOUR_NOTIFICATION + " TEXT,"
			+ COLUMN_NAME_REMINDER_TWENTYFOUR_HOUR_NOTIFICATION + " TEXT,"
			+ COLUMN_NAME_REMINDER_EPOCH + " TEXT"
			+ ");";

	public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	public ReminderDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration is done: whatever oldVersion is, the table and its rows are dropped and
		// recreated empty.
		db.execSQL(SQL_DELETE_TABLE);
		onCreate(db);
	}

	/**
	 * Attempt to add a new Reminder to the database
	 * @param c, app context
	 * @param title title of task
	 * @param indefinite whether it never stops notifying
	 * @param min whether to notify every minute
	 * @param hourly whether to notify every hour
	 * @param date date to notify on
	 * @param time time to notify at
	 * @throws ParseException if date and time cannot be parsed
	 */
	public static void addReminder(Context c, String title,
			boolean indefinite, boolean min, boolean hourly,
			String date, String time) throws ParseException {

		ReminderDB reminderdb = new ReminderDB(c);
		SQLiteDatabase db = reminderdb.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_REMINDER_TITLE, title);

		if (indefinite) {
			values.put(COLUMN_NAME_INDEFINITE, "Y");
			// Epoch is a TEXT column, and text sorts character by character. So "0" sorts ahead of
			// any positive epoch string in getReminderTimes' ascending order.
			values.put(COLUMN_NAME_REMINDER_EPOCH, "0");
			// set the repeat flags for an indefinite reminder
			if (min && !hourly) {
				values.put(COLUMN_NAME_EVERY_MINUTE, "Y");
				values.put(COLUMN_NAME_EVERY_HOUR, "N");
			} else if (!min && hourly) {
				values.put(COLUMN_NAME_EVERY_MINUTE, "N");
				values.put(COLUMN_NAME_EVERY_HOUR, "Y");
			} else if (min && hourly) {
				values.put(COLUMN_NAME_EVERY_MINUTE, "Y");
				values.put(COLUMN_NAME_EVERY_HOUR, "Y");
			}
		} else if (!indefinite) {
			// Expects a two-digit month and day, a four-digit year, and a 12-hour time with an
			// AM/PM marker. It is parsed in the default time zone and locale. A mismatch throws
			// ParseException before any insert happens.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
			Date d = sdf.parse(date + " " + time);
			long epoch = d.getTime();
			System.out.println("EPOCH:" + epoch);
			// put everything into ContentValues
			values.put(COLUMN_NAME_EVERY_MINUTE, "N");
			values.put(COLUMN_NAME_EVERY_HOUR, "N");
			values.put(COLUMN_NAME_INDEFINITE, "N");
			// The long lands in a TEXT column, so getReminderTimes reads it back as its decimal
			// string.
			values.put(COLUMN_NAME_REMINDER_EPOCH, epoch);
			values.put(COLUMN_NAME_REMINDER_TITLE, title);

		}
		try {
			// The "null" column hack only matters for an empty ContentValues, and the title is
			// always put. On a conflict, insert reports failure by its return value rather than by
			// throwing.
			db.insert(TABLE_NAME, "null", values);
		} catch (Exception e) {
			// insert failures are ignored
		}
		db.close();
		reminderdb.close();
	}

	/**
	 * Returns one array per row in the projection order {title, epoch, indefinite, every minute,
	 * every hour}, sorted by epoch as text. For an empty table the count is 0, the loop is
	 * skipped, and an empty list is returned.
	 */
	public static LinkedList<String[]> getReminderTimes(Context c) {
		LinkedList<String[]> list = new LinkedList<String[]>();
		ReminderDB reminderdb = new ReminderDB(c);
		SQLiteDatabase db = reminderdb.getReadableDatabase();
		String[] projection = { COLUMN_NAME_REMINDER_TITLE,
				COLUMN_NAME_REMINDER_EPOCH, COLUMN_NAME_INDEFINITE,
				COLUMN_NAME_EVERY_MINUTE, COLUMN_NAME_EVERY_HOUR };
		String sortOrder = COLUMN_NAME_REMINDER_EPOCH + " ASC";
		Cursor c_cur = db.query(TABLE_NAME, projection, null, null, null, null, sortOrder);
		c_cur.moveToFirst();
		// QUERY database for all reminders
		int max = c_cur.getCount();
		// Column Indexes
		for (int i = 0; i < max; i++) {
			// These indexes are the same on every pass and follow the projection, so title is 0
			// and every hour is 4.
			int index_title = c_cur.getColumnIndexOrThrow(COLUMN_NAME_REMINDER_TITLE);
			int index_time = c_cur.getColumnIndexOrThrow(COLUMN_NAME_REMINDER_EPOCH);
			int index_indef = c_cur.getColumnIndexOrThrow(COLUMN_NAME_INDEFINITE);
			int index_min = c_cur.getColumnIndexOrThrow(COLUMN_NAME_EVERY_MINUTE);
			int index_hourly = c_cur.getColumnIndexOrThrow(COLUMN_NAME_EVERY_HOUR);
			// each column selected from database;
			String[] data = { c_cur.getString(index_title),
					c_cur.getString(index_time), c_cur.getString(index_indef),
					c_cur.getString(index_min), c_cur.getString(index_hourly) };
			list.add(data);
			c_cur.moveToNext();
		}
		reminderdb.close();
		db.close();
		return list;
	}

	/**
	 * Returns true only when a row with this title exists and its column for the interval is null,
	 * "null" or "N". An unknown title gives false. For example, interval 2 reads
	 * six_hour_notification: a fresh row gives true, and after disableNotification with interval 2
	 * it gives false.
	 */
	public static boolean checkNotify(Context c, int interval, String name) {
		boolean notify = false;
		ReminderDB reminderdb = new ReminderDB(c);
		SQLiteDatabase db = reminderdb.getReadableDatabase();
		String notification_check = null;
		// Interval 1 to 4 chooses the one-, six-, twelve- or twenty-four-hour column. The same
		// mapping is repeated in disableNotification and must stay in step with it.
		switch (interval) {
		case 1:
			notification_check = COLUMN_NAME_REMINDER_ONE_HOUR_NOTIFICATION;
			break;
		case 2:
			notification_check = COLUMN_NAME_REMINDER_SIX_HOUR_NOTIFICATION;
			break;
		case 3:
			notification_check = COLUMN_NAME_REMINDER_TWELVE_HOUR_NOTIFICATION;
			break;
		case 4:
			notification_check = COLUMN_NAME_REMINDER_TWENTYFOUR_HOUR_NOTIFICATION;
			break;
		default:
			break;
		}
		String newQuery = "SELECT " + notification_check
				+ " FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_REMINDER_TITLE
				+ " = ?;";
		Cursor cur = db.rawQuery(newQuery, new String[] { String.valueOf(name) });
		cur.moveToFirst();
		if (cur.getCount() > 0) {
			// reminder found
			String value = cur.getString(0);
			// Both a real null and the literal text "null" count as never notified.
			if (value == null || "null".equals(value) || "N".equals(value)) {
				notify = true;
				cur.close();
				reminderdb.close();
				db.close();
			} else {
				// already notified
				cur.close();
				reminderdb.close();
				db.close();
			}
		} else {
			cur.close();
			reminderdb.close();
			db.close();
		}
		return notify;
	}

	/**
	 * Sets the chosen interval's column to "Y" for the row with this title. Paired with
	 * checkNotify, this lets each interval fire once per reminder; since titles are unique, at
	 * most one row changes.
	 */
	public static void disableNotification(Context c, int interval, String name) {
		ReminderDB reminderdb = new ReminderDB(c);
		SQLiteDatabase db = reminderdb.getReadableDatabase();

		String notification_check = null;

		switch (interval) {
		case 1:
			notification_check = COLUMN_NAME_REMINDER_ONE_HOUR_NOTIFICATION;
			break;
		case 2:
			notification_check = COLUMN_NAME_REMINDER_SIX_HOUR_NOTIFICATION;
			break;
		case 3:
			notification_check = COLUMN_NAME_REMINDER_TWELVE_HOUR_NOTIFICATION;
			break;
		case 4:
			notification_check = COLUMN_NAME_REMINDER_TWENTYFOUR_HOUR_NOTIFICATION;
			break;
		default:
			break;
		}

		String query = "UPDATE " + TABLE_NAME +
				" SET " + notification_check + " = \"Y\""
				+ " WHERE " + COLUMN_NAME_REMINDER_TITLE + " = ?;";
		db.execSQL(query, new Object[] { String.valueOf(name) });
		reminderdb.close();
		db.close();
	}

	/**
	 * Looks up the autoincrement id of the reminder with this title and returns it as text,
	 * because getString converts the integer column.
	 */
	public static String getID(Context c, String name) {
		ReminderDB reminderdb = new ReminderDB(c);
		SQLiteDatabase db = reminderdb.getReadableDatabase();
		String query = "SELECT " + COLUMN_NAME_REMINDER_ID + " FROM "
				+ TABLE_NAME + " WHERE " + COLUMN_NAME_REMINDER_TITLE + " = ?"
				+ " LIMIT 1;";
		Cursor cur = db.rawQuery(query, new String[] { String.valueOf(name) });
		cur.moveToFirst();
		String id = cur.getString(0);
		reminderdb.close();
		db.close();
		return id;
	}
}
