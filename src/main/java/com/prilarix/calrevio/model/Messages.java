/*
 * Parses a message from JSON, including its comments, its replies and its users. Required fields
 * are read first with getString, and optional strings default to an empty string. The nested
 * arrays become Comments, Messages and User objects, with replies parsed recursively through this
 * same constructor. Any exception is logged and ends the parse, leaving the fields not yet set
 * null. The no-argument constructor and the setters let a message be built by hand.
 */
package com.prilarix.calrevio.model;

import com.prilarix.calrevio.utility.DebugHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Message model is used to reterive message detailing
 * 
 * 
 *
 */
public class Messages implements Serializable
{
	/**
	 * Users taken from the "users" or "user" array; null when neither key is present.
	 */
	private ArrayList<User> user;
	private String id;
	private String media; 
	private String user_id;
	private String recipient_id;
	private String parent_id;
	private String comment;
	private String added;
	private String likes;
	private String read;
	private String type;
	private String caption;
	private String job_id;
	private String status;
	/**
	 * Holds Messages objects but is typed as Object, so readers must cast each element.
	 */
	private ArrayList<Object> responses;
	/**
	 * Holds Comments objects, also typed as Object.
	 */
	private ArrayList<Object> comments;
	private String media_thumb;
	private String media_thumbnail_url;
	private String media_url;
	private String timeago;
	private String media_type;
	
	private String media_500x500_url;
	private String media_1500x1500_url;
	
	private String user_deleted;
	private String recipient_deleted;
	
	private String liked;
	
	private String feed_id;
	private String message_id;
	private String responded;
	
	public Messages(JSONObject obj)
	{
		try
		{
			// These eleven keys are required; when one is missing, getString throws, so the
			// optional string fields after it stay null rather than "".
			this.id = obj.getString("id");
			this.user_id = obj.getString("user_id");
			this.recipient_id = obj.getString("recipient_id");
			this.parent_id = obj.getString("parent_id");
			this.status = obj.getString("status");
			this.job_id = obj.getString("job_id");
			this.media = obj.getString("media");
			this.added = obj.getString("added");
			this.likes = obj.getString("likes");
			this.read = obj.getString("read");
			this.type = obj.getString("type");
			
			
			if(obj.has("caption"))
				this.caption = obj.getString("caption");
			else
				this.caption = "";	
			
			if(obj.has("responded"))
				this.responded = obj.getString("responded");
			else
				this.responded = "";
			
			if(obj.has("media_thumb"))
				this.media_thumb = obj.getString("media_thumb");
			else
				this.media_thumb = "";
			
			if(obj.has("comment"))
				this.comment = obj.getString("comment");
			else
				this.comment = "";	
			
			if(obj.has("message_id"))
				this.message_id = obj.getString("message_id");
			else
				this.message_id = "";
			
			
			if(obj.has("feed_id"))
				this.feed_id = obj.getString("feed_id");
			else
				this.feed_id = "";
			
			if(obj.has("liked"))
				this.liked = obj.getString("liked");
			else
				this.liked = "";
			
			if(obj.has("user_deleted"))
				this.user_deleted = obj.getString("user_deleted");
			else
				this.user_deleted = "";
			
			
			if(obj.has("recipient_deleted"))
				this.recipient_deleted = obj.getString("recipient_deleted");
			else
				this.recipient_deleted = "";
			
			
			if(obj.has("media_500x500_url"))
				this.media_500x500_url = obj.getString("media_500x500_url");
			else
				this.media_500x500_url = "";	
			
			if(obj.has("media_1500x1500_url"))
				this.media_1500x1500_url = obj.getString("media_1500x1500_url");
			else
				this.media_1500x1500_url = "";
			
			if(obj.has("media_url"))
				this.media_url = obj.getString("media_url");
			else
				this.media_url = "";
			
			if(obj.has("media_thumbnail_url"))
				this.media_thumbnail_url = obj.getString("media_thumbnail_url");
			else
				this.media_thumbnail_url = "";	
			
			
			if(obj.has("media_type"))
				this.media_type = obj.getString("media_type");
			else
				this.media_type = "";
			
			// comments stays null both when the key is absent and when its array is empty, because
			// the list is created only for a non-empty array.
			if(obj.has("comments"))
			{
				JSONArray arr = obj.getJSONArray("comments");
				if(arr != null && arr.length() > 0)
				{
					this.comments = new ArrayList<Object>();
					for(int i = 0; i < arr.length(); i++)
						this.comments.add(new Comments(arr.getJSONObject(i)));
				}
			}
			else
				this.comments = null;
			
			// "responses" is preferred over "response"; each element goes through this
			// constructor, so a reply's own replies and comments are parsed too, and an empty
			// array leaves responses null.
			if(obj.has("responses"))
			{
				JSONArray arr = obj.getJSONArray("responses");
				if(arr != null && arr.length() > 0)
				{
					this.responses = new ArrayList<Object>();
					for(int i = 0; i < arr.length(); i++)
						this.responses.add(new Messages(arr.getJSONObject(i)));
				}
					
			}
			else if(obj.has("response"))
			{
				JSONArray arr = obj.getJSONArray("response");
				if(arr != null && arr.length() > 0)
				{
					this.responses = new ArrayList<Object>();
					for(int i = 0; i < arr.length(); i++)
						this.responses.add(new Messages(arr.getJSONObject(i)));
				}
					
			}
			else
				this.responses = null;
			
			
			// Unlike comments and responses, a present but empty users array yields an empty list
			// rather than null.
			if(obj.has("users"))
			{
				JSONArray arr = obj.getJSONArray("users");
				if(arr != null)
				{
					this.user = new ArrayList<User>();
					for(int i = 0; i < arr.length(); i++)
						this.user.add(new User(arr.getJSONObject(i)));
				}
			}
			else if(obj.has("user"))
			{
				// The "user" key is consulted only when "users" is absent.
				JSONArray arr = obj.getJSONArray("user");
				if(arr != null)
				{
					this.user = new ArrayList<User>();
					for(int i = 0; i < arr.length(); i++)
						this.user.add(new User(arr.getJSONObject(i)));
				}
			}
			else
				this.user = null;
			
		}
		catch(Exception e)
		{
			DebugHelper.printException(e);
		}
		
	}
	

	/**
	 * Leaves every field null; getRead still reports "0".
	 */
	public Messages() {
		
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
	
	public ArrayList<Object> getResponses() {
		return responses;
	}
	
	public String getComment() {
		return comment;
	}
	
	/**
	 * Returns "0" when read was never set, for example after the no-argument constructor or a
	 * parse that failed before the "read" key.
	 */
	public String getRead() {
		if(read == null)
			return "0";
		return read;
	}
	public String getUser_id() {
		return user_id;
	}
	public String getMedia() {
		return media;
	}
	public String getCaption() {
		return caption;
	}
	public String getType() {
		return type;
	}


	public ArrayList<User> getUser() {
		return user;
	}




	public void setRead(String read) {
		this.read = read;
	}


	public void setComment(String comment) {
		this.comment = comment;
	}


	public void setAdded(String added) {
		this.added = added;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}


	public void setType(String type) {
		this.type = type;
	}


	public void setMedia(String media) {
		this.media = media;
	}


	public void setId(String id) {
		this.id = id;
	}
	
	
	
	public String getJob_id() {
		return job_id;
	}
	public String getStatus() {
		return status;
	}
	
	public ArrayList<Object> getComments() {
		return comments;
	}
	
	public String getMedia_thumbnail_url() {
		return media_thumbnail_url;
	}
	
	public String getMedia_type() {
		return media_type;
	}
	
	public String getMedia_url() {
		return media_url;
	}
	
	public String getTimeago() {
		return timeago;
	}
	
	
	
	public String getMedia_1500x1500_url() {
		return media_1500x1500_url;
	}
	
	public String getMedia_500x500_url() {
		return media_500x500_url;
	}
	
	
	public String getRecipient_deleted() {
		return recipient_deleted;
	}
	
	public String getUser_deleted() {
		return user_deleted;
	}
	
	
	public String getLiked() {
		return liked;
	}
	
	public String getFeed_id() {
		return feed_id;
	}
	public String getMessage_id() {
		return message_id;
	}
	
	
	
	public void setLiked(String liked) {
		this.liked = liked;
	}
	
	public void setLikes(String likes) {
		this.likes = likes;
	}
	
	/**
	 * Replaces the whole user list with the list passed in, stored by reference.
	 */
	public void setUser(ArrayList<User> user) {
		this.user = user;
	}
	
	public String getResponded() {
		return responded;
	}
	
	public void setResponded(String responded) {
		this.responded = responded;
	}

	public String getMedia_thumb() {
		return media_thumb;
	}
}
