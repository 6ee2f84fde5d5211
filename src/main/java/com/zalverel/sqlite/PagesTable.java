package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalverel.object.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the menu, one row per title (the menu's own pages all have id 0), in the columns
 * Page(Cursor) reads: 0 _id, 1 page_id, 2 link, 3 ml_link, 4 title, 5 ml_image_url, 6 list_type.
 */
public class PagesTable extends Table
{
	public PagesTable(Context context)
	{
		super(context);
	}

	public void insertItemWithCheck(Page item)
	{
		ContentValues values = new ContentValues();
		values.put("page_id", item.id);
		values.put("link", item.link);
		values.put("ml_link", item.ml_link);
		values.put("title", item.title);
		values.put("ml_image_url", item.ml_image_url);
		values.put("list_type", item.list_type);
		insertOrUpdate("pages", values, "title = ?", item.title);
	}

	public int checkIfHasData(String list_type)
	{
		return count("pages", "list_type", list_type);
	}

	public List<Page> getByType(String list_type)
	{
		List<Page> list_pages = new ArrayList<Page>();
		Cursor cursor = database.rawQuery("SELECT * FROM pages WHERE list_type = ? ORDER BY _id",
				new String[] { list_type });
		while(cursor.moveToNext())
			list_pages.add(new Page(cursor));
		cursor.close();
		return list_pages;
	}
}
