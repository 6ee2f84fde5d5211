/*
 * Fetches WordPress content and comments over HTTP POST and turns the JSON replies into app
 * objects. Each request method reads a URL from string resources, builds optional form parameters
 * and hands both to httpRequest. httpRequest adds subscription credentials when they are enabled,
 * sends the request with a persistent cookie store and returns the reply body as text. The post
 * and category methods then parse the top-level JSON object using the keys in JSON_FIELDS. Errors
 * are logged rather than thrown, so each caller decides what a failed reply gives: null, an empty
 * or partial list, or the caller's own object.
 */
package com.zalverel.tools;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.PersistentCookieStore;
import com.zalverel.android.socialsamosa.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Comment;
import com.zalverel.object.Page;
import com.zalverel.object.Post;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordpressRequests {
	
	/**
	 * Keys looked up on the top-level JSON object of a reply; categories and pages are both read
	 * from the same response.
	 */
	public static class JSON_FIELDS {
		public static String POSTS = "posts";
		public static String CATEGORIES = "categories";
		public static String PAGES = "pages";
		public static String APP_MENU = "app_menu";
		
	}
	
	/**
	 * Form field names sent in the POST body; in this class the last four are sent only by
	 * addComment.
	 */
	public static class HTTP_PARAMS {
		public static String PLATFORM = "platform";
		public static String CATEGORY = "category";
		public static String SEARCH = "search";
		public static String OFFSET = "offset";
		public static String POST_ID = "post_id";
		public static String COMMENT_POST_ID = "comment_post_ID";
		public static String AUTHOR = "author";
		public static String EMAIL = "email";
		public static String COMMENT = "comment";				
	}
	
	/**
	 * The is and result arguments are only starting values: is is replaced by the response stream,
	 * and result comes back unchanged when the connection or the read fails.
	 */
	public static String httpRequest(String strURL, ArrayList<NameValuePair> nameValuePairs, InputStream is, String result){
	    // Built from the application context on every call, so cookies set by one reply are sent
	    // again on later requests.
	    PersistentCookieStore myCookieStore = new PersistentCookieStore(BaseApplication.getInstance().getApplicationContext());

	    //http post
		try{
			DefaultHttpClient httpclient = new DefaultHttpClient();
	        httpclient.setCookieStore(myCookieStore);
			HttpPost httppost = new HttpPost(strURL);
			
			// Credentials go into the form body. A null list is replaced so that calls with no
			// parameters still send them. A list passed in by the caller gains the two entries
			// itself.
			if (CommonFunctions.getSubscriptionsEnable()) {
				String username = BaseApplication.getInstance().subscriptionUsername;
				String password = BaseApplication.getInstance().subscriptionPassword;
				if (nameValuePairs == null) {
					nameValuePairs = new ArrayList<NameValuePair>();
				}
				nameValuePairs.add(new BasicNameValuePair("username",username));
				nameValuePairs.add(new BasicNameValuePair("password",password));
			}
			
			// With no parameters and subscriptions off, the POST is sent without a body.
			if (nameValuePairs != null) {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}	
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		}catch(Exception e){
			Log.e("HTTP", "Error in http connection "+e.toString());
		}
		
		//Parse result
		try{
			// The body is decoded as ISO-8859-1. If the connection failed, is is still null here;
			// the exception that follows is logged below and result stays as it was passed in.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings and each line gets one newline back, so a body
				// "a\r\nb" becomes "a\nb\n".
				sb.append(line + "\n");
			}
			is.close();
			result=sb.toString();
		}catch(Exception e){
			Log.e("HTTP", "Error converting result "+e.toString());
		}
		
		return result;
	}
	/**
	 * Returns every post in the reply, each tagged with the tab allposts. It returns null if any
	 * JSON step fails, and posts already parsed are then dropped.
	 */
	public static List<Post> getAllPosts(Context context, Integer offset){
		
		String strURL = context.getResources().getString(R.string.url_posts); 
		InputStream is=null;
		String result="";
		List<Post> list_posts = new ArrayList<Post>();
		Post post;
		JSONArray jArray_posts;
		
		//http post
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Sends platform iphone and app_version 1.0. The offset field is sent only when offset is
        // non-null.
        nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.PLATFORM,"iphone"));
        nameValuePairs.add(new BasicNameValuePair("app_version","1.0"));
        if (offset != null) {
        	nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.OFFSET,offset.toString()));
        }
		
        result = httpRequest(strURL, nameValuePairs,is, result);
        // Raw replies are logged only when the Config flag is set.
        if(Config.LOG_API_RESPONSES) {
        	Log.i("RESPONSE: ", result);
        }

		try{
			JSONObject json_data = new JSONObject(result);
			jArray_posts = json_data.getJSONArray(JSON_FIELDS.POSTS);
			Log.i("PARSING", "Start to parse data for "+(jArray_posts.length()+1)+" posts");
			for(int i=0;i<jArray_posts.length();i++){

				post = new Post(jArray_posts.getJSONObject(i), context);
				post.setTab("allposts");
				list_posts.add(post);
		    	Log.i("PARSING","Post parsed #"+(i+1));
			}
			return list_posts;
		} catch(JSONException e){
			Log.e("PARSING", "Error parsing data "+e.toString());
		}
		return null;	
	}
	
/**
 * Appends the parsed categories to the caller's object and inserts the parsed pages at the front
 * of its page list, then returns that same object. If parsing of the reply itself fails, whatever
 * was added before the error stays.
 */
public static CategoryPage getAllCategoriesPages(Context context, CategoryPage list_cat_pages){
		
		Category c;
		Page p;
		Log.i("log_tag", "Retrieving categories and pages from Wordpress");
		String strURL = context.getResources().getString(R.string.url_categories);
		InputStream is=null;
		String result="";		
		
		result = httpRequest(strURL, null, is, result);
				
		try{
					
			JSONObject json_data = new JSONObject(result);
			Log.i("PARSING", "Start to parse data for categories");
					
			JSONArray jArray_cats = json_data.getJSONArray(JSON_FIELDS.CATEGORIES);
						
			for(int i=0;i<jArray_cats.length();i++){
				// A malformed category is logged and skipped, so one bad entry does not stop the
				// rest from loading.
				try {
					c = new Category(jArray_cats.getJSONObject(i));
				} catch (JSONException e) {
					Log.e("PARSING CATEGORY", "Error parsing data for category "+e.toString());
					c = null;
				}
				if (c != null) {					
					c.setList_type(Category.CATEGORY_FIELDS.LIST_TYPE_MENU);
					list_cat_pages.getList_categories().add(c);																
				}
			}
				
			Log.i("PARSING", "Start to parse data for pages");
					
			JSONArray jArray_pages = json_data.getJSONArray(JSON_FIELDS.PAGES);
			// The site's pages go before the menu's own pages, in their order; skipped ones leave no gap.
			int count_pages = 0;
						
			for(int j=0; j<jArray_pages.length(); j++){
				try {
					p = new Page(jArray_pages.getJSONObject(j));
				} catch (JSONException e) {
					Log.e("PARSING PAGE", "Error parsing data for page "+e.toString());
					p = null;
				}
				// Pages whose title is null, empty or the literal text null are dropped.
				if((p != null) && (p.getTitle() != null) && (!p.getTitle().equals("")) && (!p.getTitle().equals("null"))){															
					p.setList_type(Page.POST_FIELDS.LIST_TYPE_HOME);
					// For example, with existing pages [A, B] and valid pages X then Y in the
					// reply, the inserts go at index 0 and then 1, giving [X, Y, A, B].
					list_cat_pages.getList_pages().add(count_pages++, p);									
				}
			}
					
			return list_cat_pages;
		}catch(JSONException e){
			Log.e("PARSING", "Error parsing data "+e.toString());
		}
				
		return list_cat_pages;			
	}
	
	/**
	 * Posts are tagged with the category name as their tab. On a JSON error the list keeps the
	 * posts parsed before the error, so this method never returns null.
	 */
	public static List<Post> getPostsByCategory(Context context, String cat_name, Integer offset){
		Log.i("log_tag", "Retrieving posts from Wordpress, cat = "+cat_name);
		String strURL = context.getResources().getString(R.string.url_posts);
		InputStream is=null;
		String result="";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.CATEGORY,cat_name));
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.PLATFORM,"android")); 
		if (offset != null) {
			nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.OFFSET,offset.toString()));
		}
		
		Post p;
		JSONArray jArray_posts;
		
		List<Post> list_posts = new ArrayList<Post>();
		
		result = httpRequest(strURL, nameValuePairs, is, result);
		
		try{
			Log.i("PARSING", "Start to parse data for posts");
			JSONObject json_data = new JSONObject(result);
			jArray_posts = json_data.getJSONArray(JSON_FIELDS.POSTS);
			for(int i=0;i<jArray_posts.length();i++){
				
				p = new Post(jArray_posts.getJSONObject(i), context);
				p.setTab(cat_name);
				list_posts.add(p);
			}
			return list_posts;
		} catch(JSONException e){
			Log.e("PARSING", "Error parsing data "+e.toString());
		}
		return list_posts;			
	}
	
	/**
	 * Sends the search text instead of a category, and the posts are not given a tab. An empty
	 * array or a parse failure both give an empty or partial list.
	 */
	public static List<Post> getPostsBySearch(Context context, String search){
		Log.i("log_tag", "Retrieving posts from Wordpress for search = "+search);
		String strURL = context.getResources().getString(R.string.url_posts);
		InputStream is=null;
		String result="";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.SEARCH,search));
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.PLATFORM,"android")); 
		
		List<Post> list_posts = new ArrayList<Post>();
		
		result = httpRequest(strURL, nameValuePairs,is, result);
		
		try{
			JSONObject json_data = new JSONObject(result);
			JSONArray jArray_posts = json_data.getJSONArray(JSON_FIELDS.POSTS);
			Post p;
			if(jArray_posts.length() > 0){
				Log.i("PARSING", "Start to parse data for posts");
				for(int i=0;i<jArray_posts.length();i++){				
					p = new Post(jArray_posts.getJSONObject(i), context);
					list_posts.add(p);
				}
				return list_posts;
			}else{
				Log.i("PARSING","Nothing returned");
			}
		} catch(JSONException e){
			Log.e("PARSING", "Error parsing data "+e.toString());
		}
		return list_posts;			
	}
	
	/**
	 * Asks for one post by id and returns the first post in the reply whose id matches. It returns
	 * null when the reply holds no posts or parsing fails before any post is built.
	 */
	public static Post getPost(Context context, int post_id){
		Log.i("log_tag", "Getting post from Wordpress");
		String strURL = context.getResources().getString(R.string.url_posts);

		InputStream is=null;
		String result="";
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.POST_ID,Integer.toString(post_id)));
		Post post = null;
		
		result = httpRequest(strURL, nameValuePairs, is, result);

		try{
			JSONObject json_data = new JSONObject(result);
			JSONArray jArray_posts = json_data.getJSONArray(JSON_FIELDS.POSTS);
			if(jArray_posts.length() > 0){
				Log.i("PARSING", "Start to parse data for posts");
				for(int i=0;i<jArray_posts.length();i++){				
					post = new Post(jArray_posts.getJSONObject(i), context);
					if(post.id==post_id){
						return post;
					}
				}
			}else{
				Log.i("PARSING","Nothing returned");
			}
		} catch(JSONException e){
			Log.e("PARSING", "Error parsing data "+e.toString());
		}
		return post;	
		
	}
		
	/**
	 * post_id is appended straight onto the comments URL resource, and the raw reply body is
	 * returned unparsed for the caller to handle.
	 */
	public static String getCommentsByPost(Context context, int post_id){
		Log.i("log_tag", "Retrieving comments from Wordpress");
		String strURL = context.getResources().getString(R.string.url_comments)+post_id;
		InputStream is=null;
		String result="";
		

		result = httpRequest(strURL, null, is, result);
		return result;	
	}
	
	/**
	 * Posts the comment's post id, author name, author email and text as form fields. The comment,
	 * its post and its author must be non-null, or the getter calls throw before any request is
	 * sent.
	 */
	public static List<Post> addComment(Context context, Comment comment){
		Log.i("log_tag", "Add a comment");
		String strURL = context.getResources().getString(R.string.url_add_comment);
		InputStream is=null;
		String result="";
				
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.COMMENT_POST_ID,Integer.toString(comment.getPost().getId())));
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.AUTHOR,comment.getAuthor().getName()));
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.EMAIL,comment.getAuthor().getEmail()));
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.COMMENT,comment.getContent()));
	
		result = httpRequest(strURL, nameValuePairs, is, result);
		return null;	
		
	}
	

}
