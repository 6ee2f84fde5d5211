package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalverel.object.Post;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Posts kept for offline reading, one row per post and tab, in the columns Post(Cursor) reads:
 * 0 _id, 1 post_id, 2 title, 3 content, 4 author, 5 url, 6 date, 7 image_url, 8 video_url,
 * 9 description, 10 categories, 11 comments_count, 12 tab.
 */
public class PostsTable extends Table
{
	private static final String NEWEST_FIRST = " ORDER BY date DESC, _id ASC";

	public PostsTable(Context context)
	{
		super(context);
	}

	/**
	 * A post already stored under the same tab is updated. A null tab (search results) is "".
	 */
	public void insertItemWithCheck(Post item)
	{
		String image_url = "";
		String video_url = "";
		if(item.medias != null)
		{
			if(!item.medias.list_images.isEmpty())
				image_url = orEmpty(item.medias.list_images.get(0).url);
			if(!item.medias.list_videos.isEmpty())
				video_url = orEmpty(item.medias.list_videos.get(0).url);
		}
		ContentValues values = new ContentValues();
		values.put("post_id", item.id);
		values.put("title", item.title);
		values.put("content", item.content);
		values.put("author", item.author == null ? "" : item.author.encodeForSQLite());
		values.put("url", item.url);
		values.put("date", item.date == null ? ""
				: new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.ENGLISH).format(item.date));
		values.put("image_url", image_url);
		values.put("video_url", video_url);
		values.put("description", item.post_description);
		values.put("categories", "");
		values.put("comments_count", item.comments_count);
		values.put("tab", orEmpty(item.tab));
		insertOrUpdate("posts", values, "post_id = ? AND tab = ?", String.valueOf(item.id), orEmpty(item.tab));
	}

	public int checkIfHasDataForTab(String tab)
	{
		return count("posts", "tab", tab);
	}

	public List<Post> getPostsByTab(String tab, Context context)
	{
		return readPosts(database.rawQuery("SELECT * FROM posts WHERE tab = ?" + NEWEST_FIRST,
				new String[] { orEmpty(tab) }), context);
	}

	/**
	 * Each post once, whatever the number of tabs it is stored under, newest first.
	 */
	public List<Post> getFavoritePosts(List<Integer> ids, Context context)
	{
		String[] args = new String[ids.size()];
		for(int i = 0; i < args.length; i++)
			args[i] = String.valueOf(ids.get(i));
		String placeholders = String.join(", ", Collections.nCopies(args.length, "?"));
		return readPosts(database.rawQuery("SELECT * FROM posts WHERE _id IN (SELECT MAX(_id) FROM posts"
				+ " WHERE post_id IN (" + placeholders + ") GROUP BY post_id)" + NEWEST_FIRST, args), context);
	}

	private static List<Post> readPosts(Cursor cursor, Context context)
	{
		List<Post> list_posts = new ArrayList<Post>();
		while(cursor.moveToNext())
			list_posts.add(new Post(cursor, context));
		cursor.close();
		return list_posts;
	}
}
