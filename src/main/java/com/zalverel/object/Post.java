/*
 * Post is a serializable article record with author, media, categories, comments and a relative
 * date label. It is built either from JSON or from a stored cursor row. Both constructors parse
 * the "yyyy-MM-dd kk:mm:ss" date and turn the day difference into a localized label from
 * resources, which is why they need a Context. JSON parse errors are logged, not thrown, so a
 * caller can receive a partly filled post.
 */
package com.zalverel.object;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zalverel.android.socialsamosa.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post implements Serializable
{
	public int id;
	public String title;
	public String content;
	public User author;
	public Date date;
	public String str_date;
	public Media medias;
	
	public List<Category> list_categories;
	public List<Comment> list_comments;
	
	public boolean is_favorite; // Has the user fav. that post?
	
	/**
	 * Keys read by the JSON constructor. POST_DESCRIPTION, CATEGORIES and TAB are not read there.
	 */
	public static class POST_FIELDS
	{
		public static String POST_ID 		 = "post_id"; 
		public static String TITLE    		= "title";
		public static String CONTENT 		= "content";
		public static String AUTHOR 	 	 = "author";
		public static String PERMALINK 	 	 = "permalink";
		public static String DATE 	         = "date";
		public static String IMAGES 		 = "images";
		public static String VIDEOS 		 = "videos";
		public static String POST_DESCRIPTION 	= "post_description";
		public static String CATEGORIES  	= "categories";
		public static String COMMENTS_COUNT 	= "comments-count";
		public static String TAB  	= "tab";
	}
	
	/**
	 * url comes from the permalink key. post_description is only filled from a cursor, and tab is
	 * set to an empty string on the JSON path.
	 */
	public String url;
	public String post_description;
	public int comments_count;
	public String tab;

	public Post() 
	{
		
	}
      
	/**
	 * Any JSONException stops parsing at that field. Fields set before it stay filled, while later
	 * ones such as medias and list_categories stay null.
	 */
	public Post(JSONObject json_data, Context ctx)
	{
		try 
		{
			this.id = json_data.getInt(POST_FIELDS.POST_ID);
			this.title = json_data.getString(POST_FIELDS.TITLE);
			
			Log.i("parsing_post", "Parsing post. Title: " + this.title);
			this.content = json_data.getString(POST_FIELDS.CONTENT);
			// The nested author object is handed to User to parse.
			this.author = new User(json_data.getJSONObject(POST_FIELDS.AUTHOR));
			this.url = json_data.getString(POST_FIELDS.PERMALINK);
			this.is_favorite = false;
			this.comments_count = json_data.getInt(POST_FIELDS.COMMENTS_COUNT);
			this.tab = "";
			
			// "kk" is hour of day from 1 to 24. If parsing fails, date stays null.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.ENGLISH);
			try 
			{
				this.date = df.parse(json_data.getString(POST_FIELDS.DATE));
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
			
			Date today = new Date();
			
			// A date that did not parse leaves the post without a date label.
			if (this.date != null) {
			// Both dates are cut to midnight so the difference counts calendar days. For example,
			// a post from 23:50 yesterday read at 00:10 today gives 1, not 0.
			this.date.setSeconds(0);
		  this.date.setMinutes(0);
		  this.date.setHours(0);
			today.setSeconds(0);
			today.setMinutes(0);
			today.setHours(0);
			
			// Milliseconds per day is 86,400,000. Integer division drops any remainder.
			int diff_days = (int) ((today.getTime() - this.date.getTime()) / (1000 * 60 * 60 * 24));
			if(diff_days == 0)
			{
				 this.str_date = ctx.getResources().getString(R.string.date_today);
			}
			else
			{
			 // The plural form is chosen by diff_days and filled with the same number, so 3
			 // selects the matching plural entry formatted with 3.
			 this.str_date = ctx.getResources().getQuantityString(R.plurals.date_day, diff_days, diff_days);			
			}
			}
			
			// Get list of images from JSON
			List<Image> list_images = new ArrayList<Image>();
			List<Video> list_videos = new ArrayList<Video>();
			
			// Both the images array and the videos array must be present. If either is missing,
			// the constructor throws here and medias stays null.
			JSONArray json_images = json_data.getJSONArray(POST_FIELDS.IMAGES);			
			
			for(int k = 0; k < json_images.length() ; ++k)
			{			  
			  Image current_image = new Image(json_images.getJSONObject(k));
			  list_images.add(current_image);
			}	
			
			JSONArray json_videos = json_data.getJSONArray(POST_FIELDS.VIDEOS);
			
			for(int k = 0; k < json_videos.length() ; ++k)
			{
			  Video current_video = new Video(json_videos.getJSONObject(k));
			  list_videos.add(current_video);
			}
			
			this.medias = new Media(list_images, list_videos);
			
			// Categories
			list_categories = new ArrayList<Category>();
			  
		} 
		catch (JSONException e) 
		{
			Log.e("PARSING POST", "Error parsing data for post " + e.toString());
		}
	}
	
	/**
	 * Reads columns by position: 1 id, 2 title, 3 content, 4 encoded author, 5 url, 6 date, 7
	 * image URL, 9 description, 11 comment count and 12 tab. Columns 0, 8 and 10 are not read.
	 */
	public Post(Cursor item, Context ctx)
	{
		this.id = item.getInt(1);
		this.title = item.getString(2);
		
		Log.i("PARSING POST FROM CURSOR", "Parsing post. Title: " + this.title);
		this.content = item.getString(3);
		this.url = item.getString(5);
		this.is_favorite = false;
		this.post_description = item.getString(9);
		this.comments_count = item.getInt(11);
		this.tab = item.getString(12);
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.ENGLISH);
		try 
		{
			this.date = df.parse(item.getString(6));
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		
		Date today = new Date();
		// A stored post without a readable date gets no date label.
		if (this.date != null) {
		// Times of day are not cleared on this path, so only whole 24-hour spans count. A post
		// from 20 hours ago gives 0 and is labelled today.
		int diff_days = (int) ((today.getTime() - this.date.getTime()) / (1000 * 60 * 60 * 24));
		
		if(diff_days == 0)
		{
			 this.str_date = ctx.getResources().getString(R.string.date_today);
		}
		else
		{
		 this.str_date = ctx.getResources().getQuantityString(R.plurals.date_day, diff_days, diff_days);	 
		}
		}
		
		// The author is rebuilt from the text stored in column 4.
		this.author = User.decodeForSQLite(item.getString(4));
		this.medias = new Media();
		
		// A stored post keeps at most one image, its URL. An empty string leaves list_images as
		// the default Media set it.
		String url_img = item.getString(7);
		
		if(!"".equals(url_img))
		{
			this.getMedias().list_images = new ArrayList<Image>();
			this.getMedias().getList_images().add(new Image(url_img));
		}	
		
		// Videos and categories always start empty when read from the database, and list_comments
		// stays null.
		this.getMedias().list_videos = new ArrayList<Video>();		
		this.list_categories = new ArrayList<Category>();
	}
	
	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Media getMedias() {
		return medias;
	}

	public void setMedias(Media medias) {
		this.medias = medias;
	}

	public User getAuthor() {
		return author;
	}

	public void setAuthor(User author) {
		this.author = author;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getStr_date() {
		return str_date;
	}

	public void setStr_date(String str_date) {
		this.str_date = str_date;
	}

	/**
	 * Neither constructor fills the comments list, so this is null until setList_comments is
	 * called.
	 */
	public List<Comment> getList_comments() {
		return list_comments;
	}

	public void setList_comments(List<Comment> list_comments) {
		this.list_comments = list_comments;
	}

	public boolean isIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(boolean is_favorite) {
		this.is_favorite = is_favorite;
	}

	/**
	 * Returns the permalink read from JSON, or column 5 of a cursor row.
	 */
	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public int getComments_count() {
		return comments_count;
	}

	public void setComments_count(int comments_count) {
		this.comments_count = comments_count;
	}

	public String getPost_description() {
		return post_description;
	}

	public void setPost_description(String post_description) {
		this.post_description = post_description;
	}

	public List<Category> getList_categories() {
		return list_categories;
	}

	public void setList_categories(List<Category> list_categories) {
		this.list_categories = list_categories;
	}

	public String getTab() {
		return tab;
	}

	public void setTab(String tab) {
		this.tab = tab;
	}

	@Override
	public String toString() {
		return "Post [id=" + id + ", title=" + title + ", content=" + content
				+ ", medias=" + medias + ", author=" + author + ", date="
				+ date + ", str_date=" + str_date + ", list_comments="
				+ list_comments + ", list_categories=" + list_categories
				+ ", is_favorite=" + is_favorite + ", url=" + url
				+ ", post_description=" + post_description
				+ ", comments_count=" + comments_count + ", tab=" + tab + "]";
	}

	
	
	
}
