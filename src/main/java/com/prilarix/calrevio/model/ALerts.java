/*
 * Builds one alert from a JSON object, reading required keys with getString and optional ones
 * after a has check. Missing optional strings become empty strings, and the nested user is read
 * from "users" or else "user". Any exception is logged and stops the parse.
 */
package com.prilarix.calrevio.model;

import com.prilarix.calrevio.utility.DebugHelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 * ALerts model is used to reterive alerts info
 * 
 *
 */
public class ALerts implements Serializable
{
	
	private String user_id;
	private String id;
	private String media;
	private String media_thumb;
	private String added;
	private String read;
	private User user;
	private String alert_type;
	
	private String message_id;
	private String alert_msg;
	private String alert_by;
	private String media_thumbnail_url;
	
	public ALerts(JSONObject obj)
	{
		try
		{
			// These five keys are required; if one is missing, getString throws, so it and every
			// optional field after it stay null instead of "".
			this.id = obj.getString("id");
			this.user_id = obj.getString("user_id");
			this.media = obj.getString("media");
			this.added = obj.getString("added");
			this.read = obj.getString("read");
			
			if(obj.has("media_thumb"))
				this.media_thumb = obj.getString("media_thumb");
			else
				this.media_thumb = "";
			
			if(obj.has("alert_type"))
				this.alert_type = obj.getString("alert_type");
			else
				this.alert_type = "";
			
			if(obj.has("message_id"))
				this.message_id = obj.getString("message_id");
			else
				this.message_id = "";
			
			if(obj.has("alert_msg"))
				this.alert_msg = obj.getString("alert_msg");
			else
				this.alert_msg = "";
			
			if(obj.has("alert_by"))
				this.alert_by = obj.getString("alert_by");
			else
				this.alert_by = "";
			
			
			if(obj.has("media_thumbnail_url"))
				this.media_thumbnail_url = obj.getString("media_thumbnail_url");
			else
				this.media_thumbnail_url = "";
			
			// "users" wins when both keys exist; with neither key the user is null.
			if(obj.has("users"))
				this.user = new User(obj.getJSONObject("users"));
			else if(obj.has("user"))
				this.user = new User(obj.getJSONObject("user"));
			else
				this.user = null;
			
		}
		catch(Exception e)
		{
			DebugHelper.printException(e);
		}
		
	}
	
	/**
	 * Leaves every field null; setUser is the only setter.
	 */
	public ALerts()
	{
		
	}
	
	
	
	
	public void setUser(User user) {
		this.user = user;
	}
	
	public String getAdded() {
		return added;
	}
	public String getAlert_by() {
		return alert_by;
	}
	public String getAlert_msg() {
		return alert_msg;
	}
	public String getAlert_type() {
		return alert_type;
	}
	public String getId() {
		return id;
	}
	public String getMedia() {
		return media;
	}
	public String getMedia_thumb() {
		return media_thumb;
	}
	public String getMessage_id() {
		return message_id;
	}
	public String getRead() {
		return read;
	}
	public User getUser() {
		return user;
	}
	public String getUser_id() {
		return user_id;
	}
	public String getMedia_thumbnail_url() {
		return media_thumbnail_url;
	}
	
}
