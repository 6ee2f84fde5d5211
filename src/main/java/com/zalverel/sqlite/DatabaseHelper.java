package com.zalverel.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the four tables of "zalverel.db". Column 0 of every table is _id; the column order of
 * posts and pages is the one that Post(Cursor) and Page(Cursor) read.
 *
 * The tables share one helper per application context, and each open() / close() of a table takes
 * and gives back a reference: the database closes with the last one, so a table closed on one
 * thread does not close the database under another.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	private static DatabaseHelper sInstance;

	private final Context mContext;
	private int mOpenCount = 0;
	private SQLiteDatabase mDatabase;

	private DatabaseHelper(Context context)
	{
		super(context, "zalverel.db", null, 1);
		this.mContext = context;
	}

	public static synchronized DatabaseHelper getInstance(Context context)
	{
		Context app_context = context.getApplicationContext();
		if(sInstance == null || sInstance.mContext != app_context)
			sInstance = new DatabaseHelper(app_context);
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE posts (_id INTEGER PRIMARY KEY AUTOINCREMENT, post_id INTEGER, title TEXT,"
				+ " content TEXT, author TEXT, url TEXT, date TEXT, image_url TEXT, video_url TEXT,"
				+ " description TEXT, categories TEXT, comments_count INTEGER, tab TEXT)");
		db.execSQL("CREATE TABLE pages (_id INTEGER PRIMARY KEY AUTOINCREMENT, page_id INTEGER, link TEXT,"
				+ " ml_link TEXT, title TEXT, ml_image_url TEXT, list_type TEXT)");
		db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, slug TEXT,"
				+ " list_type TEXT)");
		db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, post_id INTEGER UNIQUE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	synchronized SQLiteDatabase openDatabase()
	{
		if(mOpenCount++ == 0)
			mDatabase = getWritableDatabase();
		return mDatabase;
	}

	synchronized void releaseDatabase()
	{
		if(--mOpenCount == 0)
			close();
	}
}
