/*
 * Page holds one navigation entry, with an id, a title, two links, an image URL and a list type.
 * It can be built directly, from a database cursor row or from a JSON object. Fields start at 0
 * and empty strings, so a page made with the no-argument constructor has no null text fields.
 */
package com.zalverel.object;

import android.database.Cursor;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Page {

	public int id = 0;
	public String link = "";
	public String ml_link = "";
	public String title = "";
	public String ml_image_url = "";
	public String list_type = "";
	
	public boolean gotCache = false;
	
	/**
	 * The first five entries are JSON keys read by the JSON constructor. The last two are values
	 * for list_type rather than keys.
	 */
	public static class POST_FIELDS
	{
		public static String PAGE_ID 		 = "id"; 
		public static String LINK    		= "link";
		public static String ML_LINK 		= "ml_link";
		public static String TITLE 	 	 	= "title";
		public static String ML_IMAGE_URL 	= "ml_image_url";
        public static String LIST_TYPE_MENU = "menu";
        public static String LIST_TYPE_HOME = "home";
	}
	
	public Page(int id, String title, String list_type)
	{
		this.id = id;
		this.title = title;
		this.list_type = list_type;
	}
	
	public Page()
	{
		
	}
	
	/**
	 * Reads columns by position, so the cursor must already sit on a row whose columns are 1 id, 2
	 * link, 3 ml_link, 4 title, 5 image URL and 6 list type. Column 0 is not read.
	 */
	public Page(Cursor item){
		this.id = item.getInt(1);
		this.title = item.getString(4);
		this.link = item.getString(2);
		this.ml_link = item.getString(3);
		this.ml_image_url = item.getString(5);
		this.list_type = item.getString(6);
		
		Log.i("PARSING PAGE FROM CURSOR", "Parsing page. Title: " + this.title);
	}
	
	public Page(JSONObject json_data) throws JSONException 
	{
		// Id and title are taken only when their text is not the literal "null". A JSON null keeps
		// the default 0 or empty title. A missing key throws JSONException.
		if(!json_data.getString(POST_FIELDS.PAGE_ID).equals("null"))
			this.id = json_data.getInt(POST_FIELDS.PAGE_ID);
		
	    if(!json_data.getString(POST_FIELDS.TITLE).equals("null"))
			this.title = json_data.getString(POST_FIELDS.TITLE);
	    
	    Log.i("PARSING PAGE", "Parsing page. Title: " + this.title);
		// Link and ml_link are required, and a missing key throws out of the constructor.
		this.link = json_data.getString(POST_FIELDS.LINK);
		// The image URL is optional: a missing key or a "null" value both give an empty string.
		if(json_data.has(POST_FIELDS.ML_IMAGE_URL) && !json_data.getString(POST_FIELDS.ML_IMAGE_URL).equals("null"))
		{
			this.ml_image_url = json_data.getString(POST_FIELDS.ML_IMAGE_URL);
		}
		else
		{
			this.ml_image_url = "";
		}
		// The JSON carries no list type, so it is left empty for the caller to set.
		this.list_type = "";
		
		this.ml_link = json_data.getString(POST_FIELDS.ML_LINK);
		this.ml_link = ml_link.replace("\\", "");
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getMl_link() {
		return ml_link;
	}

	public void setMl_link(String ml_link) {
		this.ml_link = ml_link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMl_image_url() {
		return ml_image_url;
	}

	public void setMl_image_url(String ml_image_url) {
		this.ml_image_url = ml_image_url;
	}

	public String getList_type() {
		return list_type;
	}

	public void setList_type(String list_type) {
		this.list_type = list_type;
	}

	@Override
	public String toString() {
		return "Page [id=" + id + ", link=" + link + ", ml_link=" + ml_link
				+ ", title=" + title + ", ml_image_url=" + ml_image_url
				+ ", list_type=" + list_type + "]";
	}

	
	
	
}
