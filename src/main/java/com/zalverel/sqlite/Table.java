package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * What the tables share: open() and close() on the shared database, and the "WithCheck" insert.
 */
abstract class Table
{
	private final DatabaseHelper dbHelper;
	protected SQLiteDatabase database;

	Table(Context context)
	{
		this.dbHelper = DatabaseHelper.getInstance(context);
	}

	public void open()
	{
		if(database == null)
			database = dbHelper.openDatabase();
	}

	public void close()
	{
		if(database != null)
		{
			database = null;
			dbHelper.releaseDatabase();
		}
	}

	static String orEmpty(String value)
	{
		return value == null ? "" : value;
	}

	/**
	 * Updates the rows that match, or inserts the values where none does: no duplicate is added.
	 */
	void insertOrUpdate(String table, ContentValues values, String where, String... args)
	{
		if(database.update(table, values, where, args) == 0)
			database.insert(table, null, values);
	}

	int count(String table, String column, String value)
	{
		return (int) DatabaseUtils.queryNumEntries(database, table, column + " = ?", new String[] { orEmpty(value) });
	}
}
