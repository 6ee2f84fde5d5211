/*
 * Holds one image URL, given directly or read from a JSON object's "url", which must be present or
 * a JSONException is thrown.
 */
package com.zalverel.object;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class Image implements Serializable {

	public String url;

	public Image(String url)
	{
		this.url = url;
	}

	public Image(JSONObject json_data) throws JSONException
	{
		this.url = json_data.getString("url");
	}

	public String getUrl() {
		return url;
	}
}
