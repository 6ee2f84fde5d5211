/*
 * Holds one video URL, read from a JSON object's required "url".
 */
package com.zalverel.object;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class Video implements Serializable {

	public String url;

	public Video(JSONObject json_data) throws JSONException
	{
		this.url = json_data.getString("url");
	}
}
