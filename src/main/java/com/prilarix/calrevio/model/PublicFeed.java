/*
 * Represents a feed item built either from JSON or from fixed values. The JSON constructor sets
 * only the id and, when present, the user, leaving likes, time, video and thumbnail fields null.
 * The Context constructor fills every field with fixed literals and takes the user from the ACache
 * entry under the USER key.
 */
package com.prilarix.calrevio.model;

import android.content.Context;

import com.prilarix.calrevio.utility.ACache;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.DebugHelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 * PublicFeed is used to show public feed items
 * 
 *
 */
public class PublicFeed implements Serializable
{
	private User user;
	private String id;
	private String likes;
	private String time;
	private String video1;
	private String video2;
	private String thumb1;
	private String thumb2;
	
	public PublicFeed(JSONObject obj)
	{
		try
		{
			this.id = obj.getString("id");
			
			if(obj.has("user"))
				this.user = new User(obj.getJSONObject("user"));
		}
		catch(Exception e)
		{
			DebugHelper.printException(e);
		}
	}
	
	public PublicFeed(Context mContext)
	{
		// The cached object is cast to User, so whatever was stored under that key must be a User.
		this.user = (User)ACache.get(mContext).getAsObject(AppParams.USER.getKey());
		this.id = "";
		this.time = "2h ago";
		this.likes = "24 LIKES";
		this.video1 = "http://appapi.cloud.vendorhome.example/uploads/messages/13.mp4";
		this.video2 = "http://appapi.cloud.vendorhome.example/uploads/messages/14.mp4";
		this.thumb1 = "http://i41.tinypic.com/r10u2g.jpg";
		this.thumb2 = "http://i58.tinypic.com/15hkgie.jpg";
		
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * setId and setUser are the only ways to change an item after it is built.
	 */
	public void setId(String mid)
	{
		this.id = mid;
	}

	public User getUser() {
		return user;
	}
	
	public void setUser(User user) {
		this.user = user;
	}

	public String getLikes() {
		return likes;
	}
	
	public String getTime() {
		return time;
	}
	
	public String getVideo1() {
		return video1;
	}
	
	public String getVideo2() {
		return video2;
	}
	
	public String getThumb1() {
		return thumb1;
	}
	public String getThumb2() {
		return thumb2;
	}

	
}
