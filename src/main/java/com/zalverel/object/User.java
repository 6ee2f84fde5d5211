package com.zalverel.object;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A post's or a comment's author. PostsTable stores it as the JSON text of encodeForSQLite.
 */
public class User implements Serializable {

	public String name = "";
	public String email = "";

	public static class USER_FIELDS
	{
		public static String NAME  = "name";
		public static String EMAIL = "email";
	}

	public User(String name, String email)
	{
		this.name = name;
		this.email = email;
	}

	public User(JSONObject json_data) throws JSONException
	{
		this.name = json_data.getString(USER_FIELDS.NAME);
		this.email = json_data.optString(USER_FIELDS.EMAIL, "");
	}

	public String encodeForSQLite() {
		try {
			return new JSONObject().put(USER_FIELDS.NAME, name).put(USER_FIELDS.EMAIL, email).toString();
		} catch (JSONException e) {
			return "";
		}
	}

	/**
	 * Text that is not an encoded user comes back as a user of that name.
	 */
	public static User decodeForSQLite(String encoded) {
		try {
			return new User(new JSONObject(encoded));
		} catch (Exception e) {
			return new User(encoded, "");
		}
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}
}
