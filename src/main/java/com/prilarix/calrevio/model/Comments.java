/*
 * Reads one comment's id, user, message, text and added time from a JSON object; the setters let a
 * comment be filled in without JSON, but the id is set only by parsing.
 */
package com.prilarix.calrevio.model;

import com.prilarix.calrevio.utility.DebugHelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 * Comments model is used to reterive message comments
 * 
 * 
 *
 */
public class Comments implements Serializable
{
	private String id;
	private String user_id;
	private String message_id;
	private String added;
	private String comment;
	
	public Comments(JSONObject obj)
	{
		try
		{
			// All five keys are required and read in this order; a missing one throws, the error
			// is logged, and that field and the later ones stay null.
			this.id = obj.getString("id");
			this.user_id = obj.getString("user_id");
			this.message_id = obj.getString("message_id");
			this.comment = obj.getString("comment");
			this.added = obj.getString("added");
		}
		catch(Exception e)
		{
			DebugHelper.printException(e);
		}
		
	}

	/**
	 * Leaves every field null until the setters run.
	 */
	public Comments() {
	}

	public void setAdded(String added) {
		this.added = added;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
	
	public String getAdded() {
		return added;
	}

	public String getId() {
		return id;
	}
	public String getUser_id() {
		return user_id;
	}
	public String getMessage_id() {
		return message_id;
	}
	public String getComment() {
		return comment;
	}
	
	
	
	
}
