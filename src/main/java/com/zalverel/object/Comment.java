package com.zalverel.object;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A comment on a post, as the site lists it ({"author": {...}, "content": ...}) or as it is sent.
 */
public class Comment implements Serializable {

	private Post post;
	private User author;
	private String content;

	public Comment(Post post, User author, String content)
	{
		this.post = post;
		this.author = author;
		this.content = content;
	}

	public Comment(Post post, JSONObject json_data) throws JSONException
	{
		this(post, new User(json_data.getJSONObject("author")), json_data.getString("content"));
	}

	public Post getPost() {
		return post;
	}

	public User getAuthor() {
		return author;
	}

	public String getContent() {
		return content;
	}
}
