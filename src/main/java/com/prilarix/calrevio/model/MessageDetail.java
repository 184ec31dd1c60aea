/*
 * Holds one message's ids, video, likes, unread flag and paths as parsed from a JSON object,
 * exposing them only through getters.
 */
package com.prilarix.calrevio.model;

import com.prilarix.calrevio.utility.DebugHelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 * MessageDetail is used to show message detials
 * 
 *
 */
public class MessageDetail implements Serializable
{
	private String id;
	private String user_id;
	private String recipient_id;
	private String parent_id;
	private String added;
	private String video;
	private String likes;
	private String unread;
	private String path;
	private String parent_path;
	
	public MessageDetail(JSONObject obj)
	{
		try
		{
			// These nine keys are required; the first missing one throws, the catch logs it, and
			// that field and all fields after it stay null.
			this.id = obj.getString("id");
			this.user_id = obj.getString("user_id");
			this.recipient_id = obj.getString("recipient_id");
			this.parent_id = obj.getString("parent_id");
			this.video = obj.getString("video");
			this.added = obj.getString("added");
			this.likes = obj.getString("likes");
			this.unread = obj.getString("unread");
			this.path = obj.getString("path");
			
			// Only parent_path is optional, and when absent it is null rather than an empty
			// string.
			if(obj.has("parent_path"))
				this.parent_path = obj.getString("parent_path");
			else
				this.parent_path = null;
			
		}
		catch(Exception e)
		{
			DebugHelper.printException(e);
		}
		
	}
	
	
	
	public String getId() {
		return id;
	}
	public String getAdded() {
		return added;
	}
	public String getLikes() {
		return likes;
	}
	
	public String getParent_id() {
		return parent_id;
	}
	
	public String getRecipient_id() {
		return recipient_id;
	}
	
	public String getParent_path() {
		return parent_path;
	}
	
	public String getPath() {
		return path;
	}
	
	public String getUnread() {
		return unread;
	}
	
	public String getUser_id() {
		return user_id;
	}
	
	public String getVideo() {
		return video;
	}


	
}
