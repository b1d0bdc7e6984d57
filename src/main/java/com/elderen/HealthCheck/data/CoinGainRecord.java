/*
 * Each static method opens the database, does one insert or query on the "record" table, and
 * closes it again, so no connection is held between calls. The write methods stamp rows with the
 * current time. hasGainCoinToday counts a type's rows since local midnight, and readData turns a
 * type's rows into field-bag objects.
 */
package com.elderen.HealthCheck.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The app's dated records (measurements and coin claims), each a type, its data, an extra tag and
 * the time it was written, kept in SQLite.
 */
public class CoinGainRecord
{
	public String type;
	public String data;
	public String extra;
	/**
	 * Milliseconds since the epoch, taken from System.currentTimeMillis when the row was written.
	 */
	public long   time;

	private static class DbHelper extends SQLiteOpenHelper
	{
		DbHelper(Context context)
		{
			// The application context keeps the helper from holding an activity; onCreate runs
			// only when the database file is first created.
			super(context.getApplicationContext(), "coin_gain_record.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE record (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, data TEXT, extra TEXT, time INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}

	/**
	 * Uses a new helper on every call; getWritableDatabase creates the table on first use.
	 */
	private static SQLiteDatabase open(Context context)
	{
		return new DbHelper(context).getWritableDatabase();
	}

	public static void writeData(Context context, String type, String data)
	{
		// Passes an empty extra rather than null, so rows written through here always have an
		// extra value.
		writeDataWithExtra(context, type, data, "");
	}

	public static void writeDataWithExtra(Context context, String type, String data, String extra)
	{
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("data", data);
		values.put("extra", extra);
		values.put("time", System.currentTimeMillis());
		SQLiteDatabase db = open(context);
		try
		{
			db.insert("record", null, values);
		}
		finally
		{
			db.close();
		}
	}

	/** True when a record of this type was written today. */
	public static boolean hasGainCoinToday(Context context, String type)
	{
		Calendar today = Calendar.getInstance();
		// Local midnight of today: at 15:30 the cutoff is 00:00 of the same day, so a row from
		// 00:05 counts and one from 23:59 yesterday does not.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		SQLiteDatabase db = open(context);
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM record WHERE type = ? AND time >= ?",
				new String[] { type, String.valueOf(today.getTimeInMillis()) });
		try
		{
			// COUNT(*) always yields one row, so moveToFirst succeeds, and the answer rests on the
			// count.
			return c.moveToFirst() && c.getInt(0) > 0;
		}
		finally
		{
			c.close();
			db.close();
		}
	}

	/** The records of this type, oldest first. */
	public static List<CoinGainRecord> readData(Context context, String type)
	{
		List<CoinGainRecord> records = new ArrayList<CoinGainRecord>();
		SQLiteDatabase db = open(context);
		// Ordering by _id after time keeps rows written in the same millisecond in insert order.
		Cursor c = db.rawQuery("SELECT type, data, extra, time FROM record WHERE type = ? ORDER BY time, _id",
				new String[] { type });
		try
		{
			while (c.moveToNext())
			{
				CoinGainRecord r = new CoinGainRecord();
				r.type = c.getString(0);
				r.data = c.getString(1);
				r.extra = c.getString(2);
				r.time = c.getLong(3);
				records.add(r);
			}
		}
		finally
		{
			c.close();
			db.close();
		}
		return records;
	}
}
