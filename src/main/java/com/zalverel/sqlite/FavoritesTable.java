/*
 * Keeps post ids only; PostsTable.getFavoritePosts turns them into posts, so a favourite with no
 * stored post row is not listed.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids of the posts the user starred, each once.
 */
public class FavoritesTable extends Table
{
	public FavoritesTable(Context context)
	{
		super(context);
	}

	public void insertFav(int postId)
	{
		ContentValues values = new ContentValues();
		values.put("post_id", postId);
		// post_id is UNIQUE and conflicts are ignored, so starring twice leaves one row, with its
		// first _id and place.
		database.insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void removeFav(int postId)
	{
		// Removing an id that was never starred deletes nothing.
		database.delete("favorites", "post_id = ?", new String[] { String.valueOf(postId) });
	}

	public List<Integer> getAllFav()
	{
		List<Integer> list_ids = new ArrayList<Integer>();
		// The oldest starred comes first.
		Cursor cursor = database.rawQuery("SELECT post_id FROM favorites ORDER BY _id", null);
		while(cursor.moveToNext())
			list_ids.add(cursor.getInt(0));
		cursor.close();
		return list_ids;
	}

	public boolean checkIfFavoriteInTable(int postId)
	{
		return count("favorites", "post_id", String.valueOf(postId)) > 0;
	}
}
