/*
 * Built from JSON, which sets only name and slug, or from a CategoriesTable row through the
 * four-argument constructor. list_articles stays null until it is set, and loaded and
 * extended_view are flags kept for callers.
 */
package com.zalverel.object;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * A category of the site, shown as a tab, with the posts loaded for it.
 */
public class Category implements Serializable {

	/**
	 * Defaults of "" mean a category built from JSON has an empty list_type, never a null one.
	 */
	public String name = "";
	public String slug = "";
	public String list_type = "";
	public List<Post> list_articles;
	public boolean loaded = false;
	public boolean extended_view = false;

	public static class CATEGORY_FIELDS
	{
		public static String NAME           = "name";
		public static String SLUG           = "slug";
		/**
		 * Unlike the two keys above, this is a value of list_type, not a JSON key.
		 */
		public static String LIST_TYPE_MENU = "menu";
	}

	public Category()
	{

	}

	public Category(String name, String slug, List<Post> list_articles, String list_type)
	{
		this.name = name;
		this.slug = slug;
		this.list_articles = list_articles;
		this.list_type = list_type;
	}

	public Category(JSONObject json_data) throws JSONException
	{
		// getString throws when a key is missing, so the constructor fails instead of keeping the
		// empty default.
		this.name = json_data.getString(CATEGORY_FIELDS.NAME);
		this.slug = json_data.getString(CATEGORY_FIELDS.SLUG);
	}

	public String getName() {
		return name;
	}

	public String getSlug() {
		return slug;
	}

	public void setList_type(String list_type) {
		this.list_type = list_type;
	}

	public List<Post> getList_articles() {
		return list_articles;
	}

	public void setList_articles(List<Post> list_articles) {
		this.list_articles = list_articles;
	}
}
