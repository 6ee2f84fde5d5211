/*
 * Stores categories by slug and reads them back by list_type. Each caller must call open() before
 * and close() after, because Table's database field is null otherwise.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalverel.object.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories of the menu, one row per slug: 0 _id, 1 name, 2 slug, 3 list_type.
 */
public class CategoriesTable extends Table
{
	public CategoriesTable(Context context)
	{
		super(context);
	}

	public void insertItemWithCheck(Category item)
	{
		ContentValues values = new ContentValues();
		values.put("name", item.name);
		values.put("slug", item.slug);
		values.put("list_type", item.list_type);
		// Keyed on slug: a second category with the same slug updates that row, list_type
		// included, so one slug belongs to one list type.
		insertOrUpdate("categories", values, "slug = ?", item.slug);
	}

	public int checkIfHasData(String list_type)
	{
		// The count serves as a has-data test, where 0 means nothing is stored for that type.
		return count("categories", "list_type", list_type);
	}

	/**
	 * In the order they were first stored, without their posts.
	 */
	public List<Category> getWithType(String list_type)
	{
		List<Category> list_categories = new ArrayList<Category>();
		// An update keeps the row's _id, so a category that is stored again keeps its place.
		Cursor cursor = database.rawQuery("SELECT * FROM categories WHERE list_type = ? ORDER BY _id",
				new String[] { list_type });
		while(cursor.moveToNext())
			list_categories.add(new Category(cursor.getString(1), cursor.getString(2), null, cursor.getString(3)));
		cursor.close();
		return list_categories;
	}
}
