/*
 * Holds the two lists whose concatenation LeftMenu shows: a position below the number of
 * categories is a category, and any later position is a page index once that number is subtracted.
 * Both lists start empty, not null.
 */
package com.zalverel.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The left menu: the categories first, then the pages.
 */
public class CategoryPage implements Serializable {

	public List<Category> list_categories = new ArrayList<Category>();
	public List<Page> list_pages = new ArrayList<Page>();

	public List<Category> getList_categories() {
		return list_categories;
	}

	public void setList_categories(List<Category> list_categories) {
		this.list_categories = list_categories;
	}

	public List<Page> getList_pages() {
		return list_pages;
	}

	public void setList_pages(List<Page> list_pages) {
		this.list_pages = list_pages;
	}
}
